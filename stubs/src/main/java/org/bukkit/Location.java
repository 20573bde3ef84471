// Stand-in for Bukkit's Location: a world and three coordinates, equal as Bukkit's are.
package org.bukkit;

import java.util.Objects;

public class Location {
	private final World world;
	private final double x, y, z;

	public Location(World world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public int getBlockX() {
		return (int) Math.floor(x);
	}

	public int getBlockY() {
		return (int) Math.floor(y);
	}

	public int getBlockZ() {
		return (int) Math.floor(z);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Location)) return false;
		Location l = (Location) o;
		// No yaw or pitch, which Bukkit's equals also compares.
		return Objects.equals(world, l.world) && Double.compare(x, l.x) == 0 && Double.compare(y, l.y) == 0 && Double.compare(z, l.z) == 0;
	}

	@Override
	public int hashCode() {
		return Objects.hash(world, x, y, z);
	}

	@Override
	public String toString() {
		// Shorter than Bukkit's field-list form; tests match this form.
		return (world == null ? "null" : world.getName()) + " " + x + ", " + y + ", " + z;
	}
}

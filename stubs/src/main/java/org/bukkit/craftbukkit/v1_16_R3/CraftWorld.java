// Stand-in for CraftBukkit's world: all air but the blocks that are set; dropped items are printed.
package org.bukkit.craftbukkit.v1_16_R3;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class CraftWorld implements World {
	private final String name;
	private final Map<String, Material> blocks = new HashMap<>();

	public CraftWorld(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(int x, int y, int z) {
		String key = x + "," + y + "," + z;
		World world = this;
		return new Block() {
			public Material getType() {
				return blocks.getOrDefault(key, Material.AIR);
			}

			public void setType(Material type) {
				blocks.put(key, type);
			}

			public int getX() {
				return x;
			}

			public int getY() {
				return y;
			}

			public int getZ() {
				return z;
			}

			public World getWorld() {
				return world;
			}

			public Location getLocation() {
				return new Location(world, x, y, z);
			}
		};
	}

	/**
	 * Only prints a line and spawns nothing, unlike Bukkit, whose dropItem spawns the item entity
	 * in the world and returns it.
	 */
	public void dropItem(Location location, ItemStack item) {
		System.out.println("[" + name + "] dropped " + item + " at " + location);
	}
}

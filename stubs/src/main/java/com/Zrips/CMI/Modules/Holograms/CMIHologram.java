// Stand-in for CMI's hologram: a name, a location and lines, printed on update.
package com.Zrips.CMI.Modules.Holograms;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;

/**
 * Holds a name, a location and a copy of the lines; update only prints the lines, with colours
 * stripped.
 */
public class CMIHologram {
	private final String name;
	private final Location location;
	private List<String> lines = new ArrayList<>();

	public CMIHologram(String name, Location location) {
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public Location getLocation() {
		return location;
	}

	public void setLines(List<String> lines) {
		this.lines = new ArrayList<>(lines);
	}

	public void update() {
		for (String line : lines) System.out.println("[CMI]   line of " + name + ": " + ChatColor.stripColor(line));
	}
}

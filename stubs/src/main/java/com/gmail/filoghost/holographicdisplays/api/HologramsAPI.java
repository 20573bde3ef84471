// Stand-in for HolographicDisplays' API entry point: makes holograms that print what they show.
package com.gmail.filoghost.holographicdisplays.api;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

public final class HologramsAPI {
	public static Hologram createHologram(Plugin plugin, Location location) {
		System.out.println("[HolographicDisplays] hologram made at " + location + " for " + plugin.getName());
		return new Hologram() {
			// This only prints; HolographicDisplays keeps the line in the hologram.
			public void appendTextLine(String text) {
				System.out.println("[HolographicDisplays]   line at " + location + ": " + ChatColor.stripColor(text));
			}

			public void delete() {
				System.out.println("[HolographicDisplays] hologram removed at " + location);
			}
		};
	}
}

// Stand-in for CMI's hologram manager: keeps the holograms added and prints each change.
package com.Zrips.CMI.Modules.Holograms;

import java.util.LinkedHashMap;
import java.util.Map;

public class HologramManager {
	private final Map<String, CMIHologram> holograms = new LinkedHashMap<>();

	public void addHologram(CMIHologram hologram) {
		holograms.put(hologram.getName(), hologram);
		System.out.println("[CMI] hologram " + hologram.getName() + " made at " + hologram.getLocation());
	}

	public void removeHolo(CMIHologram hologram) {
		if (holograms.remove(hologram.getName()) != null) System.out.println("[CMI] hologram " + hologram.getName() + " removed");
	}
}

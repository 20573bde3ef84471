// Stand-in for the CMI plugin's entry point: only its hologram manager.
package com.Zrips.CMI;

import com.Zrips.CMI.Modules.Holograms.HologramManager;

public final class CMI {
	private static final CMI INSTANCE = new CMI();
	private final HologramManager hologramManager = new HologramManager();

	public static CMI getInstance() {
		return INSTANCE;
	}

	public HologramManager getHologramManager() {
		return hologramManager;
	}
}

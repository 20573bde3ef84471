// Stand-in for Bukkit's Material: the 1.16 names that the plugin, its crate files and the console use.
package org.bukkit;

public enum Material {
	AIR, STONE, CHEST, TRIPWIRE_HOOK, BARRIER, PLAYER_HEAD, BOW, DIAMOND, DIAMOND_SWORD, GOLDEN_APPLE, EXPERIENCE_BOTTLE,
	REDSTONE_TORCH, LIME_STAINED_GLASS_PANE, CYAN_STAINED_GLASS_PANE, LEGACY_STAINED_GLASS_PANE;

	public static Material getMaterial(String name) {
		try {
			return valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public int getMaxStackSize() {
		return this == BOW || this == DIAMOND_SWORD ? 1 : 64;
	}
}

// Stand-in for Bukkit's Enchantment: the names that the plugin and its crate files use.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

public final class Enchantment {
	/**
	 * Holds only the four constants below, so getByName gives null for every other enchantment
	 * name.
	 */
	private static final Map<String, Enchantment> BY_NAME = new HashMap<>();
	public static final Enchantment PROTECTION_ENVIRONMENTAL = new Enchantment("PROTECTION_ENVIRONMENTAL");
	public static final Enchantment ARROW_INFINITE = new Enchantment("ARROW_INFINITE");
	public static final Enchantment DURABILITY = new Enchantment("DURABILITY");
	public static final Enchantment DAMAGE_ALL = new Enchantment("DAMAGE_ALL");

	private final String name;

	private Enchantment(String name) {
		this.name = name;
		BY_NAME.put(name, this);
	}

	public static Enchantment getByName(String name) {
		return name == null ? null : BY_NAME.get(name);
	}

	@Override
	public String toString() {
		return name;
	}
}

// Stand-in for Bukkit's ItemMeta interface.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

/**
 * Unlike Bukkit's ItemMeta, this is not ConfigurationSerializable and holds few of its methods.
 */
public interface ItemMeta extends Cloneable {
	String getDisplayName();

	void setDisplayName(String name);

	List<String> getLore();

	void setLore(List<String> lore);

	boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);

	Map<Enchantment, Integer> getEnchants();

	void addItemFlags(ItemFlag... flags);

	Set<ItemFlag> getItemFlags();

	ItemMeta clone();
}

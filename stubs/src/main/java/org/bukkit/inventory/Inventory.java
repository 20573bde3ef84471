// Stand-in for Bukkit's Inventory interface.
package org.bukkit.inventory;

import java.util.HashMap;

/**
 * Unlike Bukkit's Inventory, this is not Iterable and lacks most of its methods.
 */
public interface Inventory {
	int getSize();

	InventoryHolder getHolder();

	ItemStack getItem(int index);

	void setItem(int index, ItemStack item);

	ItemStack[] getContents();

	void setContents(ItemStack[] items);

	HashMap<Integer, ItemStack> addItem(ItemStack... items);

	void remove(ItemStack item);

	int first(ItemStack item);

	int firstEmpty();

	void clear(int index);

	void clear();
}

// Stand-in for Bukkit's World interface.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public interface World {
	String getName();

	Block getBlockAt(int x, int y, int z);

	void dropItem(Location location, ItemStack item);
}

// Stand-in for Bukkit's HumanEntity interface.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends CommandSender, InventoryHolder {
	PlayerInventory getInventory();

	InventoryView getOpenInventory();

	InventoryView openInventory(Inventory inventory);

	void closeInventory();

	ItemStack getItemOnCursor();

	void setItemOnCursor(ItemStack item);
}

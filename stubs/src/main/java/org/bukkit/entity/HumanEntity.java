// Stand-in for Bukkit's HumanEntity interface.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Declares only a small part of Bukkit's HumanEntity, which also carries the entity and
 * living-entity methods.
 */
public interface HumanEntity extends CommandSender, InventoryHolder {
	World getWorld();

	Location getLocation();

	UUID getUniqueId();

	PlayerInventory getInventory();

	InventoryView getOpenInventory();

	InventoryView openInventory(Inventory inventory);

	void closeInventory();

	ItemStack getItemOnCursor();

	void setItemOnCursor(ItemStack item);
}

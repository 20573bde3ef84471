// Stand-in for Bukkit's PlayerInventory interface: 36 slots, 0-8 the hotbar.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
	void setHeldItemSlot(int slot);

	ItemStack getItemInMainHand();
}

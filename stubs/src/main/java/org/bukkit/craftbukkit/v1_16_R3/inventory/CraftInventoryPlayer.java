// Stand-in for CraftBukkit's player inventory: 36 slots with a held hotbar slot.
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class CraftInventoryPlayer extends CraftInventory implements PlayerInventory {
	private int heldSlot;

	public CraftInventoryPlayer(HumanEntity owner) {
		super(null, 36, owner.getName());
	}

	public void setHeldItemSlot(int slot) {
		heldSlot = slot;
	}

	public ItemStack getItemInMainHand() {
		return getItem(heldSlot);
	}
}

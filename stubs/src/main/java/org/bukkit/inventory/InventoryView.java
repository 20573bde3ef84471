// Stand-in for Bukkit's InventoryView: a player's open screen (top) above the player's own
// inventory (bottom), addressed by raw slots: the top's slots first, then 27 main slots and the
// hotbar. With no screen open the top is the player's 5-slot crafting grid and raw slots 9-44
// are the inventory, as in the game.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {
	private final HumanEntity player;
	private final Inventory top;
	private final String title;

	public InventoryView(HumanEntity player, Inventory top, String title) {
		this.player = player;
		this.top = top;
		this.title = title;
	}

	public HumanEntity getPlayer() {
		return player;
	}

	public Inventory getTopInventory() {
		return top;
	}

	public Inventory getBottomInventory() {
		return player.getInventory();
	}

	public String getTitle() {
		return title;
	}

	public ItemStack getCursor() {
		return player.getItemOnCursor();
	}

	public void setCursor(ItemStack item) {
		player.setItemOnCursor(item);
	}

	public void close() {
		player.closeInventory();
	}

	public int convertSlot(int rawSlot) {
		int topSlots = Math.max(top.getSize(), 9);
		if (rawSlot < topSlots) return rawSlot;
		rawSlot -= topSlots;
		return rawSlot < 27 ? rawSlot + 9 : rawSlot - 27;
	}

	public Inventory getInventory(int rawSlot) {
		if (rawSlot < top.getSize()) return top;
		return rawSlot >= Math.max(top.getSize(), 9) && rawSlot < Math.max(top.getSize(), 9) + 36 ? getBottomInventory() : null;
	}

	public ItemStack getItem(int rawSlot) {
		Inventory inventory = getInventory(rawSlot);
		return inventory == null ? null : inventory.getItem(convertSlot(rawSlot));
	}

	public void setItem(int rawSlot, ItemStack item) {
		Inventory inventory = getInventory(rawSlot);
		if (inventory != null) inventory.setItem(convertSlot(rawSlot), item);
	}
}

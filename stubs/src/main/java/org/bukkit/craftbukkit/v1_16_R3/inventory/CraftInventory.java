// Stand-in for CraftBukkit's inventory: stores a copy of what is put in and hands out its live
// stacks; addItem fills similar stacks up to their stack size, then empty slots.
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import java.util.HashMap;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class CraftInventory implements Inventory {
	private final InventoryHolder holder;
	private final ItemStack[] items;
	private final String title;

	public CraftInventory(InventoryHolder holder, int size, String title) {
		this.holder = holder;
		this.items = new ItemStack[size];
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public int getSize() {
		return items.length;
	}

	public InventoryHolder getHolder() {
		return holder;
	}

	public ItemStack getItem(int index) {
		return items[index];
	}

	public void setItem(int index, ItemStack item) {
		items[index] = item == null || item.getType().name().equals("AIR") ? null : item.clone();
	}

	public ItemStack[] getContents() {
		return items.clone();
	}

	public void setContents(ItemStack[] contents) {
		for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
	}

	public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		for (int n = 0; n < add.length; n++) {
			// A null element throws a NullPointerException here, where CraftBukkit rejects null
			// elements with an IllegalArgumentException.
			ItemStack item = add[n].clone();
			for (int i = 0; i < items.length && item.getAmount() > 0; i++) {
				if (item.isSimilar(items[i]) && items[i].getAmount() < item.getMaxStackSize()) {
					int moved = Math.min(item.getAmount(), item.getMaxStackSize() - items[i].getAmount());
					items[i].setAmount(items[i].getAmount() + moved);
					item.setAmount(item.getAmount() - moved);
				}
			}
			for (int i = firstEmpty(); i != -1 && item.getAmount() > 0; i = firstEmpty()) {
				ItemStack part = item.clone();
				part.setAmount(Math.min(item.getAmount(), item.getMaxStackSize()));
				items[i] = part;
				item.setAmount(item.getAmount() - part.getAmount());
			}
			if (item.getAmount() > 0) left.put(n, item);
		}
		return left;
	}

	public void remove(ItemStack item) {
		for (int i = 0; i < items.length; i++) {
			if (item.equals(items[i])) items[i] = null;
		}
	}

	public int first(ItemStack item) {
		for (int i = 0; i < items.length; i++) {
			if (item != null && item.equals(items[i])) return i;
		}
		return -1;
	}

	public int firstEmpty() {
		for (int i = 0; i < items.length; i++) {
			if (items[i] == null) return i;
		}
		return -1;
	}

	public void clear(int index) {
		items[index] = null;
	}

	public void clear() {
		java.util.Arrays.fill(items, null);
	}
}

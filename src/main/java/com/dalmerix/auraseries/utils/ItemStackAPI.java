package com.dalmerix.auraseries.utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Builds GUI items in place. Slots count from 1, so slot 1 is inventory index 0. Every method
 * changes the item it is given, puts it into the inventory at that slot and gives it back; for a
 * slot below 1 (CratePreview gives -1 past its 28th prize) it puts nothing into the inventory.
 */
public class ItemStackAPI {
	
	@SuppressWarnings("deprecation")
	public static ItemStack createItem(Inventory inv, String material, int data, int amount, int slot) {
		ItemStack item = new ItemStack(Material.getMaterial(material), amount, (short) data);
		if(slot >= 1) inv.setItem(slot - 1, item);
		return item;
	}
	
	/**
	 * A PLAYER_HEAD on 1.13 and later, otherwise the legacy SKULL_ITEM with data 3 (player skull).
	 */
	@SuppressWarnings("deprecation")
	public static ItemStack createSkullItem(Inventory inv, String owner, int amount, int slot) {
		ItemStack item = null;
		if(Material.getMaterial("PLAYER_HEAD") != null) {
			item = new ItemStack(Material.getMaterial("PLAYER_HEAD"), amount);
		} else {
			item = new ItemStack(Material.getMaterial("SKULL_ITEM"), amount, (short) 3);
		}
		SkullMeta meta = (SkullMeta) item.getItemMeta();
		meta.setOwner(owner);
		item.setItemMeta(meta);
		if(slot >= 1) inv.setItem(slot - 1, item);
		return item;
	}
	
	public static ItemStack setName(Inventory inv, int slot, ItemStack item, String name) {
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(Utils.chat(name));
		item.setItemMeta(meta);
		if(slot >= 1) inv.setItem(slot - 1, item);
		return item;
	}
	
	public static ItemStack setLore(Inventory inv, int slot, ItemStack item, List<String> lore) {
		List<String> lines = new ArrayList<>();
		for(String l : lore) {
			lines.add(Utils.chat(l));
		}
		ItemMeta meta = item.getItemMeta();
		meta.setLore(lines);
		item.setItemMeta(meta);
		if(slot >= 1) inv.setItem(slot - 1, item);
		return item;
	}
	
	/**
	 * Takes "NAME;level", e.g. "DURABILITY;3". Levels above the normal maximum are allowed.
	 */
	@SuppressWarnings("deprecation")
	public static ItemStack addEnchant(Inventory inv, int slot, ItemStack item, String enchant) {
		String[] data = enchant.split(";");
		ItemMeta meta = item.getItemMeta();
		meta.addEnchant(Enchantment.getByName(data[0]), Integer.parseInt(data[1]), true);
		item.setItemMeta(meta);
		if(slot >= 1) inv.setItem(slot - 1, item);
		return item;
	}
	
	public static ItemStack addEnchants(Inventory inv, int slot, ItemStack item, List<String> enchants) {
		for(String enchant : enchants) {
			addEnchant(inv, slot, item, enchant);
		}
		if(slot >= 1) inv.setItem(slot - 1, item);
		return item;
	}
	
	/**
	 * Takes an ItemFlag name, e.g. "HIDE_ENCHANTS".
	 */
	public static ItemStack addFlag(Inventory inv, int slot, ItemStack item, String flag) {
		ItemMeta meta = item.getItemMeta();
		meta.addItemFlags(ItemFlag.valueOf(flag));
		item.setItemMeta(meta);
		if(slot >= 1) inv.setItem(slot - 1, item);
		return item;
	}
	
	public static ItemStack addFlags(Inventory inv, int slot, ItemStack item, List<String> flags) {
		for(String flag : flags) {
			addFlag(inv, slot, item, flag);
		}
		if(slot >= 1) inv.setItem(slot - 1, item);
		return item;
	}
	
}

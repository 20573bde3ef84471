package com.dalmerix.auraapi.builders;

import com.dalmerix.auraapi.AuraAPI;
import com.dalmerix.auraseries.utils.NBTEditor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStackBuilder
{
	private ItemStack item;
	
	/**
	 * String values for an item's NBT tag. Each key is a single top-level key, so
	 * "auracrates.crate" is one key, not a path. Values set here reach an item only through
	 * save, or through setTag on the builder.
	 */
	public static class Tag
	{
		private ItemStack item;
		private Map<String, String> values = new LinkedHashMap<String, String>();
		
		public Tag(ItemStack item)
		{
			this.item = item;
		}
		
		public Tag setString(String key, String value)
		{
			values.put(key, value);
			return this;
		}
		
		/**
		 * A value set on this tag, else the one on the item, else null.
		 */
		public String getString(String key)
		{
			if(values.containsKey(key)) return values.get(key);
			return NBTEditor.getString(item, key);
		}
		
		/**
		 * Gives a copy of the item with this tag's values written into it.
		 */
		public ItemStack save(ItemStack item)
		{
			for(String key : values.keySet())
			{
				item = NBTEditor.set(item, values.get(key), key);
			}
			return item;
		}
	}
	
	public ItemStackBuilder(String material)
	{
		this.item = new ItemStack(Material.getMaterial(material));
	}
	
	@SuppressWarnings("deprecation")
	public ItemStackBuilder(String material, int data)
	{
		this.item = new ItemStack(Material.getMaterial(material), 1, (short) data);
	}
	
	/**
	 * Builds a prize from its crate file section: name, lore and item.material, item.data,
	 * item.amount (below 1 means 1), item.enchants ("NAME;level") and item.flags. When item.skull
	 * is set, the item is that player's head instead of the material.
	 */
	@SuppressWarnings("deprecation")
	public ItemStackBuilder(ConfigurationSection prize)
	{
		int amount = prize.getInt("item.amount");
		if(amount < 1) amount = 1;
		
		if(prize.getString("item.skull") != null)
		{
			// PLAYER_HEAD from 1.13 on, the legacy SKULL_ITEM with data 3 before.
			if(Material.getMaterial("PLAYER_HEAD") != null) this.item = new ItemStack(Material.getMaterial("PLAYER_HEAD"), amount);
			else this.item = new ItemStack(Material.getMaterial("SKULL_ITEM"), amount, (short) 3);
			SkullMeta skull = (SkullMeta) this.item.getItemMeta();
			skull.setOwner(prize.getString("item.skull"));
			this.item.setItemMeta(skull);
		}
		else
		{
			this.item = new ItemStack(Material.getMaterial(prize.getString("item.material").toUpperCase()), amount, (short) prize.getInt("item.data"));
		}
		
		setName(prize.getString("name"));
		setLore(prize.getStringList("lore"));
		
		ItemMeta meta = this.item.getItemMeta();
		for(String enchant : prize.getStringList("item.enchants"))
		{
			String[] data = enchant.split(";");
			meta.addEnchant(Enchantment.getByName(data[0]), Integer.parseInt(data[1]), true);
		}
		for(String flag : prize.getStringList("item.flags"))
		{
			meta.addItemFlags(ItemFlag.valueOf(flag));
		}
		this.item.setItemMeta(meta);
	}
	
	/**
	 * Works on a copy, so the item passed in is left unchanged.
	 */
	public ItemStackBuilder(ItemStack item)
	{
		this.item = item.clone();
	}
	
	public ItemStackBuilder setName(String name)
	{
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(AuraAPI.color(name));
		item.setItemMeta(meta);
		return this;
	}
	
	public ItemStackBuilder setLore(List<String> lore)
	{
		List<String> lines = new ArrayList<String>();
		for(String line : lore)
		{
			lines.add(AuraAPI.color(line));
		}
		ItemMeta meta = item.getItemMeta();
		meta.setLore(lines);
		item.setItemMeta(meta);
		return this;
	}
	
	/**
	 * The enchantment is only there for the glint, and HIDE_ENCHANTS keeps it off the tooltip. A
	 * bow gets PROTECTION_ENVIRONMENTAL, since infinity would change how it works.
	 */
	public ItemStackBuilder setGlowing(boolean glowing)
	{
		if(glowing)
		{
			ItemMeta meta = item.getItemMeta();
			meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
			if(!item.getType().name().equals("BOW")) meta.addEnchant(Enchantment.ARROW_INFINITE, 1, true);
			else meta.addEnchant(Enchantment.PROTECTION_ENVIRONMENTAL, 1, true);
			item.setItemMeta(meta);
		}
		return this;
	}
	
	public Tag getTag()
	{
		return new Tag(item);
	}
	
	public ItemStackBuilder setTag(Tag tag)
	{
		this.item = tag.save(item);
		return this;
	}
	
	public ItemStack getItem()
	{
		return item;
	}
}

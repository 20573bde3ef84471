// Stand-in for CraftBukkit's item meta: display name, lore, enchantments, flags, skull owner and
// the item's other NBT tags, which travel with every copy of the item.
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.server.v1_16_R3.NBTTagCompound;

import org.bukkit.ChatColor;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * One meta class serves every item type, skull owner included, where CraftBukkit uses a separate
 * meta class for skulls.
 */
public class CraftMetaItem implements SkullMeta {
	private String displayName;
	private List<String> lore = new ArrayList<>();
	private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
	private Set<ItemFlag> flags = new LinkedHashSet<>();
	private String owner;
	private NBTTagCompound tag = new NBTTagCompound();

	public String getDisplayName() {
		return displayName == null ? "" : displayName;
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public List<String> getLore() {
		return lore.isEmpty() ? null : new ArrayList<>(lore);
	}

	public void setLore(List<String> lore) {
		this.lore = lore == null ? new ArrayList<>() : new ArrayList<>(lore);
	}

	/**
	 * ignoreLevelRestriction is ignored and any level is stored; CraftBukkit refuses a level
	 * outside the enchantment's range when the flag is false.
	 */
	public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
		return !Objects.equals(enchants.put(ench, level), level);
	}

	public Map<Enchantment, Integer> getEnchants() {
		return new LinkedHashMap<>(enchants);
	}

	public void addItemFlags(ItemFlag... itemFlags) {
		for (ItemFlag flag : itemFlags) flags.add(flag);
	}

	public Set<ItemFlag> getItemFlags() {
		return new LinkedHashSet<>(flags);
	}

	public String getOwner() {
		return owner;
	}

	/**
	 * Always true and keeps any name, where CraftBukkit's skull meta returns false for a name over
	 * 16 characters.
	 */
	public boolean setOwner(String owner) {
		this.owner = owner;
		return true;
	}

	public NBTTagCompound getTag() {
		return tag;
	}

	public void setTag(NBTTagCompound tag) {
		this.tag = tag == null ? new NBTTagCompound() : tag;
	}

	@Override
	public CraftMetaItem clone() {
		CraftMetaItem copy = new CraftMetaItem();
		copy.displayName = displayName;
		copy.setLore(lore);
		copy.enchants.putAll(enchants);
		copy.flags.addAll(flags);
		copy.owner = owner;
		copy.tag = tag.clone();
		return copy;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CraftMetaItem)) return false;
		CraftMetaItem m = (CraftMetaItem) o;
		return Objects.equals(displayName, m.displayName) && lore.equals(m.lore) && enchants.equals(m.enchants) && flags.equals(m.flags)
				&& Objects.equals(owner, m.owner) && tag.equals(m.tag);
	}

	@Override
	public int hashCode() {
		return Objects.hash(displayName, lore, enchants, flags, owner, tag);
	}

	@Override
	public String toString() {
		List<String> plainLore = new ArrayList<>();
		for (String line : lore) plainLore.add(ChatColor.stripColor(line));
		return (displayName != null ? " name='" + ChatColor.stripColor(displayName) + "'" : "") + (lore.isEmpty() ? "" : " lore=" + plainLore)
				+ (enchants.isEmpty() ? "" : " enchants=" + enchants) + (flags.isEmpty() ? "" : " flags=" + flags)
				+ (owner != null ? " owner=" + owner : "") + (tag.isEmpty() ? "" : " nbt=" + tag);
	}
}

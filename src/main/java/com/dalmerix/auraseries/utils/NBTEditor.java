package com.dalmerix.auraseries.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;

/**
 * Reads and writes string values in an item's NBT tag through the server's own classes, found by
 * reflection so one build works on every server version. Keys form a path of nested compounds,
 * e.g. ("vote.yml", "item", "crate") is the string "crate" in compound "item" in compound
 * "vote.yml".
 */
public class NBTEditor {
	
	private static Method asNMSCopy;
	private static Method asBukkitCopy;
	private static Method getTag;
	private static Method setTag;
	private static Constructor<?> newCompound;
	private static Method hasKey;
	private static Method getCompound;
	private static Method set;
	private static Method setString;
	private static Method getString;
	
	static {
		try {
			// e.g. "org.bukkit.craftbukkit.v1_16_R3" gives "v1_16_R3"
			String version = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
			Class<?> craftItemStack = Class.forName("org.bukkit.craftbukkit." + version + ".inventory.CraftItemStack");
			Class<?> nmsItemStack = Class.forName("net.minecraft.server." + version + ".ItemStack");
			Class<?> compound = Class.forName("net.minecraft.server." + version + ".NBTTagCompound");
			Class<?> base = Class.forName("net.minecraft.server." + version + ".NBTBase");
			asNMSCopy = craftItemStack.getMethod("asNMSCopy", ItemStack.class);
			asBukkitCopy = craftItemStack.getMethod("asBukkitCopy", nmsItemStack);
			getTag = nmsItemStack.getMethod("getTag");
			setTag = nmsItemStack.getMethod("setTag", compound);
			newCompound = compound.getConstructor();
			hasKey = compound.getMethod("hasKey", String.class);
			getCompound = compound.getMethod("getCompound", String.class);
			set = compound.getMethod("set", String.class, base);
			setString = compound.getMethod("setString", String.class, String.class);
			getString = compound.getMethod("getString", String.class);
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gives a copy of the item with the value, as a string, at the key path. Missing compounds
	 * along the path are created. The item passed in is left unchanged.
	 */
	public static ItemStack set(ItemStack item, Object value, Object... keys) {
		try {
			Object nmsItem = asNMSCopy.invoke(null, item);
			Object tag = getTag.invoke(nmsItem);
			if(tag == null) {
				tag = newCompound.newInstance();
			}
			put(tag, String.valueOf(value), keys, 0);
			setTag.invoke(nmsItem, tag);
			return (ItemStack) asBukkitCopy.invoke(null, nmsItem);
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
			return item;
		}
	}
	
	/**
	 * The string at the key path, or null when any key along it is missing.
	 */
	public static String getString(ItemStack item, Object... keys) {
		try {
			Object compound = getTag.invoke(asNMSCopy.invoke(null, item));
			for(int i = 0; i < keys.length; i++) {
				if(compound == null || !(Boolean) hasKey.invoke(compound, keys[i].toString())) {
					return null;
				}
				if(i == keys.length - 1) {
					return (String) getString.invoke(compound, keys[i].toString());
				}
				compound = getCompound.invoke(compound, keys[i].toString());
			}
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static void put(Object compound, String value, Object[] keys, int index) throws ReflectiveOperationException {
		String key = keys[index].toString();
		if(index == keys.length - 1) {
			setString.invoke(compound, key, value);
			return;
		}
		// A missing child comes back as a new detached compound, so it is set back into its
		// parent once filled.
		Object child = getCompound.invoke(compound, key);
		put(child, value, keys, index + 1);
		set.invoke(compound, key, child);
	}
	
}

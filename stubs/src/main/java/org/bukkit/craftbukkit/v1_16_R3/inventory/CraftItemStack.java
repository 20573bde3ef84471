// Stand-in for CraftBukkit's CraftItemStack: copies between Bukkit's item and the server's own.
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import org.bukkit.inventory.ItemStack;

/**
 * Holds only the two static copy methods; unlike CraftBukkit's class, it does not extend
 * ItemStack.
 */
public final class CraftItemStack {
	public static net.minecraft.server.v1_16_R3.ItemStack asNMSCopy(ItemStack item) {
		CraftMetaItem meta = (CraftMetaItem) item.getItemMeta();
		return new net.minecraft.server.v1_16_R3.ItemStack(item.clone(), meta.getTag().isEmpty() ? null : meta.getTag());
	}

	public static ItemStack asBukkitCopy(net.minecraft.server.v1_16_R3.ItemStack original) {
		ItemStack item = original.getBukkit();
		CraftMetaItem meta = (CraftMetaItem) item.getItemMeta();
		meta.setTag(original.getTag() == null ? null : original.getTag().clone());
		item.setItemMeta(meta);
		return item;
	}
}

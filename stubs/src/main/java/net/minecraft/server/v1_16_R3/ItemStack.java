// Stand-in for the server's own item class: the Bukkit item it was copied from and its NBT tag.
package net.minecraft.server.v1_16_R3;

public class ItemStack {
	private final org.bukkit.inventory.ItemStack bukkit;
	private NBTTagCompound tag;

	public ItemStack(org.bukkit.inventory.ItemStack bukkit, NBTTagCompound tag) {
		this.bukkit = bukkit;
		this.tag = tag;
	}

	public org.bukkit.inventory.ItemStack getBukkit() {
		return bukkit.clone();
	}

	public NBTTagCompound getTag() {
		return tag;
	}

	public void setTag(NBTTagCompound tag) {
		this.tag = tag;
	}
}

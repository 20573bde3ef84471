// Stand-in for the server's NBT base class.
package net.minecraft.server.v1_16_R3;

public abstract class NBTBase {
	@Override
	public abstract NBTBase clone();
}

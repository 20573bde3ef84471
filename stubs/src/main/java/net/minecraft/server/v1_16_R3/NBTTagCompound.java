// Stand-in for the server's NBT compound tag: named tags, nested compounds among them.
package net.minecraft.server.v1_16_R3;

import java.util.LinkedHashMap;
import java.util.Map;

public class NBTTagCompound extends NBTBase {
	private final Map<String, NBTBase> map = new LinkedHashMap<>();

	public boolean hasKey(String key) {
		return map.containsKey(key);
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	public void set(String key, NBTBase value) {
		map.put(key, value);
	}

	public void setString(String key, String value) {
		map.put(key, new NBTTagString(value));
	}

	public String getString(String key) {
		return map.get(key) instanceof NBTTagString ? ((NBTTagString) map.get(key)).asString() : "";
	}

	public NBTTagCompound getCompound(String key) {
		return map.get(key) instanceof NBTTagCompound ? (NBTTagCompound) map.get(key) : new NBTTagCompound();
	}

	@Override
	public NBTTagCompound clone() {
		NBTTagCompound copy = new NBTTagCompound();
		map.forEach((key, value) -> copy.map.put(key, value.clone()));
		return copy;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NBTTagCompound && map.equals(((NBTTagCompound) o).map);
	}

	@Override
	public int hashCode() {
		return map.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder("{");
		// Keys are written bare here, whereas the server quotes any key with characters other than
		// letters, digits and ._+-.
		map.forEach((key, value) -> out.append(out.length() > 1 ? "," : "").append(key).append(':').append(value));
		return out.append('}').toString();
	}
}

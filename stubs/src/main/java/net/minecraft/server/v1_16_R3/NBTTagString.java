// Stand-in for the server's NBT string tag.
package net.minecraft.server.v1_16_R3;

public class NBTTagString extends NBTBase {
	private final String value;

	public NBTTagString(String value) {
		this.value = value;
	}

	public String asString() {
		return value;
	}

	@Override
	public NBTTagString clone() {
		return this;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NBTTagString && value.equals(((NBTTagString) o).value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		// Not escaped; the server escapes quotes and backslashes.
		return "\"" + value + "\"";
	}
}

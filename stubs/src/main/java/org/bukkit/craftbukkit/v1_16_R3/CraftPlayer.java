// Stand-in for CraftBukkit's player: name, offline-mode UUID, address, permissions (an op holds
// all), the messages received, inventory, cursor, open screen and the block looked at.
package org.bukkit.craftbukkit.v1_16_R3;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftInventoryPlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class CraftPlayer implements Player {
	private final CraftServer server;
	private final String name;
	private final InetSocketAddress address;
	private final Set<String> permissions = new HashSet<>();
	private final CraftInventoryPlayer inventory;
	private final InventoryView ownView;
	private InventoryView view;
	private ItemStack cursor;
	private Block target;
	private boolean op;

	public CraftPlayer(CraftServer server, String name, InetSocketAddress address) {
		this.server = server;
		this.name = name;
		this.address = address;
		inventory = new CraftInventoryPlayer(this);
		view = ownView = new InventoryView(this, new CraftInventory(this, 5, "Crafting"), "Crafting");
	}

	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		// Always the offline-mode UUID derived from the name, even when the server is set to
		// online mode; a real server uses the account's UUID there.
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public boolean isOnline() {
		return server.getPlayer(name) == this;
	}

	public Player getPlayer() {
		return isOnline() ? this : null;
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public void addPermission(String node) {
		permissions.add(node);
	}

	public boolean hasPermission(String node) {
		// Op status grants every node here, whereas in Bukkit an op lacks permissions that are
		// declared with default false.
		return op || permissions.contains(node);
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + ChatColor.stripColor(message));
	}

	public World getWorld() {
		return server.getWorld("world");
	}

	public Location getLocation() {
		return new Location(getWorld(), 0.5, 64, 0.5);
	}

	public void setTarget(Block target) {
		this.target = target;
	}

	public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
		// Both arguments are ignored: the result is the block set through setTarget, or otherwise
		// the block at 0, 255, 0.
		return target != null ? target : getWorld().getBlockAt(0, 255, 0);
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public ItemStack getItemOnCursor() {
		return cursor;
	}

	public void setItemOnCursor(ItemStack item) {
		cursor = item == null || item.getType() == Material.AIR ? null : item;
	}

	public InventoryView getOpenInventory() {
		return view;
	}

	public InventoryView openInventory(Inventory inventory) {
		view = new InventoryView(this, inventory, ((CraftInventory) inventory).getTitle());
		System.out.println("[" + name + "] opens screen '" + ChatColor.stripColor(view.getTitle()) + "'");
		return view;
	}

	public void closeInventory() {
		if (view == ownView) return;
		System.out.println("[" + name + "] closes screen '" + ChatColor.stripColor(view.getTitle()) + "'");
		view = ownView;
	}
}

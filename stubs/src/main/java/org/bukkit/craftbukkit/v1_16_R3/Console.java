// The stand-in server's console: starts a server in the working folder with the named stand-in
// plugins, loads the plugin jar by its plugin.yml, then runs one action a line from standard input
// and prints what a person would see. See the README for the actions.
package org.bukkit.craftbukkit.v1_16_R3;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Each input line is split on spaces: a leading slash runs a console command, "name: /command"
 * runs it as that player, and any other first word picks an action whose second word names the
 * player. A missing name or number ends in the catch that prints "Bad action". Unlike the game, a
 * right click picks up or places the whole stack rather than half or one. A middle click clones in
 * any game mode. Nothing moves once a handler cancels the click or opens another screen.
 */
public class Console {
	public final CraftServer server;
	public final JavaPlugin plugin;

	public Console(File folder, File pluginFile, String... standIns) throws Exception {
		this(new CraftServer(folder), pluginFile, standIns);
	}

	public Console(CraftServer server, File pluginFile, String... standIns) throws Exception {
		this.server = server;
		for (String name : standIns) {
			System.out.println("[server] Enabling " + name + " (stand-in)");
			server.getPluginManager().setEnabled(name, true);
		}
		plugin = server.loadPlugin(pluginFile);
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println("Usage: java -jar stubs.jar <plugin jar> [HolographicDisplays] [CMI] [PlaceholderAPI]");
			return;
		}
		Console console = new Console(new File("."), new File(args[0]), Arrays.copyOfRange(args, 1, args.length));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && console.run(line)) {
		}
		if (line == null) console.run("stop");
	}

	/** Runs one action; false once the server stops. */
	public boolean run(String line) {
		if (line.trim().isEmpty() || line.startsWith("#")) return true;
		System.out.println("> " + line);
		String[] w = line.trim().split(" +");
		try {
			CraftPlayer player = w.length > 1 ? server.getPlayer(w[1]) : null;
			if (line.startsWith("/")) {
				server.dispatchCommand(server.getConsoleSender(), line.substring(1));
			} else if (w[0].endsWith(":") && w.length > 1 && w[1].startsWith("/")) {
				server.dispatchCommand(server.getPlayer(w[0].substring(0, w[0].length() - 1)), line.substring(line.indexOf('/') + 1));
			} else if (w[0].equals("join")) {
				int n = server.getOnlinePlayers().size() + 1;
				server.join(w[1], new InetSocketAddress(InetAddress.getByName(w.length > 2 ? w[2] : "127.0.0." + n), 50000 + n));
			} else if (w[0].equals("op")) {
				player.setOp(true);
			} else if (w[0].equals("perm")) {
				player.addPermission(w[2]);
			} else if (w[0].equals("tab")) {
				System.out.println("[tab] " + server.tabComplete(player, line.substring(line.indexOf('/') + 1)));
			} else if (w[0].equals("block")) {
				block(w, 1).setType(Material.valueOf(w[4]));
			} else if (w[0].equals("look")) {
				player.setTarget(block(w, 2));
			} else if (w[0].equals("hold")) {
				player.getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
			} else if (w[0].equals("right") || w[0].equals("left")) {
				Action action = w[0].equals("right") ? Action.RIGHT_CLICK_BLOCK : Action.LEFT_CLICK_BLOCK;
				server.getPluginManager().callEvent(new PlayerInteractEvent(player, action, player.getInventory().getItemInMainHand(), block(w, 2)));
			} else if (w[0].equals("click")) {
				click(player, Integer.parseInt(w[2]), w.length > 3 ? ClickType.valueOf(w[3]) : ClickType.LEFT);
			} else if (w[0].equals("inv")) {
				print(player.getInventory());
				System.out.println("  cursor: " + player.getItemOnCursor());
			} else if (w[0].equals("view")) {
				System.out.println("  screen '" + ChatColor.stripColor(player.getOpenInventory().getTitle()) + "'");
				print(player.getOpenInventory().getTopInventory());
			} else if (w[0].equals("wait")) {
				server.getScheduler().tick(Integer.parseInt(w[1]));
			} else if (w[0].equals("papi")) {
				System.out.println("[papi] " + ChatColor.stripColor(PlaceholderAPI.setPlaceholders(player, line.split(" +", 3)[2])));
			} else if (w[0].equals("stop")) {
				server.disablePlugin(plugin);
				return false;
			} else {
				System.out.println("Unknown action: " + w[0]);
			}
		} catch (RuntimeException | java.io.IOException e) {
			System.out.println("Bad action '" + line + "': " + e);
		}
		return true;
	}

	private Block block(String[] w, int from) {
		return server.getWorld("world").getBlockAt(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
	}

	private static void print(Inventory inventory) {
		for (int i = 0; i < inventory.getSize(); i++) {
			if (inventory.getItem(i) != null) System.out.println("  " + i + ": " + inventory.getItem(i));
		}
	}

	/** A click as the game does it: the event first, then, unless cancelled, its action. */
	private void click(CraftPlayer player, int rawSlot, ClickType type) {
		InventoryView view = player.getOpenInventory();
		ItemStack current = view.getItem(rawSlot), cursor = player.getItemOnCursor();
		InventoryAction action = InventoryAction.NOTHING;
		if (type == ClickType.DOUBLE_CLICK) {
			if (cursor != null) action = InventoryAction.COLLECT_TO_CURSOR;
		} else if (type == ClickType.MIDDLE || type == ClickType.CREATIVE) {
			if (current != null) action = InventoryAction.CLONE_STACK;
		} else if (type.isShiftClick()) {
			if (current != null) action = InventoryAction.MOVE_TO_OTHER_INVENTORY;
		} else if (current == null) {
			if (cursor != null) action = InventoryAction.PLACE_ALL;
		} else if (cursor == null) {
			action = InventoryAction.PICKUP_ALL;
		} else {
			action = current.isSimilar(cursor) ? InventoryAction.PLACE_SOME : InventoryAction.SWAP_WITH_CURSOR;
		}
		InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, type, action);
		server.getPluginManager().callEvent(event);
		if (event.isCancelled() || view != player.getOpenInventory()) return;
		if (action == InventoryAction.CLONE_STACK) {
			ItemStack clone = current.clone();
			clone.setAmount(clone.getMaxStackSize());
			player.setItemOnCursor(clone);
		} else if (action == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
			Inventory other = view.getInventory(rawSlot) == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
			ItemStack left = other.addItem(current).get(0);
			view.setItem(rawSlot, left);
		} else if (action == InventoryAction.PLACE_ALL || action == InventoryAction.PICKUP_ALL || action == InventoryAction.SWAP_WITH_CURSOR) {
			view.setItem(rawSlot, cursor);
			player.setItemOnCursor(current);
		} else if (action == InventoryAction.COLLECT_TO_CURSOR) {
			for (int slot = 0; slot < Math.max(view.getTopInventory().getSize(), 9) + 36; slot++) {
				ItemStack item = view.getItem(slot);
				if (!cursor.isSimilar(item) || cursor.getAmount() >= cursor.getMaxStackSize()) continue;
				int moved = Math.min(item.getAmount(), cursor.getMaxStackSize() - cursor.getAmount());
				cursor.setAmount(cursor.getAmount() + moved);
				item.setAmount(item.getAmount() - moved);
				view.setItem(slot, item.getAmount() > 0 ? item : null);
			}
		} else if (action == InventoryAction.PLACE_SOME) {
			int moved = Math.min(cursor.getAmount(), current.getMaxStackSize() - current.getAmount());
			current.setAmount(current.getAmount() + moved);
			cursor.setAmount(cursor.getAmount() - moved);
			player.setItemOnCursor(cursor.getAmount() > 0 ? cursor : null);
		}
	}
}

// Stand-in for CraftBukkit's server: one world, the players who joined, plugins loaded from a jar
// or classes folder by their plugin.yml, commands, events and a ticked scheduler. A command that
// no plugin owns is printed as run by the server; exceptions are printed and the server goes on.
package org.bukkit.craftbukkit.v1_16_R3;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftInventory;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class CraftServer implements Server {
	private final File folder;
	private final CraftWorld world = new CraftWorld("world");
	private final Map<String, CraftPlayer> players = new LinkedHashMap<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final SimplePluginManager pluginManager = new SimplePluginManager();
	private final CraftScheduler scheduler = new CraftScheduler();
	private boolean onlineMode;
	private final ConsoleCommandSender console = new ConsoleCommandSender() {
		public void sendMessage(String message) {
			System.out.println("[console] " + ChatColor.stripColor(message));
		}

		public boolean hasPermission(String name) {
			return true;
		}

		public String getName() {
			return "CONSOLE";
		}
	};

	public CraftServer(File folder) throws IOException {
		this.folder = folder;
		Bukkit.setServer(this);
		// Writes a bStats config with metrics disabled before any plugin loads, which a real
		// server does not do.
		File metrics = new File(folder, "plugins/bStats/config.yml");
		if (!metrics.exists()) {
			metrics.getParentFile().mkdirs();
			Files.write(metrics.toPath(), "enabled: false\n".getBytes(StandardCharsets.UTF_8));
		}
	}

	public String getName() {
		return "CraftBukkit";
	}

	public String getVersion() {
		return "stand-in (MC: 1.16.5)";
	}

	public boolean getOnlineMode() {
		return onlineMode;
	}

	public void setOnlineMode(boolean onlineMode) {
		this.onlineMode = onlineMode;
	}

	public Collection<CraftPlayer> getOnlinePlayers() {
		return new ArrayList<>(players.values());
	}

	public CraftPlayer getPlayer(String name) {
		// Matches the exact name only, ignoring case; Bukkit's getPlayer also accepts a prefix
		// that matches a single online player.
		return players.get(name.toLowerCase());
	}

	public OfflinePlayer getOfflinePlayer(String name) {
		if (getPlayer(name) != null) return getPlayer(name);
		return new OfflinePlayer() {
			public String getName() {
				return name;
			}

			public UUID getUniqueId() {
				return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
			}

			public boolean isOnline() {
				return false;
			}

			public Player getPlayer() {
				return null;
			}
		};
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	public SimplePluginManager getPluginManager() {
		return pluginManager;
	}

	public CraftScheduler getScheduler() {
		return scheduler;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public Inventory createInventory(InventoryHolder owner, int size, String title) {
		return new CraftInventory(owner, size, title);
	}

	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		PluginCommand command = getPluginCommand(words[0]);
		if (command == null) {
			// A console command that no plugin owns is only echoed as if the server had run it,
			// and it returns false; players get the unknown-command message instead.
			if (sender == console) System.out.println("[server] " + commandLine);
			else sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		try {
			return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (Throwable e) {
			System.out.println("[server] An internal error occurred while " + sender.getName() + " ran /" + commandLine);
			e.printStackTrace(System.out);
			return false;
		}
	}

	public List<String> tabComplete(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ", -1);
		PluginCommand command = getPluginCommand(words[0]);
		return command == null || words.length < 2 ? new ArrayList<>() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	public CraftPlayer join(String name, InetSocketAddress address) {
		CraftPlayer player = new CraftPlayer(this, name, address);
		players.put(name.toLowerCase(), player);
		System.out.println("[server] " + name + " joined from " + address.getAddress().getHostAddress());
		pluginManager.callEvent(new PlayerJoinEvent(player));
		return player;
	}

	public JavaPlugin loadPlugin(File file) throws IOException, ReflectiveOperationException {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
		URL yml = loader.findResource("plugin.yml");
		if (yml == null) throw new IOException("No plugin.yml in " + file);
		PluginDescriptionFile description = new PluginDescriptionFile(new InputStreamReader(yml.openStream(), StandardCharsets.UTF_8));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(folder, "plugins/" + description.getName()), loader);
		// Only the listed names become commands; no aliases and no plugin-prefixed labels are
		// registered, unlike Bukkit.
		for (String name : description.getCommands()) commands.put(name.toLowerCase(), new PluginCommand(name, plugin));
		System.out.println("[server] Enabling " + description.getName() + " v" + description.getVersion());
		pluginManager.setEnabled(description.getName(), true);
		try {
			plugin.setEnabled(true);
		} catch (Throwable e) {
			System.out.println("[server] Error occurred while enabling " + description.getName());
			e.printStackTrace(System.out);
			disablePlugin(plugin);
		}
		return plugin;
	}

	public void disablePlugin(JavaPlugin plugin) {
		System.out.println("[server] Disabling " + plugin.getName());
		pluginManager.setEnabled(plugin.getName(), false);
		try {
			plugin.setEnabled(false);
		} catch (Throwable e) {
			e.printStackTrace(System.out);
		}
		HandlerList.unregisterAll(plugin);
	}
}

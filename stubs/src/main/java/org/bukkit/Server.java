// Stand-in for Bukkit's Server interface: the members that the plugin, bStats and the console call.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Declares only a small subset of the methods on Bukkit's Server interface.
 */
public interface Server {
	String getName();

	String getVersion();

	boolean getOnlineMode();

	Collection<? extends Player> getOnlinePlayers();

	Player getPlayer(String name);

	OfflinePlayer getOfflinePlayer(String name);

	World getWorld(String name);

	PluginCommand getPluginCommand(String name);

	PluginManager getPluginManager();

	BukkitScheduler getScheduler();

	ConsoleCommandSender getConsoleSender();

	boolean dispatchCommand(CommandSender sender, String commandLine);

	Inventory createInventory(InventoryHolder owner, int size, String title);
}

// Stand-in for Bukkit's Plugin interface.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;

/**
 * Unlike Bukkit's Plugin, this is not a TabExecutor and has no config methods.
 */
public interface Plugin {
	String getName();

	PluginDescriptionFile getDescription();

	File getDataFolder();

	Logger getLogger();

	Server getServer();

	InputStream getResource(String filename);

	boolean isEnabled();

	void onEnable();

	void onDisable();
}

// Stand-in for Bukkit's PluginDescriptionFile: name, main class, version and commands of plugin.yml.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.Collections;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class PluginDescriptionFile {
	private final YamlConfiguration yml;

	public PluginDescriptionFile(Reader reader) {
		yml = YamlConfiguration.loadConfiguration(reader);
	}

	public String getName() {
		return yml.getString("name");
	}

	public String getMain() {
		return yml.getString("main");
	}

	public String getVersion() {
		return yml.getString("version");
	}

	/**
	 * Returns only the command names, where Bukkit returns a map of each command's settings.
	 */
	public Set<String> getCommands() {
		ConfigurationSection commands = yml.getConfigurationSection("commands");
		return commands == null ? Collections.<String>emptySet() : commands.getKeys(false);
	}
}

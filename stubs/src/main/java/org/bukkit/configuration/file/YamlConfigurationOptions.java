// Stand-in for Bukkit's YamlConfigurationOptions: the copy-defaults flag and the header.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
	private boolean copyDefaults;
	private String header;

	public YamlConfigurationOptions copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}

	public boolean copyDefaults() {
		return copyDefaults;
	}

	public YamlConfigurationOptions header(String value) {
		header = value;
		return this;
	}

	public String header() {
		return header;
	}
}

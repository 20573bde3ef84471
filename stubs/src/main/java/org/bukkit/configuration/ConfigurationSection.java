// Stand-in for Bukkit's ConfigurationSection: a tree of values addressed by dotted paths.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Declares a subset of Bukkit's ConfigurationSection; of the getters with a default argument, only
 * getBoolean has one.
 */
public interface ConfigurationSection {
	Set<String> getKeys(boolean deep);
	Map<String, Object> getValues(boolean deep);
	Object get(String path);
	Object get(String path, Object def);
	void set(String path, Object value);
	boolean isSet(String path);
	boolean contains(String path);
	boolean isConfigurationSection(String path);
	ConfigurationSection getConfigurationSection(String path);
	String getString(String path);
	int getInt(String path);
	double getDouble(String path);
	long getLong(String path);
	boolean getBoolean(String path);
	boolean getBoolean(String path, boolean def);
	List<String> getStringList(String path);
	List<?> getList(String path);
	void addDefault(String path, Object value);
}

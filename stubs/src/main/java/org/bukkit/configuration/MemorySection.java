// Stand-in for Bukkit's MemorySection: a section kept in a LinkedHashMap, falling back to the root's defaults.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
	protected final Map<String, Object> map = new LinkedHashMap<>();
	private final MemoryConfiguration root;
	private final String path;

	protected MemorySection(MemorySection parent, String name) {
		if (parent == null) {
			this.root = (MemoryConfiguration) this;
			this.path = "";
		} else {
			this.root = parent.root;
			this.path = parent.path.isEmpty() ? name : parent.path + "." + name;
		}
	}

	private String fullPath(String sub) {
		return path.isEmpty() ? sub : path + "." + sub;
	}

	private Object getDefault(String sub) {
		Configuration defaults = root.getDefaults();
		return defaults == null ? null : defaults.get(fullPath(sub));
	}

	@Override
	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<>();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			keys.add(e.getKey());
			if (deep && e.getValue() instanceof ConfigurationSection) {
				for (String child : ((ConfigurationSection) e.getValue()).getKeys(true)) {
					keys.add(e.getKey() + "." + child);
				}
			}
		}
		Configuration defaults = root.getDefaults();
		if (root.copiesDefaults() && defaults != null) {
			Object section = path.isEmpty() ? defaults : defaults.get(path);
			if (section instanceof ConfigurationSection) {
				keys.addAll(((ConfigurationSection) section).getKeys(deep));
			}
		}
		return keys;
	}

	@Override
	public Map<String, Object> getValues(boolean deep) {
		Map<String, Object> values = new LinkedHashMap<>();
		for (String key : getKeys(deep)) {
			values.put(key, get(key));
		}
		return values;
	}

	@Override
	public Object get(String path) {
		return get(path, getDefault(path));
	}

	@Override
	public Object get(String path, Object def) {
		if (path.isEmpty()) {
			return this;
		}
		// The path separator here is always '.', whereas Bukkit lets the configuration options
		// choose another character.
		String[] parts = path.split("\\.");
		MemorySection section = this;
		for (int i = 0; i < parts.length - 1; i++) {
			Object next = section.map.get(parts[i]);
			if (!(next instanceof MemorySection)) {
				return def;
			}
			section = (MemorySection) next;
		}
		Object value = section.map.get(parts[parts.length - 1]);
		return value == null ? def : value;
	}

	@Override
	public void set(String path, Object value) {
		String[] parts = path.split("\\.");
		MemorySection section = this;
		for (int i = 0; i < parts.length - 1; i++) {
			Object next = section.map.get(parts[i]);
			if (!(next instanceof MemorySection)) {
				if (value == null) {
					return;
				}
				next = new MemorySection(section, parts[i]);
				section.map.put(parts[i], next);
			}
			section = (MemorySection) next;
		}
		String key = parts[parts.length - 1];
		if (value == null) {
			section.map.remove(key);
		} else if (value instanceof Map) {
			MemorySection child = new MemorySection(section, key);
			section.map.put(key, child);
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				child.set(String.valueOf(e.getKey()), e.getValue());
			}
		} else {
			section.map.put(key, value);
		}
	}

	@Override
	public boolean isSet(String path) {
		return root.copiesDefaults() ? contains(path) : get(path, null) != null;
	}

	@Override
	public boolean contains(String path) {
		return get(path) != null;
	}

	@Override
	public boolean isConfigurationSection(String path) {
		return get(path) instanceof ConfigurationSection;
	}

	@Override
	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}

	@Override
	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	@Override
	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	@Override
	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	@Override
	public long getLong(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).longValue() : 0;
	}

	@Override
	public boolean getBoolean(String path) {
		Object value = get(path);
		return value instanceof Boolean && (Boolean) value;
	}

	@Override
	public boolean getBoolean(String path, boolean def) {
		Object value = get(path, def);
		return value instanceof Boolean ? (Boolean) value : def;
	}

	@Override
	public List<String> getStringList(String path) {
		List<String> result = new ArrayList<>();
		List<?> list = getList(path);
		if (list != null) {
			for (Object o : list) {
				if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
					result.add(o.toString());
				}
			}
		}
		return result;
	}

	@Override
	public List<?> getList(String path) {
		Object value = get(path);
		return value instanceof List ? (List<?>) value : null;
	}

	@Override
	public void addDefault(String path, Object value) {
		root.addDefault(fullPath(path), value);
	}
}

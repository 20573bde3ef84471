// Stand-in for Bukkit's YamlConfiguration: a file configuration read and written with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
	private YamlConfigurationOptions options;

	private static Yaml yaml() {
		DumperOptions dump = new DumperOptions();
		dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		dump.setIndent(2);
		dump.setAllowUnicode(true);
		dump.setLineBreak(DumperOptions.LineBreak.UNIX);
		return new Yaml(new YamlConstructor(), new YamlRepresenter(), dump);
	}

	@Override
	public String saveToString() {
		StringBuilder out = new StringBuilder();
		String header = options().header();
		if (header != null) {
			for (String line : header.split("\r?\n")) {
				out.append("# ").append(line).append('\n');
			}
		}
		Map<String, Object> values = getValues(false);
		if (!values.isEmpty()) {
			out.append(yaml().dump(values));
		}
		return out.toString();
	}

	@Override
	public void loadFromString(String contents) throws InvalidConfigurationException {
		map.clear();
		Object root;
		try {
			root = yaml().load(contents);
		} catch (YAMLException e) {
			throw new InvalidConfigurationException(e);
		}
		// Leading comment lines are not read back into the header here; Bukkit's loader parses
		// them into options().header().
		if (root == null) {
			return;
		}
		if (!(root instanceof Map)) {
			throw new InvalidConfigurationException("Top level is not a map.");
		}
		for (Map.Entry<?, ?> e : ((Map<?, ?>) root).entrySet()) {
			set(String.valueOf(e.getKey()), e.getValue());
		}
	}

	public YamlConfigurationOptions options() {
		if (options == null) {
			options = new YamlConfigurationOptions();
		}
		return options;
	}

	@Override
	protected boolean copiesDefaults() {
		return options().copyDefaults();
	}

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(file);
		} catch (IOException | InvalidConfigurationException e) {
			// A missing file also prints a stack trace here, while Bukkit ignores
			// FileNotFoundException and logs other failures to its logger.
			e.printStackTrace();
		}
		return config;
	}

	public static YamlConfiguration loadConfiguration(Reader reader) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(reader);
		} catch (IOException | InvalidConfigurationException e) {
			e.printStackTrace();
		}
		return config;
	}
}

// Stand-in for Bukkit's YamlConstructor: the safe SnakeYAML constructor used to read configurations.
package org.bukkit.configuration.file;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class YamlConstructor extends SafeConstructor {
	public YamlConstructor() {
		super(new LoaderOptions());
	}
}

// Stand-in for Bukkit's YamlRepresenter: a SnakeYAML representer that writes sections as maps.
package org.bukkit.configuration.file;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.representer.Representer;

public class YamlRepresenter extends Representer {
	public YamlRepresenter() {
		super(new DumperOptions());
		multiRepresenters.put(ConfigurationSection.class, data -> representData(((ConfigurationSection) data).getValues(false)));
	}
}

// Stand-in for Bukkit's MemoryConfiguration: an in-memory root section holding the defaults.
package org.bukkit.configuration;

public class MemoryConfiguration extends MemorySection implements Configuration {
	private Configuration defaults;

	public MemoryConfiguration() {
		super(null, "");
	}

	@Override
	public void setDefaults(Configuration defaults) {
		this.defaults = defaults;
	}

	@Override
	public Configuration getDefaults() {
		return defaults;
	}

	@Override
	public void addDefault(String path, Object value) {
		if (defaults == null) {
			defaults = new MemoryConfiguration();
		}
		defaults.set(path, value);
	}

	// Whether default keys count as this configuration's own; subclasses with options override it.
	protected boolean copiesDefaults() {
		return false;
	}
}

/*
 * Bukkit plugin entry point that, on enable, registers the event listeners, brings config.yml,
 * lang.yml, each crate file and database.yml up to date with the bundled resources, loads them,
 * picks a hologram provider, rebuilds the holograms stored in the database and binds the
 * auracrates command. Other classes share its state through getters: the chosen provider name, the
 * holograms keyed by location, and two maps of crate files and parsed crate configs, both keyed by
 * file name including ".yml". Each saveDefault method has to run before its reload method, because
 * the saveDefault method sets the File field that the reload reads.
 */
package com.dalmerix.auracrates;

import com.Zrips.CMI.CMI;
import com.Zrips.CMI.Modules.Holograms.CMIHologram;
import com.dalmerix.auracrates.commands.AuraCratesCommand;
import com.dalmerix.auracrates.guis.CrateGUI;
import com.dalmerix.auracrates.guis.CrateKeyClicked;
import com.dalmerix.auracrates.guis.CratePreview;
import com.dalmerix.auracrates.guis.KeyConversion;
import com.dalmerix.auracrates.guis.KeyConversionGUI;
import com.dalmerix.auracrates.guis.PreviewGUI;
import com.dalmerix.auraseries.utils.PlaceholderRegister;
import com.dalmerix.auraseries.utils.Utils;
import com.dalmerix.auraseries.utils.WeightedRandomBag;
import com.gmail.filoghost.holographicdisplays.api.Hologram;
import com.gmail.filoghost.holographicdisplays.api.HologramsAPI;
import com.tchristofferson.configupdater.ConfigUpdater;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;

public class AuraCratesPlugin extends JavaPlugin {

	/**
	 * Either "HolographicDisplays" or "CMI" in that exact casing, or null when holograms are off
	 * or no usable provider was found; createHolo branches on it.
	 */
	private String provider;
	private CrateManager manager;

	@Override
	public void onEnable() {
		new Metrics(this, 7577);
		if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) new PlaceholderRegister(this).register();
		getServer().getPluginManager().registerEvents(new CrateKeyClicked(this), this);
		getServer().getPluginManager().registerEvents(new KeyConversion(this), this);
		getServer().getPluginManager().registerEvents(new CratePreview(this), this);
		getServer().getPluginManager().registerEvents(new PlayerCrateEvents(this), this);
		getServer().getPluginManager().registerEvents(new CrateGUI(null, null), this);
		getServer().getPluginManager().registerEvents(new PreviewGUI(null), this);
		getServer().getPluginManager().registerEvents(new KeyConversionGUI(this, null, null), this);
		saveDefaultConfig();

		updateFile(null, "config.yml", "config.yml");

		reloadConfig();
		saveDefaultLang();

		updateFile(null, "lang.yml", "lang.yml");

		reloadLang();
		// With "Auto", HolographicDisplays wins over CMI if both are enabled. A named provider
		// must be an enabled plugin and, ignoring case, one of those two names; it is then stored
		// in its canonical casing.
		if (getConfig().getBoolean("general.holograms.enabled")) {
			String provider = getConfig().getString("general.holograms.provider");
			if (provider.equalsIgnoreCase("Auto") && Bukkit.getPluginManager().isPluginEnabled("HolographicDisplays")) {
				this.provider = "HolographicDisplays";
			} else if (provider.equalsIgnoreCase("Auto") && Bukkit.getPluginManager().isPluginEnabled("CMI")) {
				this.provider = "CMI";
			} else if (Bukkit.getPluginManager().isPluginEnabled(provider)) {
				if (provider.equalsIgnoreCase("HolographicDisplays")) {
					this.provider = "HolographicDisplays";
				} else if (provider.equalsIgnoreCase("CMI")) {
					this.provider = "CMI";
				} else {
					getLogger().severe("There is no valid hologram provider!");
					this.provider = null;
				}
			} else {
				getLogger().severe("There is no valid hologram provider!");
				this.provider = null;
			}
		} else {
			this.provider = null;
		}

		saveDefaultCrate();
		for (final File f : new File(getDataFolder() + "/crates").listFiles()) {
			// The template name is reset on each pass so the suffix is not appended twice;
			// version() returning null matches neither range and leaves plain "vote.yml".
			String name = "vote.yml";
			if ("v1_13".equalsIgnoreCase(version()) || "v1_14".equalsIgnoreCase(version()) || "v1_15".equalsIgnoreCase(version()) || "v1_16".equalsIgnoreCase(version())) {
				name = name.replace(".yml", "_1.13-1.16.yml");
			} else if ("v1_8".equalsIgnoreCase(version()) || "v1_9".equalsIgnoreCase(version()) || "v1_10".equalsIgnoreCase(version()) || "v1_11".equalsIgnoreCase(version()) || "v1_12".equalsIgnoreCase(version())) {
				name = name.replace(".yml", "_1.8-1.12.yml");
			}
			// Every crate file, whatever its name, is merged against the same vote template under
			// crates/, and the "general.prizes" section is passed as ignored.
			updateFile("crates", f.getName(), name, "general.prizes");
		}
		reloadCrates();
		// Each crate gets weight 1, so getRandom picks a crate name without its ".yml" evenly
		// among them.
		final WeightedRandomBag<String> guiCrate = new WeightedRandomBag<>();
		for (final String key : this.crates.keySet()) {
			guiCrate.add(key.replace(".yml", ""), 1D);
		}
		saveDefaultDatabase();

		updateFile(null, "database.yml", "database.yml", "virtual-keys");

		reloadDatabase();
		// Entries use the "name;world,x,y,z" format written by createHolo; this runs after the
		// crates load because createHolo reads each crate's hologram offsets and lines. Entries of
		// a crate whose file is gone are skipped.
		for (final String holoData : getDatabase().getStringList("crates")) {
			// For "vote;world,10,64,-3", data[0] is "vote" and locData is
			// ["world","10","64","-3"].
			final String[] data = holoData.split(";");
			if (getCrate(data[0] + ".yml") == null) continue;
			final String[] locData = data[1].split(",");
			createHolo(data[0], new Location(getServer().getWorld(locData[0]), Integer.valueOf(locData[1]), Integer.valueOf(locData[2]), Integer.valueOf(locData[3])));
		}
		getCommand("auracrates").setExecutor(new AuraCratesCommand(this));
		CrateKeyClicked keyGUI = new CrateKeyClicked(this);
		keyGUI.setCrate(guiCrate.getRandom());
		keyGUI.setComplete(false);
		keyGUI.setComplete(true);
		KeyConversion convertGUI = new KeyConversion(this);
		convertGUI.setCrate(guiCrate.getRandom());
		CratePreview previewGUI = new CratePreview(this);
		previewGUI.setCrate(guiCrate.getRandom());
	}

	@Override
	public void onDisable() {
		// Removes every listener this plugin registered in onEnable.
		HandlerList.unregisterAll(this);
	}

	public String getProvider() {
		return provider;
	}

	/**
	 * Values are either a HolographicDisplays Hologram or a CMIHologram depending on the provider,
	 * hence Object; keys are the crate locations as passed to createHolo, not the offset hologram
	 * positions.
	 */
	private Map<Location, Object> holograms = new ConcurrentHashMap<>();

	private File langFile;
	private FileConfiguration lang;

	private File databaseFile;
	private FileConfiguration database;

	private Map<String, File> crateFiles = new ConcurrentHashMap<>();

	private Map<String, FileConfiguration> crates = new ConcurrentHashMap<>();

	public Object getHologram(final Location location) {
		return holograms.get(location);
	}

	public Map<Location, Object> getHolograms() {
		return holograms;
	}

	/**
	 * name has no ".yml"; the crate must already be in the crates map. The hologram sits at the
	 * block coordinates plus the crate's offsets, e.g. block 10,64,-3 with offsets 0.5,2.0,0.5
	 * gives 10.5,66.0,-2.5.
	 */
	public void createHolo(String name, Location location) {
		if (getConfig().getBoolean("general.holograms.enabled")) {
			Object hologram = null;
			if (provider != null && provider.equalsIgnoreCase("HolographicDisplays")) {
				final Hologram holo = HologramsAPI.createHologram(this,
						new Location(location.getWorld(), location.getBlockX() + getCrate(name + ".yml").getDouble("general.hologram.offset.x"),
								location.getBlockY() + getCrate(name + ".yml").getDouble("general.hologram.offset.y"),
								location.getBlockZ() + getCrate(name + ".yml").getDouble("general.hologram.offset.z")));
				for (final String s : getCrate(name + ".yml").getStringList("general.hologram.lines")) {
					// Each line has {name} replaced by the crate's general.name before colour
					// translation.
					holo.appendTextLine(Utils.chat(s.replace("{name}", getCrate(name + ".yml").getString("general.name"))));
				}
				hologram = holo;
			} else if (provider != null && provider.equalsIgnoreCase("CMI")) {
				// The CMI hologram id joins crate, world and block coordinates, e.g.
				// "vote_world-10-64--3", so each placed crate gets its own id.
				final CMIHologram holo = new CMIHologram(name + "_" + location.getWorld().getName() + "-" + location.getBlockX() + "-" + location.getBlockY() + "-"
						+ location.getBlockZ(),
						new Location(location.getWorld(), location.getBlockX() + getCrate(name + ".yml").getDouble("general.hologram.offset.x"),
								location.getBlockY() + getCrate(name + ".yml").getDouble("general.hologram.offset.y"),
								location.getBlockZ() + getCrate(name + ".yml").getDouble("general.hologram.offset.z")));
				final List<String> lines = new ArrayList<>();
				for (final String s : getCrate(name + ".yml").getStringList("general.hologram.lines")) {
					lines.add(Utils.chat(s.replace("{name}", getCrate(name + ".yml").getString("general.name"))));
				}
				holo.setLines(lines);
				CMI.getInstance().getHologramManager().addHologram(holo);
				holo.update();
				hologram = holo;
			} else {
				getLogger().warning("You have Holograms enabled, but do not have a valid hologram provider!");
			}
			// The location is recorded even if no hologram could be made, so it is restored on the
			// next enable once a provider is available.
			final String holoFormat = name + ";" + location.getWorld().getName() + "," + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ();
			final List<String> holoData = getDatabase().getStringList("crates");
			// The contains check stops a crate placed at the same block twice from being written
			// twice; after saving, the file is merged with the bundled template and reloaded so
			// the in-memory database matches it.
			if (!holoData.contains(holoFormat)) {
				holoData.add(holoFormat);
				getDatabase().set("crates", holoData);
				saveDatabase();
				updateFile(null, "database.yml", "database.yml", "virtual-keys");
				reloadDatabase();
			}
			if (hologram != null)
				holograms.put(location, hologram);
		}
	}

	public FileConfiguration getLang() {
		return lang;
	}

	public void reloadLang() {
		lang = YamlConfiguration.loadConfiguration(this.langFile);
	}

	public void saveLang() {
		try {
			lang.save(this.langFile);
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	public void saveDefaultLang() {
		langFile = new File(getDataFolder(), "lang.yml");
		if (!langFile.exists()) {
			this.langFile.getParentFile().mkdirs();
			// Copies the bundled lang.yml only when none exists, so a user's edited file is kept.
			saveResource("lang.yml", false);
		}

		lang = new YamlConfiguration();
		try {
			lang.load(this.langFile);
		} catch (IOException | InvalidConfigurationException e) {
			e.printStackTrace();
		}
	}

	public FileConfiguration getDatabase() {
		return database;
	}

	public File getDataFile() {
		return databaseFile;
	}

	/**
	 * Made on its first call, after onEnable has raised the holograms of the placed crates.
	 */
	public CrateManager getManager() {
		// Built lazily on first request and then reused.
		if (manager == null) manager = new CrateManager(this);
		return manager;
	}

	public void reloadDatabase() {
		database = YamlConfiguration.loadConfiguration(databaseFile);
	}

	public void saveDatabase() {
		try {
			database.save(databaseFile);
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets databaseFile, which reloadDatabase and saveDatabase depend on, then copies the bundled
	 * file if absent and parses it.
	 */
	public void saveDefaultDatabase() {
		databaseFile = new File(getDataFolder(), "database.yml");
		if (!databaseFile.exists()) {
			this.databaseFile.getParentFile().mkdirs();
			saveResource("database.yml", false);
		}

		database = new YamlConfiguration();
		try {
			database.load(databaseFile);
		} catch (IOException | InvalidConfigurationException e) {
			e.printStackTrace();
		}
	}

	public Map<String, FileConfiguration> getCrates() {
		return crates;
	}

	public Map<String, File> getCrateFiles() {
		return crateFiles;
	}

	public FileConfiguration getCrate(final String name) {
		return this.crates.get(name);
	}

	/**
	 * replace only overwrites existing entries, so a crate file must already be in both maps; keys
	 * match because both maps are keyed by file name.
	 */
	public void reloadCrates() {
		this.crateFiles.keySet()
				.forEach(key -> this.crates.replace(this.crateFiles.get(key).getName(), YamlConfiguration.loadConfiguration(this.crateFiles.get(key))));
	}

	/**
	 * name must include ".yml", as the map keys do.
	 */
	public void reloadCrate(String name) {
		this.crates.replace(name, YamlConfiguration.loadConfiguration(this.crateFiles.get(name)));
	}

	/**
	 * A failed save is printed and the loop goes on with the remaining crates.
	 */
	public void saveCrates() {
		this.crates.keySet().forEach(key -> {
			try {
				this.crates.get(key).save(this.crateFiles.get(key));
			} catch (final IOException e) {
				e.printStackTrace();
			}
		});
	}

	public void saveCrate(String name) {
		try {
			this.crates.get(name).save(this.crateFiles.get(name));
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	public void saveDefaultCrate() {
		// Both maps are emptied first so crates deleted from disk do not linger.
		this.crateFiles.clear();
		this.crates.clear();
		// A missing crates folder gets the version-specific example, renamed to vote.yml so it
		// matches the template name used when updating; outside both ranges, the plain vote.yml.
		if (new File(getDataFolder() + "/crates").listFiles() != null) {
			for (File f : new File(getDataFolder() + "/crates").listFiles())
				this.crateFiles.put(f.getName(), f);
		} else {
			File crateFile = new File(getDataFolder() + "/crates", "vote.yml");
			if ("v1_13".equalsIgnoreCase(version()) || "v1_14".equalsIgnoreCase(version()) || "v1_15".equalsIgnoreCase(version()) || "v1_16".equalsIgnoreCase(version())) {
				crateFile = new File(getDataFolder() + "/crates", "vote_1.13-1.16.yml");
			} else if ("v1_8".equalsIgnoreCase(version()) || "v1_9".equalsIgnoreCase(version()) || "v1_10".equalsIgnoreCase(version()) || "v1_11".equalsIgnoreCase(version())
					|| "v1_12".equalsIgnoreCase(version())) {
				crateFile = new File(getDataFolder() + "/crates", "vote_1.8-1.12.yml");
			}
			crateFile.getParentFile().mkdirs();
			saveResource("crates/" + crateFile.getName(), false);
			File exampleFile = new File(getDataFolder() + "/crates", "vote.yml");
			crateFile.renameTo(exampleFile);
			this.crateFiles.put(exampleFile.getName(), exampleFile);
		}
		// A file that fails to parse is still put in the map, as an empty configuration.
		for (File f : new File(getDataFolder() + "/crates").listFiles()) {
			final FileConfiguration crate = new YamlConfiguration();
			try {
				crate.load(f);
			} catch (InvalidConfigurationException | IOException e) {
				e.printStackTrace();
			}
			this.crates.put(f.getName(), crate);
		}
	}

	/**
	 * With extraPath, both the disk file and the resource path are placed under that folder; e.g.
	 * ("crates", "gold.yml", "vote.yml") updates crates/gold.yml from the resource
	 * crates/vote.yml. Section paths in ignored are handed to ConfigUpdater as ignored sections.
	 */
	public void updateFile(String extraPath, String name, String resource, String... ignored) {
		File file = null;
		if (extraPath != null) {
			file = new File(getDataFolder() + "/" + extraPath, name);
			resource = extraPath + "/" + resource;
		} else {
			file = new File(getDataFolder(), name);
		}
		try {
			ConfigUpdater.update(this, resource, file, Arrays.asList(ignored));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String version() {
		String version = null;
		try {
			// The server class package is split on dots; for "org.bukkit.craftbukkit.v1_16_R3"
			// index 3 is "v1_16_R3", which the next line trims to "v1_16".
			version = this.getServer().getClass().getPackage().getName().split("\\.")[3];
			version = version.split("_")[0] + "_" + version.split("_")[1];
			return version;
		} catch (ArrayIndexOutOfBoundsException whatVersionAreYouUsingException) {
			getLogger().severe("Unable to detect server version!");
			return null;
		}
	}

	public boolean isOnlineMode() {
		// When online-mode is off, a server in bungeecord mode per spigot.yml in the working
		// directory is still treated as online.
		if (getServer().getOnlineMode())
			return true;
		final File spigotYML = new File("spigot.yml");
		if (spigotYML.exists()) {
			final FileConfiguration spigot = YamlConfiguration.loadConfiguration(spigotYML);
			if (spigot.getBoolean("settings.bungeecord")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

}

package com.dalmerix.auracrates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Test;

public class StartTest extends ServerTest {
	@Test
	public void startWritesTheBundledFilesAndAnswersHelp() throws Exception {
		start();
		assertEquals("Auto", plugin.getConfig().getString("general.holograms.provider"));
		assertEquals("&8[&bAuraCrates&8] ", YamlConfiguration.loadConfiguration(file("lang.yml")).getString("general.prefix"));
		assertEquals(Collections.emptyList(), database().getStringList("crates"));
		assertTrue(database().isConfigurationSection("virtual-keys"));
		YamlConfiguration vote = YamlConfiguration.loadConfiguration(file("crates/vote.yml"));
		// The bundled crate's prizes keep their order, 1 to 4.
		assertEquals(Arrays.asList("1", "2", "3", "4"), Arrays.asList(vote.getConfigurationSection("general.prizes").getKeys(false).toArray()));
		// vote.yml is the only crate file written on a first start.
		assertEquals(Collections.singletonList("vote.yml"), Arrays.asList(file("crates").list()));
		// bStats Metrics ran: it adds its defaults to the server's bStats config.
		assertTrue(YamlConfiguration.loadConfiguration(new File(folder.getRoot(), "plugins/bStats/config.yml")).isSet("serverUuid"));

		assertPrinted(run("join Steve", "op Steve", "Steve: /auracrates"), "[Steve] /auracrates reload - Reload the config files",
				"[Steve] /auracrates giveall <physical|virtual> <crate> [amount] [include-alts] - Give everyone keys");
	}

	@Test
	public void placedCratesGetTheirHologramsBack() throws Exception {
		// The first entry names a crate that has no file.
		write("database.yml", "crates:\n- gone;world,4,5,6\n- vote;world,1,2,3\nvirtual-keys: {}\n");
		// Only the vote entry gets a hologram; its block 1,2,3 gives the centre 1.5, 3.5, 3.5.
		assertPrinted(start("HolographicDisplays"), "[HolographicDisplays] hologram made at world 1.5, 3.5, 3.5", "line at world 1.5, 3.5, 3.5: Vote Crate");
		// The crate of the first entry has no file: its block is left alone.
		String out = run("join Steve", "left Steve 4 5 6", "right Steve 4 5 6");
		// Clicking the block of the entry without a crate file must not throw.
		assertFalse(out, out.contains("Exception"));
	}

	@Test
	public void updateAddsMissingKeysAndKeepsPrizesAndVirtualKeys() throws Exception {
		write("config.yml", "general:\n  crates:\n    cooldown: 7\n");
		write("database.yml", "crates: []\nvirtual-keys:\n  vote:\n    Steve: 5\n");
		// The files are partial, so the update has to keep their values and add only what is
		// missing.
		write("crates/vote.yml", "general:\n  name: Mine\n  prizes:\n    '9':\n      name: Stone\n      chance: 1\n");
		start();
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file("config.yml"));
		// The user's cooldown of 7 survives, while a missing key such as the provider gets its
		// default.
		assertEquals(7, config.getInt("general.crates.cooldown"));
		assertEquals("Auto", config.getString("general.holograms.provider"));
		assertEquals(5, database().getInt("virtual-keys.vote.Steve"));
		YamlConfiguration vote = YamlConfiguration.loadConfiguration(file("crates/vote.yml"));
		assertEquals("Mine", vote.getString("general.name"));
		// The prize list is not merged with the bundled prizes 1 to 4; only prize 9 is kept.
		assertEquals(Collections.singleton("9"), vote.getConfigurationSection("general.prizes").getKeys(false));
		// A missing crate key, the rotation delay, is added with 3.
		assertEquals(3, vote.getInt("general.rotation-count.delay"));
	}

	@Test
	public void autoPrefersHolographicDisplaysOverCmi() throws Exception {
		// With both loaded, Auto picks HolographicDisplays, and CMI prints nothing.
		start("CMI", "HolographicDisplays");
		String out = run("join Steve", "op Steve", "block 1 2 3 CHEST", "look Steve 1 2 3", "Steve: /auracrates set vote");
		assertPrinted(out, "[HolographicDisplays] hologram made at world 1.5, 3.5, 3.5");
		assertFalse(out, out.contains("[CMI]"));
	}

	@Test
	public void aNamedProviderIsUsed() throws Exception {
		write("config.yml", "general:\n  holograms:\n    enabled: true\n    provider: CMI\n");
		start("HolographicDisplays", "CMI");
		String out = run("join Steve", "op Steve", "block 1 2 3 CHEST", "look Steve 1 2 3", "Steve: /auracrates set vote", "Steve: /auracrates unset vote");
		// The CMI hologram is named from the crate id, the world and the block coordinates, so
		// unset can find it and remove it.
		assertPrinted(out, "[CMI] hologram vote_world-1-2-3 made at world 1.5, 3.5, 3.5", "[CMI]   line of vote_world-1-2-3: Vote Crate",
				"[CMI] hologram vote_world-1-2-3 removed");
		assertFalse(out, out.contains("[HolographicDisplays]"));
	}

	@Test
	public void noProviderIsLoggedAndTheCrateIsStillSet() throws Exception {
		write("config.yml", "general:\n  holograms:\n    enabled: true\n    provider: HolographicDisplays\n");
		// The named provider is not loaded, so the plugin logs this at start.
		assertPrinted(start("CMI"), "[AuraCrates] SEVERE: There is no valid hologram provider!");
		run("join Steve", "op Steve", "block 1 2 3 CHEST", "look Steve 1 2 3", "Steve: /auracrates set vote");
		// Without holograms the crate is still saved.
		assertEquals(Collections.singletonList("vote;world,1,2,3"), database().getStringList("crates"));
	}
}

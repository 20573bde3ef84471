package com.dalmerix.auracrates;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_16_R3.Console;
import org.bukkit.craftbukkit.v1_16_R3.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the stand-in server in a new server folder, enables the plugin from its plugin.yml in
 * target/classes and drives it with the console's actions, as a player or the console would.
 */
public abstract class ServerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final PrintStream realOut = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	protected Console console;
	protected AuraCratesPlugin plugin;

	/** Starts the server with the stand-in plugins named; gives what the start printed. */
	protected String start(String... standIns) throws Exception {
		return start(new CraftServer(folder.getRoot()), standIns);
	}

	protected String start(CraftServer server, String... standIns) throws Exception {
		System.setOut(new PrintStream(out, true, "UTF-8"));
		console = new Console(server, new File("classes"), standIns);
		plugin = (AuraCratesPlugin) console.plugin;
		return printed();
	}

	/** Runs console actions; gives what they printed, without the echo of the actions. */
	protected String run(String... actions) {
		for (String action : actions) console.run(action);
		return printed();
	}

	private String printed() {
		String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
		out.reset();
		return text.replaceAll("(?m)^> .*\n", "");
	}

	protected static void assertPrinted(String output, String... expected) {
		for (String line : expected) assertTrue("expected '" + line + "' in:\n" + output, output.contains(line));
	}

	protected File file(String path) {
		return new File(folder.getRoot(), "plugins/AuraCrates/" + path);
	}

	protected void write(String path, String text) throws IOException {
		file(path).getParentFile().mkdirs();
		Files.write(file(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	protected YamlConfiguration database() {
		return YamlConfiguration.loadConfiguration(file("database.yml"));
	}

	protected CraftPlayer player(String name) {
		return console.server.getPlayer(name);
	}

	@After
	public void stop() {
		if (console != null) console.run("stop");
		System.setOut(realOut);
		new File("spigot.yml").delete();
	}
}

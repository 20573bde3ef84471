package com.dalmerix.auracrates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.dalmerix.auracrates.events.CrateOpenEvent;
import com.dalmerix.auracrates.events.CratePrizeEvent;
import com.dalmerix.auracrates.events.KeyConvertEvent;
import com.dalmerix.auracrates.guis.CrateGUI;
import com.dalmerix.auracrates.guis.KeyConversionGUI;
import com.dalmerix.auracrates.guis.PreviewGUI;
import com.dalmerix.auraseries.utils.NBTEditor;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.Before;
import org.junit.Test;

/** The classes of the other version, driven through getManager() as another plugin would. */
public class ManagerTest extends ServerTest {
	/**
	 * Filled in firing order: open and convert events as text, prize events as the Prize object
	 * itself, so tests read entries by index.
	 */
	private final List<Object> events = new ArrayList<>();
	/**
	 * Read by the listener on every open event, so a test can veto an open by setting it before
	 * calling openCrate.
	 */
	private boolean cancelOpen;
	private Player steve;
	private Block block;
	private CrateManager manager;
	private Crate vote;

	public class Events implements Listener {
		@EventHandler
		public void open(CrateOpenEvent event) {
			events.add(event.getCrate().getID() + " opened by " + event.getPlayer().getName());
			// A cancelled open is still recorded, so it takes a slot in events even though it
			// gives no key and no prize.
			event.setCancelled(cancelOpen);
		}

		@EventHandler
		public void prize(CratePrizeEvent event) {
			events.add(event.getPrize());
		}

		@EventHandler
		public void convert(KeyConvertEvent event) {
			events.add("converted by " + event.getPlayer().getName());
		}
	}

	@Before
	public void startServer() throws Exception {
		start("HolographicDisplays");
		run("join Steve", "op Steve", "block 1 2 3 CHEST");
		// Registered only after start, because the plugin instance it is tied to exists only once
		// the server has enabled it.
		console.server.getPluginManager().registerEvents(new Events(), plugin);
		steve = player("Steve");
		block = console.server.getWorld("world").getBlockAt(1, 2, 3);
		manager = plugin.getManager();
		// Every test relies on the crate named vote being loaded after a plain start.
		vote = manager.getCrate("vote");
	}

	@Test
	public void openCrateTakesAKeyAndGivesAPrize() {
		// Both keys stack into slot 0, which the later amount checks read.
		steve.getInventory().addItem(vote.getKey(), vote.getKey());
		cancelOpen = true;
		manager.openCrate(steve, vote, steve.getInventory().getItem(0));
		// The cancelled open took nothing, so the stack is still 2.
		assertEquals(2, steve.getInventory().getItem(0).getAmount());

		cancelOpen = false;
		manager.openCrate(steve, vote, steve.getInventory().getItem(0));
		// The allowed open took one key, so 2 becomes 1.
		assertEquals(1, steve.getInventory().getItem(0).getAmount());
		// The screen opens one tick later, so a wait is needed before it shows.
		assertPrinted(run("wait 1"), "[Steve] opens screen 'Vote'");
		assertTrue(steve.getOpenInventory().getTopInventory().getHolder() instanceof CrateGUI);
		// Ninety ticks let the roulette finish and run the prize commands on the console with
		// {player} replaced by the name.
		String spin = run("wait 90");
		// Index 0 is the cancelled open, 1 the allowed one and 2 its prize.
		assertEquals("vote opened by Steve", events.get(1));
		Crate.Prize prize = (Crate.Prize) events.get(2);
		assertPrinted(spin, "[server] " + prize.getCommands().get(0).replace("{player}", "Steve"));
	}

	@Test
	public void setCrateAndPreviewCrate() {
		assertTrue(manager.setCrate(block, vote));
		// Setting the same block twice is refused, and database.yml keeps one entry in the form
		// crate;world,x,y,z.
		assertFalse(manager.setCrate(block, vote));
		assertEquals(Collections.singletonList("vote;world,1,2,3"), database().getStringList("crates"));
		manager.previewCrate(steve, vote);
		assertTrue(steve.getOpenInventory().getTopInventory().getHolder() instanceof PreviewGUI);
		// Slot 10 of the preview shows the first prize's icon.
		assertEquals(vote.getPrizes().get(0).getIcon(), steve.getOpenInventory().getTopInventory().getItem(10));
	}

	@Test
	public void clicksInTheRouletteAndPreviewTakeNothingAndCloseCloses() {
		vote.giveKey(steve, 1, Crate.Key.VIRTUAL);
		// A virtual key is spent here, so no held item is passed.
		manager.openCrate(steve, vote, null);
		// Clicking an item in the running roulette must leave the cursor empty.
		run("wait 1", "click Steve 13");
		assertNull(steve.getItemOnCursor());
		manager.previewCrate(steve, vote);
		run("click Steve 10");
		assertNull(steve.getItemOnCursor());
		// Slot 50 of the preview closes the screen.
		assertPrinted(run("click Steve 50"), "[Steve] closes screen 'Vote'");
	}

	@Test
	public void aCrateSetThroughTheManagerOpensAndStaysAfterARestart() throws Exception {
		manager.setCrate(block, vote);
		run("Steve: /auracrates give Steve virtual vote 1");
		assertPrinted(run("right Steve 1 2 3"), "[Steve] opens screen 'Vote'");
		assertEquals(Collections.singletonList("vote;world,1,2,3"), database().getStringList("crates"));
		console.run("stop");
		// After a restart the crate's hologram comes back at the block's centre, raised: block
		// 1,2,3 gives 1.5, 3.5, 3.5.
		assertPrinted(start("HolographicDisplays"), "[HolographicDisplays] hologram made at world 1.5, 3.5, 3.5");
	}

	@Test
	public void removeCrateDropsACrateSetByCommand() throws Exception {
		run("look Steve 1 2 3", "Steve: /auracrates set vote");
		// A fresh CrateManager, not the plugin's own, still finds a crate set by command, and the
		// result's key field is true.
		assertTrue(new CrateManager(plugin).removeCrate(block).key);
		assertEquals(Collections.emptyList(), database().getStringList("crates"));
	}

	@Test
	public void keyConversionGuiConvertsBothWays() {
		vote.giveKey(steve, 2, Crate.Key.VIRTUAL);
		steve.openInventory(new KeyConversionGUI(plugin, vote, steve).getInventory());
		// Clicking slot 15 turns one of the two virtual keys into a physical key, and the title
		// shows the count left, 1.
		assertPrinted(run("click Steve 15"), "[Steve] opens screen 'Vote Converter; V-Keys: 1'");
		assertTrue(vote.isKey(steve.getInventory().getItem(0)));
		// Turning the physical key back gives a count of 2 again and leaves nothing on the cursor.
		assertPrinted(run("click Steve 54", "click Steve 11"), "[Steve] opens screen 'Vote Converter; V-Keys: 2'");
		assertNull(steve.getItemOnCursor());
		assertEquals(2, manager.getKeys(steve, vote));
		// Both conversions fired a convert event, and nothing else was recorded.
		assertEquals(2, events.size());
		vote.giveKey(steve, 1, Crate.Key.PHYSICAL);
		run("click Steve 54", "click Steve 54 DOUBLE_CLICK");
		// A double click in the converter must not gather more than the one key onto the cursor.
		assertEquals(1, steve.getItemOnCursor().getAmount());
	}

	@Test
	public void giveKeyDropsTheKeysThatTheInventoryHasNoRoomFor() {
		// Slots 1 to 35 are filled with stone, leaving only slot 0 free.
		for (int i = 1; i < 36; i++) steve.getInventory().setItem(i, new ItemStack(Material.STONE));
		vote.giveKey(steve, 100, Crate.Key.PHYSICAL);
		// Slot 0 takes a full stack of 64, so 100 − 64 = 36 keys are dropped.
		assertPrinted(run(), "[world] dropped TRIPWIRE_HOOK x36 name='Vote Key'");
		assertEquals(64, steve.getInventory().getItem(0).getAmount());
	}

	@Test
	public void crateListenerRetagsKeysGuardsThemAndOpensCrates() {
		plugin.getServer().getPluginManager().registerEvents(new CrateListener(plugin), plugin);
		run("Steve: /auracrates give Steve physical vote 1");
		// On join the listener rewrites the key's tag, which shows after one tick as
		// auracrates.crate = vote.
		console.server.getPluginManager().callEvent(new PlayerJoinEvent(steve));
		run("wait 1");
		ItemStack key = steve.getInventory().getItem(0);
		assertEquals("vote", NBTEditor.getString(key, "auracrates.crate"));

		steve.getInventory().setItem(0, vote.getKey());
		// A creative click on a key must not let the key onto the cursor.
		run("click Steve 36 CREATIVE");
		assertNull(steve.getItemOnCursor());

		manager.setCrate(block, vote);
		// A left click opens the preview, while a right click below spends the key in slot 0 and
		// opens the roulette.
		assertPrinted(run("left Steve 1 2 3"), "[Steve] opens screen 'Vote'");
		assertTrue(steve.getOpenInventory().getTopInventory().getHolder() instanceof PreviewGUI);
		run("right Steve 1 2 3", "wait 1");
		assertNull(steve.getInventory().getItem(0));
		assertTrue(steve.getOpenInventory().getTopInventory().getHolder() instanceof CrateGUI);
	}
}

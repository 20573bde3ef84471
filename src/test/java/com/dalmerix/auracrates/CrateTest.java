/*
 * Exercises crate opening, previews, key conversion and the placeholder on a scripted server. Most
 * tests call setVoteCrate to set the vote crate on a chest at 10 64 -5. They then script right or
 * left clicks, inventory clicks and waited ticks, and read the top inventory of the open screen.
 * Other tests write their own crate file, start a server whose package has no version segment, or
 * move virtual keys under the UUID.
 */
package com.dalmerix.auracrates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import com.dalmerix.auracrates.guis.CrateKeyClicked;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.Test;

public class CrateTest extends ServerTest {
	/**
	 * Starts the server with the given names, then leaves Steve opped and looking at a chest set
	 * as the vote crate.
	 */
	private void setVoteCrate(String... standIns) throws Exception {
		start(standIns);
		run("join Steve", "op Steve", "block 10 64 -5 CHEST", "look Steve 10 64 -5", "Steve: /auracrates set vote");
	}

	/**
	 * The top inventory of Steve's open screen, which is where the crate screens are.
	 */
	private Inventory screen() {
		return player("Steve").getOpenInventory().getTopInventory();
	}

	@Test
	public void openingTakesAKeySpinsAndRunsThePrizeCommand() throws Exception {
		setVoteCrate();
		// Right-clicking with two physical keys opens the spin screen and takes one key, leaving
		// 1.
		run("Steve: /auracrates give Steve physical vote 2", "right Steve 10 64 -5");
		assertEquals(1, player("Steve").getInventory().getItem(0).getAmount());
		assertTrue(screen().getHolder() instanceof CrateKeyClicked);
		// A click during the spin must not lift any item onto Steve's cursor.
		run("click Steve 13");
		assertNull(player("Steve").getItemOnCursor());
		// A second right-click during the spin is refused and takes no key.
		assertEquals("[Steve] [AuraCrates] Please wait before opening another crate!\n", run("right Steve 10 64 -5"));
		assertEquals(1, player("Steve").getInventory().getItem(0).getAmount());

		// After 91 ticks the prize command has run and the first pane has turned lime.
		String spin = run("wait 91");
		assertPrinted(spin, "[server] give Steve ");
		assertEquals(Material.LIME_STAINED_GLASS_PANE, screen().getItem(0).getType());
		// The screen closes 80 ticks later. After 40 more, the last key starts a new spin, and
		// once that spin ends the empty hand is refused.
		assertPrinted(run("wait 80"), "[Steve] closes screen 'Vote'");
		run("wait 40", "right Steve 10 64 -5");
		assertNull(player("Steve").getInventory().getItem(0));
		assertTrue(screen().getHolder() instanceof CrateKeyClicked);
		run("wait 220");
		assertEquals("[Steve] [AuraCrates] You need a Vote Key to open the Vote crate!\n", run("right Steve 10 64 -5"));
	}

	@Test
	public void aVirtualKeyOpensTheCrateWhenNoKeyIsHeld() throws Exception {
		setVoteCrate();
		// With no key in hand, the one virtual key is used, so the count drops to 0.
		run("Steve: /auracrates give Steve virtual vote 1", "right Steve 10 64 -5");
		assertEquals(0, database().getInt("virtual-keys.vote.Steve"));
		assertTrue(screen().getHolder() instanceof CrateKeyClicked);
	}

	@Test
	public void restrictionLevelTwoRefusesAnotherCratesKey() throws Exception {
		setVoteCrate();
		// The other crate is copied from vote's file, so its key looks alike but belongs to
		// another crate.
		Files.copy(file("crates/vote.yml").toPath(), file("crates/other.yml").toPath());
		run("Steve: /auracrates reload", "Steve: /auracrates give Steve physical other 1");
		// At restriction level two the other crate's key is refused and kept.
		assertEquals("[Steve] [AuraCrates] You need a Vote Key to open the Vote crate!\n", run("right Steve 10 64 -5"));
		assertEquals(1, player("Steve").getInventory().getItem(0).getAmount());
		// The vote converter also rejects that key: after a tick slot 11 is empty, the key is back
		// in slot 0 and no virtual key is credited.
		run("Steve: /auracrates convert vote", "click Steve 54", "click Steve 11", "wait 1");
		assertNull(screen().getItem(11));
		assertEquals(1, player("Steve").getInventory().getItem(0).getAmount());
		assertEquals(0, database().getInt("virtual-keys.vote.Steve"));
		// Lowering the level to 1 while running lets the same key open the vote crate, and the key
		// is used up.
		plugin.getConfig().set("general.keys.physical.restriction-level", 1);
		run("right Steve 10 64 -5");
		assertNull(player("Steve").getInventory().getItem(0));
	}

	@Test
	public void leftClickPreviewsEveryPrize() throws Exception {
		setVoteCrate();
		// A left-click opens the preview instead of using a key.
		assertPrinted(run("left Steve 10 64 -5"), "[Steve] opens screen 'Vote'");
		ItemStack diamonds = screen().getItem(10);
		assertEquals(3, diamonds.getAmount());
		assertEquals("Diamonds", ChatColor.stripColor(diamonds.getItemMeta().getDisplayName()));
		// The chance shows as a percentage with one decimal place.
		assertEquals("Chance: 40.0%", ChatColor.stripColor(diamonds.getItemMeta().getLore().get(0)));
		assertEquals(Integer.valueOf(1), diamonds.getItemMeta().getEnchants().get(Enchantment.DURABILITY));
		assertTrue(diamonds.getItemMeta().getItemFlags().contains(ItemFlag.HIDE_ENCHANTS));
		// A prize with item.skull shows as that player's head.
		assertEquals("Notch", ((SkullMeta) screen().getItem(13).getItemMeta()).getOwner());
		assertEquals(Material.CYAN_STAINED_GLASS_PANE, screen().getItem(0).getType());
		// A click in the preview changes nothing, and slot 49 closes it.
		run("click Steve 10");
		assertEquals(diamonds, screen().getItem(10));
		assertPrinted(run("click Steve 49"), "[Steve] closes screen 'Vote'");
	}

	@Test
	public void aCrateWithThirtyPrizesPreviewsTheFirst28() throws Exception {
		StringBuilder crate = new StringBuilder("general:\n  name: Big\n  prizes:\n");
		// Prize i holds i diamonds, so an item's amount shows which prize filled that slot.
		for (int i = 1; i <= 30; i++) crate.append("    '" + i + "':\n      name: P" + i + "\n      chance: 1\n      item:\n        material: DIAMOND\n        amount: " + i + "\n");
		write("crates/big.yml", crate.toString());
		start();
		run("join Steve", "op Steve", "block 10 64 -5 CHEST", "look Steve 10 64 -5", "Steve: /auracrates set big", "left Steve 10 64 -5");
		// Amount 28 in slot 43 means the 28th prize is the last one shown, and the border panes at
		// 0 and 44 are still there.
		assertEquals(28, screen().getItem(43).getAmount());
		assertEquals(Material.CYAN_STAINED_GLASS_PANE, screen().getItem(0).getType());
		assertEquals(Material.CYAN_STAINED_GLASS_PANE, screen().getItem(44).getType());
	}

	@Test
	public void creativeAndCloneClicksOnAKeyAreCancelled() throws Exception {
		setVoteCrate();
		// While prevent-creative-dupe is on, creative and middle clicks on the key leave the
		// cursor empty.
		run("Steve: /auracrates give Steve physical vote 1", "click Steve 36 CREATIVE", "click Steve 36 MIDDLE");
		assertNull(player("Steve").getItemOnCursor());
		// With it off, a middle click clones a full stack of 64.
		plugin.getConfig().set("general.keys.physical.prevent-creative-dupe", false);
		run("click Steve 36 MIDDLE");
		assertEquals(64, player("Steve").getItemOnCursor().getAmount());
	}

	@Test
	public void theConverterTurnsKeysBothWays() throws Exception {
		setVoteCrate();
		run("Steve: /auracrates give Steve virtual vote 2");
		// The converter title shows the 2 virtual keys; clicking slot 15 turns one into a physical
		// key and reopens with 1.
		assertPrinted(run("Steve: /auracrates convert vote"), "[Steve] opens screen 'Vote Converter; V-Keys: 2'");
		assertPrinted(run("click Steve 15"), "[Steve] opens screen 'Vote Converter; V-Keys: 1'");
		assertEquals("vote", com.dalmerix.auraseries.utils.NBTEditor.getString(player("Steve").getInventory().getItem(0), "vote.yml", "item", "crate"));
		// Two more physical keys make 3, placed in slot 11; a tick later they are credited, 1 + 3
		// = 4, and the inventory key is gone.
		run("Steve: /auracrates give Steve physical vote 2", "click Steve 54", "click Steve 11");
		assertEquals(3, screen().getItem(11).getAmount());
		assertPrinted(run("wait 1"), "[Steve] opens screen 'Vote Converter; V-Keys: 4'");
		assertNull(player("Steve").getInventory().getItem(0));
		assertEquals(4, database().getInt("virtual-keys.vote.Steve"));
		// Stone is not a key, so it comes back to slot 0 unchanged and slot 11 empties.
		player("Steve").getInventory().setItem(0, new ItemStack(Material.STONE));
		run("click Steve 54", "click Steve 11", "wait 1");
		assertNull(screen().getItem(11));
		assertEquals(Material.STONE, player("Steve").getInventory().getItem(0).getType());
		// Slot 22 closes the converter.
		assertPrinted(run("click Steve 22"), "[Steve] closes screen");
	}

	@Test
	public void aServerWithoutAVersionInItsPackageGetsScreensWithoutPanes() throws Exception {
		// An anonymous server class lies in this test's package, which has no version segment.
		assertPrinted(start(new CraftServer(folder.getRoot()) {}), "SEVERE: Unable to detect server version!");
		// Startup still writes the default crate file even after the version error.
		assertTrue(file("crates/vote.yml").exists());
		run("join Steve", "op Steve", "block 10 64 -5 CHEST", "look Steve 10 64 -5", "Steve: /auracrates set vote", "left Steve 10 64 -5");
		assertEquals(3, screen().getItem(10).getAmount());
		// With no version, the glass panes are left out, yet the prizes and the spin screen still
		// work.
		assertNull(screen().getItem(0));
		run("Steve: /auracrates give Steve virtual vote 1", "right Steve 10 64 -5");
		assertTrue(screen().getHolder() instanceof CrateKeyClicked);
		assertNull(screen().getItem(0));
	}

	@Test
	public void placeholdersGiveTheVirtualKeys() throws Exception {
		setVoteCrate("PlaceholderAPI");
		run("Steve: /auracrates give Steve virtual vote 3");
		// The placeholder gives the 3 virtual keys kept under Steve's name.
		assertEquals("[papi] Steve has 3 keys\n", run("papi Steve Steve has %auracrates_keys_vote% keys"));
	}

	@Test
	public void onlineModeKeepsVirtualKeysUnderTheUuid() throws Exception {
		// With bungeecord set to true, the credit goes under Steve's UUID and the name path stays
		// 0.
		Files.write(Paths.get("spigot.yml"), "settings:\n  bungeecord: true\n".getBytes());
		setVoteCrate();
		String uuid = player("Steve").getUniqueId().toString();
		run("Steve: /auracrates give Steve virtual vote 2");
		assertEquals(2, database().getInt("virtual-keys.vote." + uuid));
		assertEquals(0, database().getInt("virtual-keys.vote.Steve"));
		// Once the file is removed, online mode keeps the same UUID path, so the keys reply still
		// shows 2.
		Files.delete(Paths.get("spigot.yml"));
		console.server.setOnlineMode(true);
		assertEquals("[Steve] [AuraCrates] You have 2 Vote Key(s).\n", run("Steve: /auracrates keys vote"));
	}
}

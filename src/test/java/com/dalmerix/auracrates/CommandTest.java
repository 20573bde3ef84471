/*
 * Drives the /auracrates command through a scripted server and checks its chat replies,
 * inventories, database counts and tab completion. Before each test, HolographicDisplays is
 * started and Steve joins as op. Each test sends script lines through run and matches the printed
 * text. Permission tests grant single nodes to newly joined players. Key tests read counts at
 * virtual-keys.<crate>.<name>, because in these tests keys are kept by player name.
 */
package com.dalmerix.auracrates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import com.dalmerix.auraseries.utils.NBTEditor;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.Before;
import org.junit.Test;

public class CommandTest extends ServerTest {
	/**
	 * Runs before every test, so Steve is always there and opped; other players join only in the
	 * tests that use them.
	 */
	@Before
	public void startServer() throws Exception {
		start("HolographicDisplays");
		run("join Steve", "op Steve");
	}

	@Test
	public void helpFollowsThePermissions() {
		// Eve holds help without admin and is refused outright, while Bob holds both and does get
		// the help list.
		run("join Bob", "perm Bob auracrates.admin", "perm Bob auracrates.help", "join Eve", "perm Eve auracrates.help");
		String out = run("Bob: /AuraCrates");
		assertPrinted(out, "[Bob] /AuraCrates keys <crate> - See your virtual keys");
		// Bob holds no set node, so the set line must be missing from his help.
		assertFalse(out, out.contains("set <crate>"));
		// An unknown subcommand falls back to the help, and op Steve sees the set line in it.
		assertPrinted(run("Steve: /auracrates nonsense"), "[Steve] /auracrates set <crate>");
		assertEquals("[Eve] You do not have permission to do that!\n", run("Eve: /auracrates"));
	}

	@Test
	public void eachSubcommandNeedsItsPermission() {
		run("join Bob", "perm Bob auracrates.admin");
		// Bob holds only auracrates.admin, so each subcommand gets the same refusal, and the
		// refused give and giveall must credit nothing.
		for (String sub : Arrays.asList("reload", "keys vote", "convert vote", "set vote", "unset vote", "give Bob virtual vote", "giveall virtual vote")) {
			assertEquals("[Bob] You do not have permission to do that!\n", run("Bob: /auracrates " + sub));
		}
		assertEquals(0, database().getInt("virtual-keys.vote.Bob"));
	}

	@Test
	public void reloadReadsTheFilesAgain() throws Exception {
		// The new prefix already shows in the reload reply, so the language file is read before
		// that reply is sent, and later replies keep the prefix.
		write("lang.yml", "general:\n  prefix: '&7[Crates] '\n");
		assertPrinted(run("Steve: /auracrates reload"), "[Steve] [Crates] Successfully reloaded config files!");
		assertPrinted(run("Steve: /auracrates keys vote"), "[Steve] [Crates] You have 0 Vote Key(s).");
	}

	@Test
	public void givePhysicalPutsATaggedGlowingKeyInTheInventory() {
		// A give to oneself prints both the giver line and the receiver line.
		assertPrinted(run("Steve: /auracrates give Steve physical vote 2"), "[Steve] [AuraCrates] Gave 2x Vote Key to Steve.",
				"[Steve] [AuraCrates] You received 2x Vote Key from Steve.");
		ItemStack key = player("Steve").getInventory().getItem(0);
		ItemMeta meta = key.getItemMeta();
		assertEquals(Material.TRIPWIRE_HOOK, key.getType());
		assertEquals(2, key.getAmount());
		assertEquals("Vote Key", ChatColor.stripColor(meta.getDisplayName()));
		assertEquals(Collections.singletonList("Right-click the Vote crate with this key"), Arrays.asList(ChatColor.stripColor(meta.getLore().get(0))));
		// Level 1 infinity is the glint that setGlowing adds to any item that is not a bow.
		assertEquals(Integer.valueOf(1), meta.getEnchants().get(Enchantment.ARROW_INFINITE));
		// The crate name sits at the nested path vote.yml, then item, then crate, read as three
		// keys rather than one dotted key.
		assertEquals("vote", NBTEditor.getString(key, "vote.yml", "item", "crate"));
	}

	@Test
	public void giveVirtualCreditsTheDatabaseAndAFullInventoryToo() {
		// A virtual give to oneself prints only the receiver line.
		assertPrinted(run("Steve: /auracrates give Steve virtual vote 3"), "[Steve] You received 3x Vote Key from Steve.");
		assertEquals(3, database().getInt("virtual-keys.vote.Steve"));
		// Slots 0 to 34 hold stone, so slot 35 is the only free one: of 100 keys, 64 fill it and
		// 36 drop (64 + 36 = 100).
		for (int i = 0; i < 35; i++) player("Steve").getInventory().setItem(i, new ItemStack(Material.STONE));
		assertPrinted(run("Steve: /auracrates give Steve physical vote 100"), "[world] dropped TRIPWIRE_HOOK x36 name='Vote Key'");
		assertEquals(64, player("Steve").getInventory().getItem(35).getAmount());
		// With every slot full, the physical 2 is added to the virtual count instead: 3 + 2 = 5.
		run("Steve: /auracrates give Steve physical vote 2");
		assertEquals(5, database().getInt("virtual-keys.vote.Steve"));
	}

	@Test
	public void giveToAnOfflinePlayerCreditsVirtualKeys() {
		// Nobody never joined, so both gives become database credit, 3 + 2 = 5, and only the giver
		// line is printed.
		assertEquals("[Steve] [AuraCrates] Gave 3x Vote Key to Nobody.\n", run("Steve: /auracrates give Nobody virtual vote 3"));
		assertEquals("[Steve] [AuraCrates] Gave 2x Vote Key to Nobody.\n", run("Steve: /auracrates give Nobody physical vote 2"));
		assertEquals(5, database().getInt("virtual-keys.vote.Nobody"));
	}

	@Test
	public void giveRefusesBadKeyTypesAndCrates() {
		// Neither refusal hands out an item, so slot 0 stays empty.
		assertEquals("[Steve] [AuraCrates] The key type must be physical or virtual!\n", run("Steve: /auracrates give Steve potato vote"));
		assertEquals("[Steve] [AuraCrates] That crate does not exist!\n", run("Steve: /auracrates give Steve virtual nope"));
		assertNull(player("Steve").getInventory().getItem(0));
	}

	@Test
	public void giveAllGivesOnePerAddressUnlessTrue() {
		run("join Alex 127.0.0.2", "join Alt 127.0.0.1");
		// The expected 2, 2, 0 shows that Alt's address counts as already given to, while Alex's
		// different address does not.
		assertPrinted(run("/auracrates giveall virtual vote 2"), "[Alex] [AuraCrates] CONSOLE gave everyone 2x Vote Key!", "[console] [AuraCrates] Gave everyone 2x Vote Key.");
		assertEquals(Arrays.asList(2, 2, 0), Arrays.asList(database().getInt("virtual-keys.vote.Steve"), database().getInt("virtual-keys.vote.Alex"), database().getInt("virtual-keys.vote.Alt")));
		// With true, every player gets one more (3, 3, 1); the physical giveall without an amount
		// gives Alex a single key and again skips Alt.
		run("/auracrates giveall virtual vote 1 true", "/auracrates giveall physical vote");
		assertEquals(Arrays.asList(3, 3, 1), Arrays.asList(database().getInt("virtual-keys.vote.Steve"), database().getInt("virtual-keys.vote.Alex"), database().getInt("virtual-keys.vote.Alt")));
		assertEquals(1, player("Alex").getInventory().getItem(0).getAmount());
		assertNull(player("Alt").getInventory().getItem(0));
		for (int i = 0; i < 35; i++) player("Alt").getInventory().setItem(i, new ItemStack(Material.STONE));
		// Alt has only slot 35 free, so with true the 100 keys give 64 there and drop 100 - 64 =
		// 36.
		assertPrinted(run("/auracrates giveall physical vote 100 true"), "[world] dropped TRIPWIRE_HOOK x36 name='Vote Key'");
	}

	@Test
	public void keysRepliesTheVirtualCount() {
		run("Steve: /auracrates give Steve virtual vote 4");
		// The 4 virtual keys are read back; an unknown crate and a console sender each get their
		// own refusal.
		assertEquals("[Steve] [AuraCrates] You have 4 Vote Key(s).\n", run("Steve: /auracrates keys vote"));
		assertEquals("[Steve] [AuraCrates] That crate does not exist!\n", run("Steve: /auracrates keys nope"));
		assertEquals("[console] [AuraCrates] Only a player can run this command!\n", run("/auracrates keys vote"));
	}

	@Test
	public void setAndUnsetACrateWithItsHologram() {
		// The looked-at block is not a chest yet, so set is refused.
		assertEquals("[Steve] [AuraCrates] You must be looking at a block!\n", run("look Steve 10 64 -5", "Steve: /auracrates set vote"));
		// The hologram sits at the block plus 0.5, 1.5 and 0.5 (10.5, 65.5, -4.5), while the
		// crates list keeps the plain block coordinates.
		assertPrinted(run("block 10 64 -5 CHEST", "Steve: /auracrates set vote"), "[HolographicDisplays] hologram made at world 10.5, 65.5, -4.5",
				"line at world 10.5, 65.5, -4.5: Vote Crate", "[Steve] [AuraCrates] Set Vote crate at 10, 64, -5 in world.");
		assertEquals(Collections.singletonList("vote;world,10,64,-5"), database().getStringList("crates"));

		// Unset only accepts the looked-at block when it is the crate's block, so looking at stone
		// elsewhere is refused.
		assertEquals("[Steve] [AuraCrates] You are not looking at that crate!\n", run("block 1 1 1 STONE", "look Steve 1 1 1", "Steve: /auracrates unset vote"));
		// Removal deletes the hologram at the same shifted spot and empties the crates list.
		assertPrinted(run("look Steve 10 64 -5", "Steve: /auracrates unset vote"), "[HolographicDisplays] hologram removed at world 10.5, 65.5, -4.5",
				"[Steve] [AuraCrates] Removed Vote crate at 10, 64, -5 in world.");
		assertEquals(Collections.emptyList(), database().getStringList("crates"));
	}

	@Test
	public void tabCompletesByPermission() {
		// Op Steve gets all seven subcommands in sorted order. Later argument positions complete
		// crate names, online players, key types, the amount list and the giveall flag.
		assertEquals(Arrays.asList("convert", "give", "giveall", "keys", "reload", "set", "unset"), tab("Steve", "auracrates "));
		assertEquals(Collections.singletonList("vote"), tab("Steve", "auracrates convert "));
		assertEquals(Collections.singletonList("Steve"), tab("Steve", "auracrates give "));
		assertEquals(Arrays.asList("physical", "virtual"), tab("Steve", "auracrates give Steve "));
		assertEquals(63, tab("Steve", "auracrates give Steve virtual vote ").size());
		assertEquals(Arrays.asList("false", "true"), tab("Steve", "auracrates giveall virtual vote 1 "));
		// Bob holds admin and keys only, so keys is his single subcommand and give completes
		// nothing for him.
		run("join Bob", "perm Bob auracrates.admin", "perm Bob auracrates.keys");
		assertEquals(Collections.singletonList("keys"), tab("Bob", "auracrates "));
		assertEquals(Collections.emptyList(), tab("Bob", "auracrates give "));
	}

	/**
	 * Tab-completes the line as the named player through the test server.
	 */
	private java.util.List<String> tab(String player, String line) {
		return console.server.tabComplete(player(player), line);
	}
}

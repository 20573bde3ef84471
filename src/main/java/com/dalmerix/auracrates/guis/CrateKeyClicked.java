/*
 * Builds and shows a 27-slot roulette crate screen from a crate's YAML settings, then runs the
 * commands of the prize it drew. setCrate must run first, because it loads the crate configuration
 * and creates the inventory with this object as its holder. The click handler uses that holder to
 * recognise the screen and cancel clicks on it. Each setComplete call draws a prize by weighted
 * chance and places it at position 14 between torches at 13 and 15. It then surrounds them with
 * panes whose style depends on the completed flag and the server version, and givePrizes
 * dispatches the commands of the latest draw.
 */
package com.dalmerix.auracrates.guis;

import com.dalmerix.auracrates.AuraCratesPlugin;
import com.dalmerix.auraseries.utils.ItemStackAPI;
import com.dalmerix.auraseries.utils.Utils;
import com.dalmerix.auraseries.utils.WeightedRandomBag;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Acts as the holder of its own inventory and as the event listener that guards it, so one
 * instance carries both the screen and its drawn prize.
 */
public class CrateKeyClicked implements InventoryHolder, Listener {
	private AuraCratesPlugin plugin;
	/**
	 * Crate YAML loaded by setCrate; it is null until then, so every method that reads it needs
	 * setCrate to have run.
	 */
	private FileConfiguration crate;
	/**
	 * Console commands of the prize drawn by the latest initializeItems call; givePrizes needs at
	 * least one draw to have happened.
	 */
	private List<String> commands;
	/**
	 * Chooses the pane style in initializeItems: one uniform style when true, a random data value
	 * per pane when false.
	 */
	private boolean completed;
	public Inventory inv;
	
	public String version() {
		String version = null;
		try {
			// Takes the fourth dot-separated segment of the server implementation's package name;
			// for a package a.b.c.v1_16_R3 that is v1_16_R3.
			version = this.plugin.getServer().getClass().getPackage().getName().split("\\.")[3];
			// Keeps the first two underscore parts, so v1_16_R3 becomes v1_16; a segment with no
			// underscore also throws here and ends in null.
			version = version.split("_")[0] + "_" + version.split("_")[1];
		} catch (ArrayIndexOutOfBoundsException ex) {
			// A null version matches none of the version strings in initializeItems, so no fillers
			// or torches are placed.
			return null;
		}
		return version;
	}
	
	public CrateKeyClicked(AuraCratesPlugin plugin) {
		this.plugin = plugin;
	}
	
	public final void setCrate(String name) {
		// The crate name is given without an extension; .yml is appended before the lookup.
		this.crate = this.plugin.getCrate(name + ".yml");
		// Passing this as holder lets onInventoryClick recognise the screen; general.name goes
		// through Utils.chat for the title.
		this.inv = Bukkit.createInventory(this, 27, Utils.chat(this.crate.getString("general.name")));
	}
	
	@Override
	public Inventory getInventory() {
		return this.inv;
	}
	
	public void givePrizes(Player player) {		
		List<List<String>> prizes = new ArrayList<>();
		
		// Only roulette crates pay out; for any other type the list stays empty and no command
		// runs.
		if (this.crate.getString("general.type").equalsIgnoreCase("roulette")) prizes.add(this.commands);
		
		for (List<String> cmds : prizes) {
			for (String cmd : cmds) {
				// Each command runs as the console in the order the YAML list gives, after
				// {player} is replaced with the player's name and the text is passed through
				// Utils.chat.
				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), Utils.chat(cmd.replace("{player}", player.getName())));
			}
		}
	}
	
	/**
	 * Every call draws a new prize and rebuilds the screen, so switching to completed also
	 * replaces the prize shown and the stored commands.
	 */
	public void setComplete(Boolean completed) {
		this.completed = completed;
		initializeItems();
	}
	
	public void initializeItems() {
		WeightedRandomBag<String> prizes = new WeightedRandomBag<>();
		
		// Each key under general.prizes becomes one entry weighted by its chance value; an absent
		// chance reads as 0.0.
		for (String s : this.crate.getConfigurationSection("general.prizes").getKeys(false)) {
			prizes.add(s, this.crate.getDouble("general.prizes." + s + ".chance"));
		}
		
		// Ten data values with equal weight, so each uncompleted pane gets any one of them with
		// probability 1 in 10.
		WeightedRandomBag<Integer> pane = new WeightedRandomBag<>();
		pane.add(1, 1.0);
		pane.add(2, 1.0);
		pane.add(3, 1.0);
		pane.add(4, 1.0);
		pane.add(5, 1.0);
		pane.add(6, 1.0);
		pane.add(9, 1.0);
		pane.add(10, 1.0);
		pane.add(11, 1.0);
		pane.add(14, 1.0);
		
		// The key drawn here decides both what the screen shows and, through commands, what
		// givePrizes later runs.
		String prize = prizes.getRandom();
		this.commands = this.crate.getStringList("general.prizes." + prize + ".commands");
		
		String name = this.crate.getString("general.prizes." + prize + ".name");
		int amount = this.crate.getInt("general.prizes." + prize + ".item.amount");
		// A missing or non-positive amount becomes 1, since getInt yields 0 for an absent key.
		if (amount < 1) amount = 1;
		
		List<String> lore = new ArrayList<>();
		for (String l : this.crate.getStringList("general.prizes." + prize + ".lore")) {
			// {chance} is filled with the configured weight as a double, so chance: 25 shows as
			// 25.0.
			lore.add(l.replace("{chance}", String.valueOf(this.crate.getDouble("general.prizes." + prize + ".chance"))));
		}
		
		// Uppercased so that lowercase material names in the YAML still match Material constants.
		String material = this.crate.getString("general.prizes." + prize + ".item.material").toUpperCase();
		List<String> enchants = new ArrayList<>(this.crate.getStringList("general.prizes." + prize + ".item.enchants"));
		List<String> flags = new ArrayList<>(this.crate.getStringList("general.prizes." + prize + ".item.flags"));
		
		if (this.crate.getString("general.type").equalsIgnoreCase("roulette")) {
			// An unknown material name falls through to a BARRIER item that still carries the
			// configured name, lore, enchants and flags.
			if (Material.getMaterial(material) != null) {
				ItemStack prizeItem = null;
				
				// A skull value, when present, takes the place of material and data.
				if (this.crate.getString("general.prizes." + prize + ".item.skull") == null) {
					// Position 14 is the middle of the 27 positions, between the torches placed at
					// 13 and 15.
					prizeItem = ItemStackAPI.createItem(this.inv, material, this.crate.getInt("general.prizes." + prize + ".item.data"), amount, 14);
				}else {
					prizeItem = ItemStackAPI.createSkullItem(this.inv, this.crate.getString("general.prizes." + prize + ".item.skull"), amount, 14);
				}
				
				// Each helper takes the inventory, position 14 and the current stack and returns
				// the updated stack, which feeds the next call.
				prizeItem = ItemStackAPI.setName(inv, 14, prizeItem, name);
				prizeItem = ItemStackAPI.setLore(inv, 14, prizeItem, lore);
				prizeItem = ItemStackAPI.addEnchants(inv, 14, prizeItem, enchants);
				ItemStackAPI.addFlags(inv, 14, prizeItem, flags);
			}else {
				ItemStack prizeItem = ItemStackAPI.createItem(this.inv, "BARRIER", 0, amount, 14);
				
				prizeItem = ItemStackAPI.setName(inv, 14, prizeItem, name);
				prizeItem = ItemStackAPI.setLore(inv, 14, prizeItem, lore);
				prizeItem = ItemStackAPI.addEnchants(inv, 14, prizeItem, enchants);
				ItemStackAPI.addFlags(inv, 14, prizeItem, flags);
			}
		}
		
		List<ItemStack> fillers = new ArrayList<>();
		
		// version() is called once per comparison; any version outside 1.8 to 1.16, or null,
		// leaves fillers empty while the prize item stays.
		if ("v1_13".equalsIgnoreCase(version()) || "v1_14".equalsIgnoreCase(version()) || "v1_15".equalsIgnoreCase(version()) || "v1_16".equalsIgnoreCase(version())) {
			if (this.crate.getString("general.type").equalsIgnoreCase("roulette")) {
				// A completed screen shows one uniform pane on every filler position.
				if (this.completed) {
					// Positions 1 to 12 and 16 to 27 get panes, leaving 13, 14 and 15 for the
					// torches and the prize.
					fillers.add(ItemStackAPI.createItem(this.inv, "LIME_STAINED_GLASS_PANE", 0, 1, 1));
					fillers.add(ItemStackAPI.createItem(this.inv, "LIME_STAINED_GLASS_PANE", 0, 1, 2));
					fillers.add(ItemStackAPI.createItem(this.inv, "LIME_STAINED_GLASS_PANE", 0, 1, 3));
					fillers.add(ItemStackAPI.createItem(this.inv, "LIME_STAINED_GLASS_PANE", 0, 1, 4));
					fillers.add(ItemStackAPI.createItem(this.inv, "LIME_STAINED_GLASS_PANE", 0, 1, 5));
					fillers.add(ItemStackAPI.createItem(this.inv, "LIME_STAINED_GLASS_PANE", 0, 1, 6));
					fillers.add(ItemStackAPI.createItem(this.inv, "LIME_STAINED_GLASS_PANE", 0, 1, 7));
					fillers.add(ItemStackAPI.createItem(this.inv, "LIME_STAINED_GLASS_PANE", 0, 1, 8));
					
					fillers.add(ItemStackAPI.createItem(this.inv, "LIME_STAINED_GLASS_PANE", 0, 1, 9));
					fillers.add(ItemStackAPI.createItem(this.inv, "LIME_STAINED_GLASS_PANE", 0, 1, 10));
					fillers.add(ItemStackAPI.createItem(this.inv, "LIME_STAINED_GLASS_PANE", 0, 1, 11));
					fillers.add(ItemStackAPI.createItem(this.inv, "LIME_STAINED_GLASS_PANE", 0, 1, 12));
					
					fillers.add(ItemStackAPI.createItem(this.inv, "LIME_STAINED_GLASS_PANE", 0, 1, 16));
					fillers.add(ItemStackAPI.createItem(this.inv, "LIME_STAINED_GLASS_PANE", 0, 1, 17));
					fillers.add(ItemStackAPI.createItem(this.inv, "LIME_STAINED_GLASS_PANE", 0, 1, 18));
					fillers.add(ItemStackAPI.createItem(this.inv, "LIME_STAINED_GLASS_PANE", 0, 1, 19));
					fillers.add(ItemStackAPI.createItem(this.inv, "LIME_STAINED_GLASS_PANE", 0, 1, 20));
					fillers.add(ItemStackAPI.createItem(this.inv, "LIME_STAINED_GLASS_PANE", 0, 1, 21));
					fillers.add(ItemStackAPI.createItem(this.inv, "LIME_STAINED_GLASS_PANE", 0, 1, 22));
					fillers.add(ItemStackAPI.createItem(this.inv, "LIME_STAINED_GLASS_PANE", 0, 1, 23));
					fillers.add(ItemStackAPI.createItem(this.inv, "LIME_STAINED_GLASS_PANE", 0, 1, 24));
					fillers.add(ItemStackAPI.createItem(this.inv, "LIME_STAINED_GLASS_PANE", 0, 1, 25));
					fillers.add(ItemStackAPI.createItem(this.inv, "LIME_STAINED_GLASS_PANE", 0, 1, 26));
					fillers.add(ItemStackAPI.createItem(this.inv, "LIME_STAINED_GLASS_PANE", 0, 1, 27));
				}else {
					// Each pane draws its own data value from pane, so neighbouring panes differ
					// and change on every rebuild.
					fillers.add(ItemStackAPI.createItem(this.inv, "LEGACY_STAINED_GLASS_PANE", pane.getRandom(), 1, 1));
					fillers.add(ItemStackAPI.createItem(this.inv, "LEGACY_STAINED_GLASS_PANE", pane.getRandom(), 1, 2));
					fillers.add(ItemStackAPI.createItem(this.inv, "LEGACY_STAINED_GLASS_PANE", pane.getRandom(), 1, 3));
					fillers.add(ItemStackAPI.createItem(this.inv, "LEGACY_STAINED_GLASS_PANE", pane.getRandom(), 1, 4));
					fillers.add(ItemStackAPI.createItem(this.inv, "LEGACY_STAINED_GLASS_PANE", pane.getRandom(), 1, 5));
					fillers.add(ItemStackAPI.createItem(this.inv, "LEGACY_STAINED_GLASS_PANE", pane.getRandom(), 1, 6));
					fillers.add(ItemStackAPI.createItem(this.inv, "LEGACY_STAINED_GLASS_PANE", pane.getRandom(), 1, 7));
					fillers.add(ItemStackAPI.createItem(this.inv, "LEGACY_STAINED_GLASS_PANE", pane.getRandom(), 1, 8));
					
					fillers.add(ItemStackAPI.createItem(this.inv, "LEGACY_STAINED_GLASS_PANE", pane.getRandom(), 1, 9));
					fillers.add(ItemStackAPI.createItem(this.inv, "LEGACY_STAINED_GLASS_PANE", pane.getRandom(), 1, 10));
					fillers.add(ItemStackAPI.createItem(this.inv, "LEGACY_STAINED_GLASS_PANE", pane.getRandom(), 1, 11));
					fillers.add(ItemStackAPI.createItem(this.inv, "LEGACY_STAINED_GLASS_PANE", pane.getRandom(), 1, 12));
					
					fillers.add(ItemStackAPI.createItem(this.inv, "LEGACY_STAINED_GLASS_PANE", pane.getRandom(), 1, 16));
					fillers.add(ItemStackAPI.createItem(this.inv, "LEGACY_STAINED_GLASS_PANE", pane.getRandom(), 1, 17));
					fillers.add(ItemStackAPI.createItem(this.inv, "LEGACY_STAINED_GLASS_PANE", pane.getRandom(), 1, 18));
					fillers.add(ItemStackAPI.createItem(this.inv, "LEGACY_STAINED_GLASS_PANE", pane.getRandom(), 1, 19));
					fillers.add(ItemStackAPI.createItem(this.inv, "LEGACY_STAINED_GLASS_PANE", pane.getRandom(), 1, 20));
					fillers.add(ItemStackAPI.createItem(this.inv, "LEGACY_STAINED_GLASS_PANE", pane.getRandom(), 1, 21));
					fillers.add(ItemStackAPI.createItem(this.inv, "LEGACY_STAINED_GLASS_PANE", pane.getRandom(), 1, 22));
					fillers.add(ItemStackAPI.createItem(this.inv, "LEGACY_STAINED_GLASS_PANE", pane.getRandom(), 1, 23));
					fillers.add(ItemStackAPI.createItem(this.inv, "LEGACY_STAINED_GLASS_PANE", pane.getRandom(), 1, 24));
					fillers.add(ItemStackAPI.createItem(this.inv, "LEGACY_STAINED_GLASS_PANE", pane.getRandom(), 1, 25));
					fillers.add(ItemStackAPI.createItem(this.inv, "LEGACY_STAINED_GLASS_PANE", pane.getRandom(), 1, 26));
					fillers.add(ItemStackAPI.createItem(this.inv, "LEGACY_STAINED_GLASS_PANE", pane.getRandom(), 1, 27));
				}
				
				// The two torches flank the prize at 14 in both the completed and the uncompleted
				// state.
				fillers.add(ItemStackAPI.createItem(this.inv, "REDSTONE_TORCH", 0, 1, 13));
				fillers.add(ItemStackAPI.createItem(this.inv, "REDSTONE_TORCH", 0, 1, 15));
			}
		}else if ("v1_8".equalsIgnoreCase(version()) || "v1_9".equalsIgnoreCase(version()) || "v1_10".equalsIgnoreCase(version()) || "v1_11".equalsIgnoreCase(version()) || "v1_12".equalsIgnoreCase(version())) {
			if (this.crate.getString("general.type").equalsIgnoreCase("roulette")) {
				if (this.completed) {
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", 5, 1, 1));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", 5, 1, 2));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", 5, 1, 3));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", 5, 1, 4));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", 5, 1, 5));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", 5, 1, 6));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", 5, 1, 7));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", 5, 1, 8));
					
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", 5, 1, 9));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", 5, 1, 10));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", 5, 1, 11));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", 5, 1, 12));
					
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", 5, 1, 16));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", 5, 1, 17));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", 5, 1, 18));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", 5, 1, 19));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", 5, 1, 20));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", 5, 1, 21));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", 5, 1, 22));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", 5, 1, 23));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", 5, 1, 24));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", 5, 1, 25));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", 5, 1, 26));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", 5, 1, 27));
				}else {
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", pane.getRandom(), 1, 1));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", pane.getRandom(), 1, 2));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", pane.getRandom(), 1, 3));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", pane.getRandom(), 1, 4));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", pane.getRandom(), 1, 5));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", pane.getRandom(), 1, 6));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", pane.getRandom(), 1, 7));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", pane.getRandom(), 1, 8));
					
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", pane.getRandom(), 1, 9));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", pane.getRandom(), 1, 10));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", pane.getRandom(), 1, 11));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", pane.getRandom(), 1, 12));
					
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", pane.getRandom(), 1, 16));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", pane.getRandom(), 1, 17));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", pane.getRandom(), 1, 18));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", pane.getRandom(), 1, 19));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", pane.getRandom(), 1, 20));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", pane.getRandom(), 1, 21));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", pane.getRandom(), 1, 22));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", pane.getRandom(), 1, 23));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", pane.getRandom(), 1, 24));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", pane.getRandom(), 1, 25));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", pane.getRandom(), 1, 26));
					fillers.add(ItemStackAPI.createItem(this.inv, "STAINED_GLASS_PANE", pane.getRandom(), 1, 27));
				}
				
				// The torch material has a different name in these versions, REDSTONE_TORCH_ON
				// rather than REDSTONE_TORCH.
				fillers.add(ItemStackAPI.createItem(this.inv, "REDSTONE_TORCH_ON", 0, 1, 13));
				fillers.add(ItemStackAPI.createItem(this.inv, "REDSTONE_TORCH_ON", 0, 1, 15));
			}
		}
		
		for (ItemStack filler : fillers) {
			// Gives each filler the display name &f; first() returns the zero-based index of the
			// first equal stack, and +1 turns it into the 1-to-27 position numbering used above.
			ItemStackAPI.setName(this.inv, this.inv.first(filler) + 1, filler, "&f");
		}
		
		// Writes the current contents back into the inventory once every item helper has run.
		this.inv.setContents(this.inv.getContents());
	}
	
	public void openInventory(HumanEntity player) {
		// Only roulette crates have a screen to show; any other type gets an error message
		// instead.
		if (this.crate.getString("general.type").equalsIgnoreCase("roulette")) {
			player.openInventory(this.inv);
		}else {
			player.sendMessage(Utils.chat("&cThere's no valid crate type specified. Contact the developers to get this fixed."));
		}
	}
	
	@EventHandler
	public void onInventoryClick(InventoryClickEvent event) {
		// getInventory() is the top inventory of the view, so while this screen is open every
		// click is cancelled, including clicks in the player's own inventory, and no item can be
		// taken or placed.
		if (event.getInventory().getHolder() instanceof CrateKeyClicked) {
			event.setCancelled(true);
		}
	}
}

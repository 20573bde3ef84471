/*
 * Builds a read-only 54-slot chest that previews one crate's prizes from its YAML config, and
 * blocks every click in it except the close button. setCrate loads the config, creates the
 * inventory with this object as holder, then initializeItems fills it: prizes in a 4x7 interior
 * grid, a glass-pane border picked by server version, and a barrier at position 50. The click
 * listener spots previews by holder type, so setCrate must run before getInventory or
 * openInventory, which otherwise see a null inv.
 */
package com.dalmerix.auracrates.guis;

import com.dalmerix.auracrates.AuraCratesPlugin;
import com.dalmerix.auraseries.utils.ItemStackAPI;
import com.dalmerix.auraseries.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class CratePreview implements InventoryHolder, Listener {

	private AuraCratesPlugin plugin;

	/**
	 * Set by setCrate; initializeItems reads the title, prizes, names, lore, enchants and flags
	 * from it under the general section.
	 */
	private FileConfiguration crate;

	/**
	 * Null until setCrate runs; getInventory and openInventory both hand out this same instance.
	 */
	public Inventory inv;

	/**
	 * Takes the fourth dot-separated segment of the server class's package and keeps its first two
	 * underscore parts, e.g. "org.bukkit.craftbukkit.v1_16_R3" gives "v1_16_R3", then "v1_16".
	 */
	public String version() {
		String version = null;
		try {
			version = this.plugin.getServer().getClass().getPackage().getName().split("\\.")[3];
			version = version.split("_")[0] + "_" + version.split("_")[1];
			return version;
		} catch (ArrayIndexOutOfBoundsException whatVersionAreYouUsingException) {
			return null;
		}
	}

	public CratePreview(AuraCratesPlugin plugin) {
		this.plugin = plugin;
	}

	/**
	 * The config must load before the title is read from it, and the inventory must exist before
	 * initializeItems writes into it.
	 */
	public final void setCrate(String crate) {
		this.crate = plugin.getCrate(crate + ".yml");
		inv = Bukkit.getServer().createInventory(this, 54, Utils.chat(this.crate.getString("general.name")));

		initializeItems();

	}

	@Override
	public Inventory getInventory() {
		return inv;
	}

	public void initializeItems() {
		// Positions passed to ItemStackAPI are one-based here, as the +1 on inv.first and the
		// click check show; 11 is the second cell of the second row.
		int slot = 11;
		// Main Custom Items Set Up
		for (String item : this.crate.getConfigurationSection("general.prizes").getKeys(false)) {
			ItemStack prize = null;
			// A prize with an item.skull value is built as a skull; otherwise item.material
			// (upper-cased) and item.data are used.
			if (this.crate.getString("general.prizes." + item + ".item.skull") == null) {
				// Amount falls back to 1 when zero, missing (getInt gives 0) or negative: -3
				// becomes 1, 5 stays 5.
				prize = ItemStackAPI.createItem(inv,
						this.crate.getString("general.prizes." + item + ".item.material").toUpperCase(),
						this.crate.getInt("general.prizes." + item + ".item.data"),
						(this.crate.getInt("general.prizes." + item + ".item.amount") != 0
								? (this.crate.getInt("general.prizes." + item + ".item.amount") >= 1
										? this.crate.getInt("general.prizes." + item + ".item.amount")
										: 1)
								: 1),
						slot);

			} else {
				prize = ItemStackAPI.createSkullItem(inv,
						this.crate.getString("general.prizes." + item + ".item.skull"),
						(this.crate.getInt("general.prizes." + item + ".item.amount") != 0
								? (this.crate.getInt("general.prizes." + item + ".item.amount") >= 1
										? this.crate.getInt("general.prizes." + item + ".item.amount")
										: 1)
								: 1),
						slot);
			}
			prize = ItemStackAPI.setName(inv, slot,
					prize, this.crate.getString("general.prizes." + item + ".name"));
			List<String> lore = new ArrayList<String>();
			// Each {chance} in a lore line becomes the prize's chance as a double, e.g. 12.5 gives
			// "12.5"; a missing chance prints "0.0".
			for (String l : this.crate.getStringList("general.prizes." + item + ".lore")) {
				lore.add(l.replace("{chance}",
						String.valueOf(this.crate.getDouble("general.prizes." + item + ".chance"))));
			}
			prize = ItemStackAPI.setLore(inv, slot, prize, lore);

			prize = ItemStackAPI.addEnchants(inv, slot, prize,
					this.crate.getStringList("general.prizes." + item + ".item.enchants"));

			prize = ItemStackAPI.addFlags(inv, slot, prize,
					this.crate.getStringList("general.prizes." + item + ".item.flags"));

			// Steps through positions 11-17, 20-26, 29-35 and 38-44: reaching 18, 27 or 36 jumps
			// two ahead past the right and left border cells, so the grid holds 28 prizes.
			slot++;
			if (slot == 18 || slot == 27 || slot == 36) {
				slot += 2;
			}
			// Once position 44 is used the value becomes -1.
			if (slot >= 45)
				slot = -1;
		}

		// Border filler panes
		List<ItemStack> fillerGlass = new ArrayList<ItemStack>();

		// Newer servers use the flattened CYAN_STAINED_GLASS_PANE material; the listed positions
		// are row 1, both edges of rows 2-5, and row 6 except 50, where the close button sits.
		if ("v1_13".equalsIgnoreCase(version()) || "v1_14".equalsIgnoreCase(version())
				|| "v1_15".equalsIgnoreCase(version()) || "v1_16".equalsIgnoreCase(version())) {
			// All borders listed
			fillerGlass.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 1));
			fillerGlass.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 2));
			fillerGlass.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 3));
			fillerGlass.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 4));
			fillerGlass.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 5));
			fillerGlass.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 6));
			fillerGlass.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 7));
			fillerGlass.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 8));
			fillerGlass.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 9));
			fillerGlass.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 10));
			fillerGlass.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 18));
			fillerGlass.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 19));
			fillerGlass.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 27));
			fillerGlass.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 28));
			fillerGlass.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 36));
			fillerGlass.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 37));
			fillerGlass.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 45));
			fillerGlass.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 46));
			fillerGlass.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 47));
			fillerGlass.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 48));
			fillerGlass.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 49));
			fillerGlass.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 51));
			fillerGlass.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 52));
			fillerGlass.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 53));
			fillerGlass.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 54));
		} else if ("v1_8".equalsIgnoreCase(version()) || "v1_9".equalsIgnoreCase(version())
				|| "v1_10".equalsIgnoreCase(version()) || "v1_11".equalsIgnoreCase(version())
				|| "v1_12".equalsIgnoreCase(version())) {
			// All borders listed
			fillerGlass.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 1));
			// Older servers use STAINED_GLASS_PANE with data value 9, at the same positions as the
			// branch above.
			fillerGlass.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 2));
			fillerGlass.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 3));
			fillerGlass.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 4));
			fillerGlass.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 5));
			fillerGlass.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 6));
			fillerGlass.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 7));
			fillerGlass.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 8));
			fillerGlass.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 9));
			fillerGlass.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 10));
			fillerGlass.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 18));
			fillerGlass.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 19));
			fillerGlass.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 27));
			fillerGlass.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 28));
			fillerGlass.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 36));
			fillerGlass.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 37));
			fillerGlass.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 45));
			fillerGlass.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 46));
			fillerGlass.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 47));
			fillerGlass.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 48));
			fillerGlass.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 49));
			fillerGlass.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 51));
			fillerGlass.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 52));
			fillerGlass.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 53));
			fillerGlass.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 54));
		}

		// Add Close Item
		ItemStack close = ItemStackAPI.createItem(inv, "BARRIER", 0, 1, 50);
		// Position 50 is the middle of the bottom row and must match the raw-slot check in
		// onInventoryClick.
		close = ItemStackAPI.setName(inv, 50, close, "&c&lClose");
		ItemStackAPI.setLore(inv, 50, close, Arrays.asList(""));
		for (ItemStack glass : fillerGlass) {
			// inv.first gives the zero-based slot of a matching stack, so +1 converts it to the
			// one-based position the helper expects before naming the pane "&f".
			ItemStackAPI.setName(inv, inv.first(glass) + 1, glass, "&f");
		}
		inv.setContents(inv.getContents());
	}

	public void openInventory(HumanEntity p) {
		p.openInventory(inv);
	}

	@EventHandler
	public void onInventoryClick(InventoryClickEvent e) {
		// Works for any preview, not only this instance, since it checks the holder type; other
		// inventories pass through untouched.
		if (e.getInventory().getHolder() instanceof CratePreview == false)
			return;
		// Cancelling every click keeps prizes and panes from being taken or moved; in Bukkit
		// getInventory is the top inventory, so clicks in the player's own inventory are cancelled
		// too while a preview is open.
		e.setCancelled(true);
		// Raw slot 49 is the barrier at one-based position 50; raw slots below 54 are always in
		// the preview, not the player's inventory.
		if (e.getRawSlot() + 1 == 50) {
			e.getWhoClicked().closeInventory();
		}
	}

}

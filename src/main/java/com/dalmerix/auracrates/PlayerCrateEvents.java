/*
 * Handles crate keys and crate blocks through two Bukkit event handlers. keyDupeFix cancels
 * creative clicks and clone-stack actions that involve an item matching any crate's physical key.
 * crateClicked finds the crate stored at the clicked block. A right-click spends a physical or
 * virtual key, opens a rolling GUI that a timer task refreshes until a random rotation count is
 * reached, then gives prizes. A left-click opens a preview. The shared cooldown map blocks a
 * player from starting a new roll from the moment a roll starts until a configured delay after its
 * prizes are given.
 */
package com.dalmerix.auracrates;

import com.dalmerix.auracrates.guis.CrateKeyClicked;
import com.dalmerix.auracrates.guis.CratePreview;
import com.dalmerix.auraseries.utils.NBTEditor;
import com.dalmerix.auraseries.utils.Utils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class PlayerCrateEvents implements Listener {
	
	private AuraCratesPlugin plugin;
	/**
	 * Only whether a player is present as a key is checked. It is filled when a roll starts and
	 * emptied by a delayed task after prizes.
	 */
	private Map<Player, String> cooldown;
	
	public PlayerCrateEvents(AuraCratesPlugin plugin) {
		cooldown = new ConcurrentHashMap<>();
		this.plugin = plugin;
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void keyDupeFix(InventoryClickEvent e) {
		if(this.plugin.getConfig().getBoolean("general.keys.physical.prevent-creative-dupe")) {
			// Only creative clicks or CLONE_STACK actions go on, so ordinary clicks return before
			// the crates folder is read.
			if(!e.getClick().name().equals("CREATIVE") && !e.getAction().name().equals("CLONE_STACK"))
				return;
			
			// Each crate file is tested against both the cursor item and the clicked slot item,
			// and a match with either one cancels the click.
			for(File crateFile : new File(this.plugin.getDataFolder() + "/crates").listFiles()) {
				boolean key = false;
				if(e.getCursor() != null && !e.getCursor().getType().name().equals("AIR")) {
					// An item counts as a key when its material name equals the configured
					// material in upper case and its display name equals the crate's key name,
					// with {name} replaced by the crate name, after passing through Utils.chat.
					if(e.getCursor().getType().name().contentEquals(this.plugin.getConfig().getString("general.keys.physical.material").toUpperCase()) && e.getCursor().getItemMeta().getDisplayName().contentEquals(Utils.chat(this.plugin.getCrate(crateFile.getName()).getString("general.key.name").replace("{name}", this.plugin.getCrate(crateFile.getName()).getString("general.name"))))) {
						key = true;
					}
					// At restriction level 2 or higher, the item's NBT item/crate tag must also
					// equal the file name without ".yml". For example, vote.yml needs the tag
					// "vote", and a key matched only by name no longer counts.
					if(key && this.plugin.getConfig().getInt("general.keys.physical.restriction-level") >= 2) {
						String keyCrate = NBTEditor.getString(e.getCursor(), crateFile.getName(), "item", "crate");
						if(crateFile.getName().replace(".yml", "").equals(keyCrate)) {
							key = true;
						} else {
							key = false;
						}
					}
				}
				if(key) {
					e.setCancelled(true);
				}
				
				// The flag is reset here so the clicked slot item is judged on its own, not on the
				// cursor's result.
				key = false;
				if(e.getCurrentItem() != null && !e.getCurrentItem().getType().name().equals("AIR")) {
					if(e.getCurrentItem().getType().name().contentEquals(this.plugin.getConfig().getString("general.keys.physical.material").toUpperCase()) && e.getCurrentItem().getItemMeta().getDisplayName().contentEquals(Utils.chat(this.plugin.getCrate(crateFile.getName()).getString("general.key.name").replace("{name}", this.plugin.getCrate(crateFile.getName()).getString("general.name"))))) {
						key = true;
					}
					if(key && this.plugin.getConfig().getInt("general.keys.physical.restriction-level") >= 2) {
						String keyCrate = NBTEditor.getString(e.getCurrentItem(), crateFile.getName(), "item", "crate");
						if(crateFile.getName().replace(".yml", "").equals(keyCrate)) {
							key = true;
						} else {
							key = false;
						}
					}
				}
				if(key) {
					e.setCancelled(true);
				}
			}
		}
	}
	
	@EventHandler
	public void crateClicked(PlayerInteractEvent e) {
		// Interactions that do not target a block have no clicked block, so there is nothing to
		// compare against crate locations.
		if(e.getClickedBlock() == null)
			return;
		
		for(String crate : this.plugin.getDatabase().getStringList("crates")) {
			// Each database entry is "crate;world,x,y,z", and the block coordinates are compared
			// against the clicked block. Entries of a crate whose file is gone are skipped.
			String[] crateSegments = crate.split(";");
			if(this.plugin.getCrate(crateSegments[0] + ".yml") == null)
				continue;
			String[] locSegments = crateSegments[1].split(",");
			Location crateLoc = e.getClickedBlock().getLocation();
			// The world name is compared ignoring case, and x, y and z are compared as whole block
			// coordinates.
			if(crateLoc.getWorld().getName().equalsIgnoreCase(locSegments[0]) && crateLoc.getBlockX() == Integer.valueOf(locSegments[1]) && crateLoc.getBlockY() == Integer.valueOf(locSegments[2]) && crateLoc.getBlockZ() == Integer.valueOf(locSegments[3])) {
				// The event is cancelled for any action on a crate block, so the block's normal
				// interaction does not happen.
				e.setCancelled(true);
				if(e.getAction().name().equals("RIGHT_CLICK_BLOCK")) {
					// An entry here means a roll is running or its cooldown has not yet expired.
					if(this.cooldown.get(e.getPlayer()) != null) {
						e.getPlayer().sendMessage(Utils.chat(this.plugin.getLang().getString("general.prefix") + this.plugin.getLang().getString("general.cooldown-msg")));
						return;
					}
					boolean physKey = false;
					ItemStack handItem = e.getItem();
					// The same material, name and NBT rules as keyDupeFix are applied to the item
					// in hand, but only when physical keys are enabled.
					if(handItem != null && !handItem.getType().name().equals("AIR") && this.plugin.getConfig().getBoolean("general.keys.physical.enabled")) {
						if(handItem.getType().name().contentEquals(this.plugin.getConfig().getString("general.keys.physical.material").toUpperCase()) && handItem.getItemMeta().getDisplayName().contentEquals(Utils.chat(this.plugin.getCrate(crateSegments[0] + ".yml").getString("general.key.name").replace("{name}", this.plugin.getCrate(crateSegments[0] + ".yml").getString("general.name"))))) {
							physKey = true;
						}
						if(physKey && this.plugin.getConfig().getInt("general.keys.physical.restriction-level") >= 2) {
							String keyCrate = NBTEditor.getString(handItem, crateSegments[0] + ".yml", "item", "crate");
							if(crateSegments[0].equals(keyCrate)) {
								physKey = true;
							} else {
								physKey = false;
							}
						}
					}
					
					boolean virtKey = false;
					// Virtual keys are read only when no physical key matched, so a valid held key
					// is always spent first.
					if(!physKey) {
						if(this.plugin.getConfig().getBoolean("general.keys.virtual.enabled")) {
							int virtKeys = 0;
							// Virtual key counts are stored at virtual-keys.<crate>.<id>, where
							// the id is the UUID in online mode and the player name otherwise. A
							// missing entry reads as 0.
							if(this.plugin.isOnlineMode()) {
								virtKeys = this.plugin.getDatabase().getInt("virtual-keys." + crateSegments[0] + "." + e.getPlayer().getUniqueId());
							} else {
								virtKeys = this.plugin.getDatabase().getInt("virtual-keys." + crateSegments[0] + "." + e.getPlayer().getName());
							}
							if(virtKeys > 0) {
								virtKey = true;
							}
						}
					}
					if(!physKey && !virtKey) {
						e.getPlayer().sendMessage(Utils.chat(this.plugin.getLang().getString("general.prefix") + this.plugin.getLang().getString("general.denied-key").replace("{name}", this.plugin.getCrate(crateSegments[0] + ".yml").getString("general.name")).replace("{key-name}", this.plugin.getCrate(crateSegments[0] + ".yml").getString("general.key.name").replace("{name}", this.plugin.getCrate(crateSegments[0] + ".yml").getString("general.name")))));
						return;
					}

					// The result is min plus a random share of the range, rounded. For example,
					// min 10, max 20 and a random value of 0.37 give 13.7, which rounds to 14
					// rotations.
					final int rotCount = (int) Math.round((Math.random() * (this.plugin.getCrate(crateSegments[0] + ".yml").getInt("general.rotation-count.max") - this.plugin.getCrate(crateSegments[0] + ".yml").getInt("general.rotation-count.min"))) + this.plugin.getCrate(crateSegments[0] + ".yml").getInt("general.rotation-count.min"));
					if(physKey) {
						// One key is taken from the held stack. An emptied stack is removed,
						// otherwise the reduced stack is written back to the slot that first()
						// finds.
						handItem.setAmount(handItem.getAmount() - 1);
						if(handItem.getAmount() < 1) {
							e.getPlayer().getInventory().remove(handItem);
						} else {
							e.getPlayer().getInventory().setItem(e.getPlayer().getInventory().first(handItem), handItem);
						}
					} else if(virtKey) {
						if(this.plugin.isOnlineMode()) {
							this.plugin.getDatabase().set("virtual-keys." + crateSegments[0] + "." + e.getPlayer().getUniqueId(), this.plugin.getDatabase().getInt("virtual-keys." + crateSegments[0] + "." + e.getPlayer().getUniqueId()) - 1);
						} else {
							this.plugin.getDatabase().set("virtual-keys." + crateSegments[0] + "." + e.getPlayer().getName(), this.plugin.getDatabase().getInt("virtual-keys." + crateSegments[0] + "." + e.getPlayer().getName()) - 1);
						}
						// The decremented count is saved before the file is reloaded, so the
						// reload does not bring back the old count.
						this.plugin.saveDatabase();
						this.plugin.updateFile(null, "database.yml", "database.yml", "virtual-keys");
						this.plugin.reloadDatabase();
					} else {
						return;
					}
					
					// The cooldown entry is set before the GUI opens, so a second right-click
					// during the roll is refused.
					this.cooldown.put(e.getPlayer(), crateSegments[0]);
					final CrateKeyClicked gui = new CrateKeyClicked(this.plugin);
					gui.setCrate(crateSegments[0]);
					gui.setComplete(false);
					if(e.getPlayer().getOpenInventory() != null) {
						e.getPlayer().getOpenInventory().close();
					}
					gui.openInventory(e.getPlayer());

					// The task runs at once and then every rotation delay in ticks. i starts at 1,
					// so with rotCount 3 the first two runs refresh the GUI and the third
					// completes it. With rotCount 1 the first run completes.
					new BukkitRunnable() {
						
						private int i = 1;
						
						public void run() {
							if(i == rotCount) {
								gui.setComplete(true);
								// The GUI is only refreshed while this gui is still the player's
								// top inventory. Closing it early does not stop the roll or the
								// prizes.
								if(e.getPlayer().getOpenInventory() != null && e.getPlayer().getOpenInventory().getTopInventory().getHolder() == gui) {
									e.getPlayer().getOpenInventory().getTopInventory().setContents(gui.getInventory().getContents());
									// The finished GUI closes 80 ticks later, but only if the
									// player is still viewing it.
									new BukkitRunnable() {
										
										public void run() {
											if(e.getPlayer().getOpenInventory() != null && e.getPlayer().getOpenInventory().getTopInventory().getHolder() == gui) {
												e.getPlayer().getOpenInventory().close();
											}
										}
									}.runTaskLater(plugin, 80l);
								}
								gui.givePrizes(e.getPlayer());
								
								// The cooldown delay is counted from when prizes are given, not
								// from when the roll starts.
								new BukkitRunnable() {
									
									public void run() {
										cooldown.remove(e.getPlayer());
									}
								}.runTaskLater(plugin, plugin.getConfig().getLong("general.crates.cooldown"));
								// Cancelling the timer ends the roll, so prizes are given once per
								// spent key.
								cancel();
							} else {
								i++;
								gui.setComplete(false);
								if(e.getPlayer().getOpenInventory() != null && e.getPlayer().getOpenInventory().getTopInventory().getHolder() == gui) {
									e.getPlayer().getOpenInventory().getTopInventory().setContents(gui.getInventory().getContents());
								}
							}
						}
					}.runTaskTimer(plugin, 0l, this.plugin.getCrate(crateSegments[0] + ".yml").getLong("general.rotation-count.delay"));
				} else if(e.getAction().name().equals("LEFT_CLICK_BLOCK")) {
					// The preview opens without any key or cooldown check.
					CratePreview guiPreview = new CratePreview(this.plugin);
					guiPreview.setCrate(crateSegments[0]);
					guiPreview.openInventory(e.getPlayer());
				}
			}
		}
	}
}

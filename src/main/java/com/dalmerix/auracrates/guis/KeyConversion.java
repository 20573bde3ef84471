/*
 * A 27-slot chest menu that converts between physical crate keys and a per-player count of virtual
 * keys kept in the plugin's database. setCrate must run before setPlayer, which reads the player's
 * count into the title and builds the contents through initializeItems; openInventory then shows
 * the result. The click listener recovers the crate from an NBT tag on the key icon in index 15.
 * One tick later it checks index 11 for a deposited physical key and adds its amount to the count,
 * while clicking the icon withdraws one virtual key as an item. The fields are shared by every
 * view this listener handles, and each click overwrites them.
 */
package com.dalmerix.auracrates.guis;

import com.dalmerix.auracrates.AuraCratesPlugin;
import com.dalmerix.auraseries.utils.ItemStackAPI;
import com.dalmerix.auraseries.utils.NBTEditor;
import com.dalmerix.auraseries.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class KeyConversion implements InventoryHolder, Listener {
	
	/**
	 * Plugin access for the crate configs, the main config and the key database.
	 */
	private AuraCratesPlugin plugin;
	/**
	 * Crate YAML config; loaded in setCrate and reloaded from the icon's tag on each click.
	 */
	private FileConfiguration crate;
    private String crateName;
    /**
     * Menu built by setPlayer; replaced on every setPlayer call, so the last player set owns it.
     */
    public Inventory inv;

    /**
     * Takes the fourth dot-separated segment of the server implementation package, for example
     * "v1_16_R3" from "org.bukkit.craftbukkit.v1_16_R3", and keeps its first two underscore parts,
     * giving "v1_16". It returns null when the package has fewer than four segments or the segment
     * has no underscore.
     */
    public String version() {
		String version = null;
						
		try {
		    version = plugin.getServer().getClass().getPackage().getName().split("\\.")[3];
		    version = version.split("_")[0] + "_" + version.split("_")[1];
			return version;
		} catch (ArrayIndexOutOfBoundsException whatVersionAreYouUsingException) {
			return null;
		}
    	
    }
    
    public KeyConversion(AuraCratesPlugin plugin) {
    	this.plugin = plugin;
    }
	
	/**
	 * The name is given without ".yml", which is appended for the lookup; crateName keeps the bare
	 * name that later builds database paths.
	 */
	public final void setCrate(String name) {
		crate = plugin.getCrate(name + ".yml");
		crateName = name;
	}
	
	/**
	 * Builds a new menu for the player whose count appears in the title.
	 */
	@SuppressWarnings("deprecation")
	public void setPlayer(Player p) {

        int keys = 0;
		
        // Counts sit under "virtual-keys.<crate>.<id>": the id is the UUID in online mode and the
        // player name otherwise. A missing entry reads as 0.
        if (plugin.isOnlineMode()) {
			keys = plugin.getDatabase().getInt("virtual-keys." + crateName + "." + p.getUniqueId());
        }
		else {
			keys = plugin.getDatabase().getInt("virtual-keys." + crateName + "." + p.getName());
		}
        
        // This object is the holder, which is how onInventoryClick recognises its menus.
        inv = Bukkit.createInventory(this, 27, Utils.chat(crate.getString("general.name") + "&d Converter;&5 V-Keys:&3 " + keys));
        initializeItems();
        
	}

	@Override
	public Inventory getInventory() {
		return inv;
	}
	
    /**
     * ItemStackAPI positions here are one-based: the barrier at 23 matches index 22, and the icon
     * created at 16 is later written to index 15. The fillers cover 1 to 27 but skip 12, 16 and
     * 23, which are the deposit slot, the key icon and the close button.
     */
    public void initializeItems() {
    	
    	List <ItemStack> fillers = new ArrayList <ItemStack> ();
    	
    	// Servers from 1.13 up use the flattened pane name, while 1.8 to 1.12 use the generic pane
    	// with data value 9. Any other version string, or null, leaves the fillers out.
    	if ("v1_13".equalsIgnoreCase(version()) || "v1_14".equalsIgnoreCase(version()) || "v1_15".equalsIgnoreCase(version()) || "v1_16".equalsIgnoreCase(version())) {
        	
    		fillers.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 1));
            fillers.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 2));
            fillers.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 3));
            fillers.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 4));
            fillers.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 5));
            fillers.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 6));
            fillers.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 7));
            fillers.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 8));
            fillers.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 9));
            fillers.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 10));
            fillers.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 11));
            fillers.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 13));
            fillers.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 14));
            fillers.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 15));
            fillers.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 17));
            fillers.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 18));
            fillers.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 19));
            fillers.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 20));
            fillers.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 21));
            fillers.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 22));
            fillers.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 24));
            fillers.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 25));
            fillers.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 26));
            fillers.add(ItemStackAPI.createItem(inv, "CYAN_STAINED_GLASS_PANE", 0, 1, 27));
        	
    	}
        else if ("v1_8".equalsIgnoreCase(version()) || "v1_9".equalsIgnoreCase(version()) || "v1_10".equalsIgnoreCase(version()) || "v1_11".equalsIgnoreCase(version()) || "v1_12".equalsIgnoreCase(version())) {
        	
    		fillers.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 1));
            fillers.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 2));
            fillers.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 3));
            fillers.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 4));
            fillers.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 5));
            fillers.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 6));
            fillers.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 7));
            fillers.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 8));
            fillers.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 9));
            fillers.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 10));
            fillers.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 11));
            fillers.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 13));
            fillers.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 14));
            fillers.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 15));
            fillers.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 17));
            fillers.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 18));
            fillers.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 19));
            fillers.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 20));
            fillers.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 21));
            fillers.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 22));
            fillers.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 24));
            fillers.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 25));
            fillers.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 26));
            fillers.add(ItemStackAPI.createItem(inv, "STAINED_GLASS_PANE", 9, 1, 27));
        	
    	}
    	
        ItemStack close = ItemStackAPI.createItem(inv, "BARRIER", 0, 1, 23);
        close = ItemStackAPI.setName(inv, 23, close, "&c&lClose");
        ItemStackAPI.setLore(inv, 23, close, Arrays.asList(""));

        // The icon copies the crate's key name and lore, with {name} replaced by the crate's
        // display name.
        ItemStack crateKey = ItemStackAPI.createItem(inv, plugin.getConfig().getString("general.keys.physical.material").toUpperCase(), 0, 1, 16);
        crateKey = ItemStackAPI.setName(inv, 16, crateKey, crate.getString("general.key.name").replace("{name}", crate.getString("general.name")));
        List <String> lore = new ArrayList <String> ();
        for (String l : crate.getStringList("general.key.lore")) {
        	lore.add(l.replace("{name}", crate.getString("general.name")));
        }
        crateKey = ItemStackAPI.setLore(inv, 16, crateKey, lore);
        // When glowing is enabled, a level-1 enchantment is added and its listing is hidden, so
        // the item shows the glint without visible enchant text.
        if (plugin.getConfig().getBoolean("general.keys.physical.glowing")) {
        	crateKey = ItemStackAPI.addFlag(inv, 16, crateKey, "HIDE_ENCHANTS");
        	if (crateKey.getType().name() != "BOW") {
        		ItemStackAPI.addEnchant(inv, 16, crateKey, "ARROW_INFINITE;1");
        	}
        	else {
        		ItemStackAPI.addEnchant(inv, 16, crateKey, "PROTECTION_ENVIRONMENTAL;1");
        	}
        }
        // Stores the bare crate name under the tag "crateName"; the click handler reads it back
        // from index 15 to tell which crate an open menu belongs to.
        crateKey = NBTEditor.set(crateKey, crateName, "crateName", "item", "crate");
        // Overwrites index 15 with the tagged copy, since NBTEditor.set returns the stack that
        // holds the tag.
        inv.setItem(15, crateKey);

        // inv.first gives a zero-based index, and +1 turns it into the one-based position that
        // setName expects.
        for (ItemStack filler : fillers) {
        	ItemStackAPI.setName(inv, inv.first(filler) + 1, filler, "&f");
        }
        
        inv.setContents(inv.getContents());
        
    }
    	
    public void openInventory(final HumanEntity p) {
    	p.openInventory(inv);
    }
    
    /**
     * Handles clicks only in menus held by a KeyConversion. It resets the shared crate fields from
     * the clicked menu before doing anything else.
     */
    @SuppressWarnings("deprecation")
	@EventHandler
    public void onInventoryClick(final InventoryClickEvent event) {
    	
    	if(!(event.getInventory().getHolder() instanceof KeyConversion)) return;

    	crateName = NBTEditor.getString(event.getInventory().getItem(15), "crateName", "item", "crate");
    	crate = plugin.getCrate(crateName + ".yml");
    	
        // Runs one tick later, after the click has moved any item into index 11, so the deposit is
        // read in its final state.
        new BukkitRunnable() {
    		public void run() {

            	if (event.getInventory().getItem(11) != null && event.getInventory().getItem(11).getType().name() != "AIR") {
            		ItemStack item = event.getInventory().getItem(11);
            		// A key is accepted only when its material matches the configured physical-key
            		// material and its display name, after colour translation, equals the crate's
            		// key name.
            		if (item != null && item.getType().name().contentEquals(plugin.getConfig().getString("general.keys.physical.material").toUpperCase()) && item.getItemMeta().getDisplayName().contentEquals(Utils.chat(crate.getString("general.key.name").replace("{name}", crate.getString("general.name"))))) {
            			// At restriction level 2 or higher, the key must also carry the crate name
            			// under the tag path crateName + ".yml"; the withdraw branch writes the
            			// same tag.
            			if (plugin.getConfig().getInt("general.keys.physical.restriction-level") >= 2) {
            				String keyCrate = NBTEditor.getString(item, crateName + ".yml", "item", "crate");
            				// A key without this crate's tag is another crate's key.
            				if (keyCrate == null || !keyCrate.contentEquals(crateName)) {
            					// A rejected key goes back into the clicker's inventory, and
            					// whatever addItem cannot fit is dropped at their location.
            					// Clearing index 11 afterwards keeps the key from being
            					// duplicated.
            					for (ItemStack left : event.getWhoClicked().getInventory().addItem(item).values()) event.getWhoClicked().getWorld().dropItem(event.getWhoClicked().getLocation(), left);
            					event.getInventory().clear(11);
            					return;
            				}
            			}
                		// Adds the whole stack size, so depositing 5 keys onto a count of 2 stores
                		// 7. The count is then saved, passed to updateFile and reloaded before the
                		// slot is cleared.
                		if (plugin.isOnlineMode()) {
                			plugin.getDatabase().set("virtual-keys." + crateName + "." + event.getWhoClicked().getUniqueId(), plugin.getDatabase().getInt("virtual-keys." + crateName + "." + event.getWhoClicked().getUniqueId()) + item.getAmount());
        				}
        				else {
        					plugin.getDatabase().set("virtual-keys." + crateName + "." + event.getWhoClicked().getName(), plugin.getDatabase().getInt("virtual-keys." + crateName + "." + event.getWhoClicked().getName()) + item.getAmount());
        				}
    	                plugin.saveDatabase();
    	                plugin.updateFile(null, "database.yml", "database.yml", "virtual-keys");
    	                plugin.reloadDatabase();
                        event.getInventory().clear(11);
                        
                		// Rebuilding and reopening the menu refreshes the count in the title.
                		// Saving the cursor first and restoring it afterwards keeps an item the
                		// player is holding on the cursor.
                		ItemStack cursor = event.getWhoClicked().getOpenInventory().getCursor();
                        KeyConversion.this.setPlayer((Player) event.getWhoClicked());
                        KeyConversion.this.openInventory(event.getWhoClicked());
                		event.getWhoClicked().getOpenInventory().setCursor(cursor);
                		
            		}
            		else {
            			// The click is over a tick later, so the item goes back to the player instead.
            			for (ItemStack left : event.getWhoClicked().getInventory().addItem(item).values()) event.getWhoClicked().getWorld().dropItem(event.getWhoClicked().getLocation(), left);
            			event.getInventory().clear(11);
            			return;
            		}
                    
            	}
            	else {
                	return;
            	}
            	
    		}
    	}.runTaskLater(plugin, 1);
        
        // Converts the raw slot to the same one-based scheme, so 12, 16 and 23 are indices 11, 15
        // and 22 of the menu. Raw slots above 26 belong to the player's own inventory.
        final int slot = event.getRawSlot() + 1;
        
        // The key icon: the click is cancelled so the icon stays in place, and it withdraws one
        // virtual key.
        if (slot == 16) {
        	
        	event.setCancelled(true);
        	
            int keys = 0;
    		
            if (plugin.isOnlineMode()) {
    			keys = plugin.getDatabase().getInt("virtual-keys." + crateName + "." + event.getWhoClicked().getUniqueId());
            }
    		else {
    			keys = plugin.getDatabase().getInt("virtual-keys." + crateName + "." + event.getWhoClicked().getName());
    		}
            
            // A count of zero or less withdraws nothing; otherwise it is lowered by one and stored
            // before the key item is built.
            if (keys <= 0) {
            	return;
            }
            else {
    			if (plugin.isOnlineMode()) {
    				plugin.getDatabase().set("virtual-keys." + crateName + "." + event.getWhoClicked().getUniqueId(), plugin.getDatabase().getInt("virtual-keys." + crateName + "." + event.getWhoClicked().getUniqueId()) - 1);
    			}
    			else {
    				plugin.getDatabase().set("virtual-keys." + crateName + "." + event.getWhoClicked().getName(), plugin.getDatabase().getInt("virtual-keys." + crateName + "." + event.getWhoClicked().getName()) - 1);
    			}
                plugin.saveDatabase();
                plugin.updateFile(null, "database.yml", "database.yml", "virtual-keys");
                plugin.reloadDatabase();
            	// Builds a fresh key with the icon's name, lore and glow, but here each lore line
            	// also goes through Utils.chat.
            	ItemStack item = new ItemStack(Material.getMaterial(plugin.getConfig().getString("general.keys.physical.material").toUpperCase()));
            	ItemMeta itemMeta = item.getItemMeta();
            	itemMeta.setDisplayName(Utils.chat(crate.getString("general.key.name").replace("{name}", crate.getString("general.name"))));
            	List <String> lore = new ArrayList <String> ();
            	for (String l : crate.getStringList("general.key.lore")) {
            		lore.add(Utils.chat(l.replace("{name}", crate.getString("general.name"))));
            	}
            	itemMeta.setLore(lore);
            	if (plugin.getConfig().getBoolean("general.keys.physical.glowing")) {
            		itemMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                	if (item.getType().name() != "BOW") {
                		itemMeta.addEnchant(Enchantment.ARROW_INFINITE, 1, true);
                	}
                	else {
                		itemMeta.addEnchant(Enchantment.PROTECTION_ENVIRONMENTAL, 1, true);
                	}
            	}
            	item.setItemMeta(itemMeta);
            	if (plugin.getConfig().getInt("general.keys.physical.restriction-level") >= 2) {
            		item = NBTEditor.set(item, crateName, crateName + ".yml", "item", "crate");
            	}
            	// The key goes into the clicker's inventory, and the menu is then rebuilt so the
            	// title shows the lowered count.
            	event.getWhoClicked().getInventory().addItem(item);
            	
            	ItemStack cursor = event.getWhoClicked().getOpenInventory().getCursor();
                setPlayer((Player) event.getWhoClicked());
                openInventory(event.getWhoClicked());
        		event.getWhoClicked().getOpenInventory().setCursor(cursor);
            	
            }
            
        }
        
        // The barrier closes the menu and cancels the click so the barrier is not picked up.
        if (slot == 23) {
            event.getWhoClicked().closeInventory();
            event.setCancelled(true);
        }
    	
        // Raw slot equals slot only for clicks in the menu itself, so every menu slot except the
        // deposit slot is locked, while the player's own inventory stays usable for picking up
        // keys.
        if (slot != 12 && slot != 16 && slot != 23) {
        	if (event.getRawSlot() == event.getSlot()) {
        		event.setCancelled(true);
        	}
        }
        
    }
		
}

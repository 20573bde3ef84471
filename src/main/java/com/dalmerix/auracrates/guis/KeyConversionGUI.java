/*
 * Shows a 27-slot screen for converting a crate's keys between physical items and the player's
 * virtual count, which appears in the title. The constructor builds the inventory and its items at
 * once. Each successful conversion opens a fresh instance, so the title shows the new count. Slot
 * 11 is left empty as a drop target, slot 15 shows the crate key, and slot 22 closes the screen.
 */
package com.dalmerix.auracrates.guis;

import com.dalmerix.auraapi.AuraAPI;
import com.dalmerix.auraapi.builders.ItemStackBuilder;
import com.dalmerix.auraapi.events.EventManager;
import com.dalmerix.auracrates.AuraCratesPlugin;
import com.dalmerix.auracrates.Crate;
import com.dalmerix.auracrates.events.KeyConvertEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class KeyConversionGUI implements InventoryHolder, Listener
{
	private AuraCratesPlugin plugin;
	
	private Crate crate;
	
	public Inventory inv;
	
	public KeyConversionGUI(AuraCratesPlugin plugin, Crate crate, Player player)
	{
		this.plugin = plugin;		
		this.crate = crate;
		
		if(crate == null || player == null) return;
		inv = Bukkit.createInventory(this, 27, AuraAPI.color(crate.getName()+"&d Converter;&5 V-Keys:&3 "+plugin.getManager().getKeys(player, crate)));
		initializeItems();
	}
	
	public Inventory getInventory()
	{
		return inv;
	}
	
	public void initializeItems()
	{
		String fillerMaterial = null;
		int fillerData = 0;
		
		if(AuraAPI.equalsOne(AuraAPI.getServerVersion(), "v1_13", "v1_14", "v1_15", "v1_16")) fillerMaterial = "CYAN_STAINED_GLASS_PANE";
		else if(AuraAPI.equalsOne(AuraAPI.getServerVersion(), "v1_8", "v1_9", "v1_10", "v1_11", "v1_12")) fillerMaterial = "STAINED_GLASS_PANE";
		fillerData = 9;

		// Every slot except 11 and 15; slot 22 is filled here and then overwritten by the close
		// button.
		Integer[] filler = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13, 14, 16, 17, 18, 19, 20, 21, 23, 24, 25, 26};
		for(int fill : filler)
		{
			inv.setItem(fill, new ItemStackBuilder(fillerMaterial, fillerData).setName("&f").getItem());
		}
		
		inv.setItem(22, new ItemStackBuilder("BARRIER").setName("&c&lClose").getItem());
		inv.setItem(15, crate.getKey());
	}
	
	@EventHandler
	public void onInventoryClick(InventoryClickEvent e)
	{
		if(e.getInventory().getHolder() instanceof KeyConversionGUI)
		{
			if(e.getClick().isShiftClick() || e.getAction() == InventoryAction.COLLECT_TO_CURSOR) e.setCancelled(true);
			// Clicks in the player's own inventory return here uncancelled, except shift-clicks,
			// which would push items into this screen, and double-clicks, which would collect
			// the key shown here.
			if (e.getSlot() != e.getRawSlot()) return;
			// Every click inside this screen is cancelled, so the normal inventory logic never
			// moves items here; the branches below do the conversion themselves.
			e.setCancelled(true);
			Player p = (Player)e.getWhoClicked();
			KeyConversionGUI gui = (KeyConversionGUI)e.getInventory().getHolder();
			
			// 1-based slot number
			int slot = e.getRawSlot() + 1;
			
			// Raw slot 11, the empty slot, converts the whole stack held on the cursor: for
			// example, 5 physical keys become 5 virtual keys, unless a listener cancels
			// KeyConvertEvent.
			if(slot == 12)
			{
				ItemStack item = e.getCursor();
				if(item == null) return;
				
				if(gui.crate.isKey(item))
				{
					KeyConvertEvent event = new KeyConvertEvent(gui.crate, p);
					
					EventManager.callEvent(event);
					
					if(event.isCancelled()) return;
					
					gui.crate.giveKey(p, item.getAmount(), Crate.Key.VIRTUAL);
					// Clearing the cursor removes the physical keys that were just credited, and
					// reopening refreshes the count shown in the title.
					p.setItemOnCursor(null);
					
					p.openInventory(new KeyConversionGUI(plugin, gui.crate, p).getInventory());
				}
			}
			
			// Raw slot 15, the shown key, swaps one virtual key for one physical key and does
			// nothing when the player has no virtual keys.
			if(slot == 16)
			{
				if(plugin.getManager().getKeys(p, gui.crate) <= 0) return;
				
				KeyConvertEvent event = new KeyConvertEvent(gui.crate, p);
				
				EventManager.callEvent(event);
				
				if(event.isCancelled()) return;
				
				gui.crate.giveKey(p, -1, Crate.Key.VIRTUAL);
				gui.crate.giveKey(p, 1, Crate.Key.PHYSICAL);
				
				p.openInventory(new KeyConversionGUI(plugin, gui.crate, p).getInventory());
			}
			
			// Raw slot 22, the close button.
			if(slot == 23)
			{
				p.closeInventory();
			}
		}
	}
}

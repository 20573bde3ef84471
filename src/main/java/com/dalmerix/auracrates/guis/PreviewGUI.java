/*
 * Shows a read-only 54-slot preview of a crate's prize icons inside a border of glass panes, with
 * a close button at slot 50. The click handler cancels every click in this screen and closes it
 * when slot 50 is clicked.
 */
package com.dalmerix.auracrates.guis;

import com.dalmerix.auraapi.AuraAPI;
import com.dalmerix.auraapi.builders.ItemStackBuilder;
import com.dalmerix.auracrates.Crate;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class PreviewGUI implements InventoryHolder, Listener
{
	private Crate crate;
	
	public Inventory inv;
	
	public PreviewGUI(Crate crate)
	{
		this.crate = crate;
		if(crate == null) return;
		inv = Bukkit.createInventory(this, 54, AuraAPI.color(crate.getName()));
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

		// The outer ring of the 6x9 grid: the top and bottom rows plus the first and last slot of
		// each middle row.
		Integer[] filler = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 17, 18, 26, 27, 35, 36, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53};
		for(int fill : filler)
		{
			inv.setItem(fill, new ItemStackBuilder(fillerMaterial, fillerData).setName("&f").getItem());
		}
		
		// Fill the inner area, skipping the border columns
		int slot = 10;
		// Skips the border: after slot 16 the counter reaches 17 and jumps to 19, likewise 26 to
		// 28 and 35 to 37, and reaching 44 stops the loop, so at most 28 prizes are shown and any
		// further ones are left out.
		for(Crate.Prize prize : crate.getPrizes())
		{
			inv.setItem(slot, prize.getIcon());
			slot++;
			if(slot == 17 || slot == 26 || slot == 35) slot = slot + 2;
			else if(slot >= 44) break;
		}
		
		inv.setItem(50, new ItemStackBuilder("BARRIER").setName("&c&lClose").getItem());
	}
	
	@EventHandler
	public void onInventoryClick(InventoryClickEvent event)
	{
		if(event.getInventory().getHolder() instanceof PreviewGUI)
		{
			event.setCancelled(true);
			if(event.getRawSlot() == 50) event.getWhoClicked().closeInventory();
		}
	}
}

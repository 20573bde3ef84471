/*
 * Builds and redraws the 27-slot crate-opening screen and awards its prize. The constructor only
 * creates the inventory, and setComplete draws a prize and lays out the items. When passed true,
 * setComplete also fires CratePrizeEvent and runs the prize's console commands. Repeated calls
 * with false redraw the screen with a fresh prize and random pane colours, so only the prize drawn
 * by the final true call is awarded. The click handler cancels every click in any screen this
 * class holds.
 */
package com.dalmerix.auracrates.guis;

import com.dalmerix.auraapi.AuraAPI;
import com.dalmerix.auraapi.builders.ItemStackBuilder;
import com.dalmerix.auraapi.events.EventManager;
import com.dalmerix.auraseries.utils.WeightedRandomBag;
import com.dalmerix.auracrates.Crate;
import com.dalmerix.auracrates.events.CratePrizeEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class CrateGUI implements InventoryHolder, Listener
{
	private Crate crate;
	private Crate.Prize prize;
	private Player player;
	
	/**
	 * Left null when the constructor was given a null crate or player.
	 */
	public Inventory inv;
	
	public CrateGUI(Crate crate, Player player)
	{
		this.crate = crate;
		this.player = player;
		
		if(crate == null || player == null) return;
		inv = Bukkit.createInventory(this, 27, AuraAPI.color(crate.getName()));
	}
	
	public Inventory getInventory()
	{
		return inv;
	}
	
	public void setComplete(boolean complete)
	{
		initializeItems(complete);
		
		if(complete)
		{
			// The event is fired before any command runs; each command has {player} replaced by
			// the winner's name, is colour-translated, and is then dispatched as the console.
			EventManager.callEvent(new CratePrizeEvent(crate, prize, player));
			
			for(String cmd : prize.getCommands())
			{
				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), AuraAPI.color(cmd.replace("{player}", player.getName())));
			}
		}
	}
	
	public void initializeItems(boolean complete)
	{
		WeightedRandomBag<Crate.Prize> prizes = new WeightedRandomBag<>();
		for(Crate.Prize p : crate.getPrizes())
		{
			prizes.add(p, p.getChance());
		}
		
		// Every call replaces the stored prize, so for a roulette crate the icon shown at slot 13
		// is the same prize that setComplete awards.
		this.prize = prizes.getRandom();
		
		// Glass pane colour data values, equally weighted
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
		
		if(crate.getType() == Crate.Type.ROULETTE)
			inv.setItem(13, prize.getIcon());
		// Every slot except 12, 13 and 14, which hold the two torches and the prize icon.
		Integer[] panes = {0,1,2,3,4,5,6,7,8,9,10,11,15,16,17,18,19,20,21,22,23,24,25,26};
		
		// Newer servers use per-colour material names and older ones STAINED_GLASS_PANE with a
		// data value; both branches draw items only for roulette crates.
		if(AuraAPI.equalsOne(AuraAPI.getServerVersion(), "v1_13", "v1_14", "v1_15", "v1_16"))
		{
			if(crate.getType() == Crate.Type.ROULETTE)
			{
				if(complete)
				{
					for(int p : panes)
					{
						inv.setItem(p, new ItemStackBuilder("LIME_STAINED_GLASS_PANE").setName("&f").getItem());
					}
				} else {
					for(int p : panes)
					{
						inv.setItem(p, new ItemStackBuilder("LEGACY_STAINED_GLASS_PANE", pane.getRandom()).setName("&f").getItem());
					}
				}
				
				inv.setItem(12, new ItemStackBuilder("REDSTONE_TORCH").setName("&f").getItem());
				inv.setItem(14, new ItemStackBuilder("REDSTONE_TORCH").setName("&f").getItem());
			}
		} else if(AuraAPI.equalsOne(AuraAPI.getServerVersion(), "v1_8", "v1_9", "v1_10", "v1_11", "v1_12")) {
			if(crate.getType() == Crate.Type.ROULETTE)
			{
				if(complete)
				{
					for(int p : panes)
					{
						inv.setItem(p, new ItemStackBuilder("STAINED_GLASS_PANE", 5).setName("&f").getItem());
					}
				} else {
					for(int p : panes)
					{
						inv.setItem(p, new ItemStackBuilder("STAINED_GLASS_PANE", pane.getRandom()).setName("&f").getItem());
					}
				}
				
				inv.setItem(12, new ItemStackBuilder("REDSTONE_TORCH_ON").setName("&f").getItem());
				inv.setItem(14, new ItemStackBuilder("REDSTONE_TORCH_ON").setName("&f").getItem());
			}
		}
	}
	
	@EventHandler
	public void onInventoryClick(InventoryClickEvent event)
	{
		if(event.getInventory().getHolder() instanceof CrateGUI)
		{
			event.setCancelled(true);
		}
	}
}

/*
 * Bukkit listener covering three player events. On join, one tick later, it copies a crate id
 * found through NBTEditor on any inventory item into the "auracrates.crate" tag that Crate.isKey
 * checks. Inventory clicks of the creative or clone-stack kind are cancelled when they involve any
 * crate's key and the config asks for it. Clicks on a placed crate block are cancelled and passed
 * to the manager: a right click opens the crate with the held item, and a left click previews it.
 */
package com.dalmerix.auracrates;

import com.dalmerix.auraapi.builders.ItemStackBuilder;
import com.dalmerix.auraseries.utils.NBTEditor;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class CrateListener implements Listener
{
	private AuraCratesPlugin plugin;
	
	public CrateListener(AuraCratesPlugin plugin)
	{
		this.plugin = plugin;
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event)
	{
		// Runs one tick after the join rather than inside the event handler itself.
		new BukkitRunnable() {
			
			public void run()
			{
				for(ItemStack item : event.getPlayer().getInventory().getContents())
				{
					if(item == null || item.getType().name() == "AIR") continue;
					String key = null;
					
					// Tries each crate id in turn and keeps the first one whose lookup returns a
					// value.
					for(String crate : plugin.getCrates().keySet())
					{
						key = NBTEditor.getString(item, crate, "item", "crate");
						if(key != null) break;
					}
					
					if(key != null)
					{
						// The re-tagged stack is written into the first slot holding a stack equal
						// to this one.
						event.getPlayer().getInventory().setItem(event.getPlayer().getInventory().first(item),
								new ItemStackBuilder(item).getTag().setString("auracrates.crate", key).save(item));
					}
				}
			}
		}.runTaskLater(plugin, 1l);
	}
	
    /**
     * MONITOR priority makes this run after handlers of the other priorities.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void keyDupeFix(InventoryClickEvent event)
    {
    	if(plugin.getConfig().getBoolean("general.keys.physical.prevent-creative-dupe"))
    	{
	        if(event.getClick().name() == "CREATIVE" || event.getAction().name() == "CLONE_STACK")
	        {
	        	for(String id : plugin.getManager().getCrates().keySet())
	    	    {
	    	        boolean key = false;
	    	        // Both the clicked slot and the cursor are checked, and the loop stops once
	    	        // one of them is a key.
	    	        for(ItemStack item : new ItemStack[] {event.getCurrentItem(), event.getCursor()})
	    	        {
	    	            if(key) break;
	    	            if(item == null || item.getType().name() == "AIR") continue;
	    	            key = plugin.getManager().getCrate(id).isKey(item);
	    	        }

	    	        if(key)
	    	        {
	    		       event.setCancelled(true);
	    	        }
	    	    }
	        }
    	}
    }
	
	@EventHandler
	public void crateClicked(PlayerInteractEvent event)
	{
		// Clicks in the air carry no block and are ignored.
		if(event.getClickedBlock() == null) return;
		
		if(plugin.getManager().isCrate(event.getClickedBlock()))
		{
			// Cancelled for every action on a crate block, so the block's normal interaction never
			// happens.
			event.setCancelled(true);
			
			if(event.getAction().name() == "RIGHT_CLICK_BLOCK")
			{
				plugin.getManager().openCrate(event.getPlayer(), plugin.getManager().getCrate(event.getClickedBlock()), event.getItem());
			}
			else if(event.getAction().name() == "LEFT_CLICK_BLOCK")
			{
				plugin.getManager().previewCrate(event.getPlayer(), plugin.getManager().getCrate(event.getClickedBlock()));
			}
		}
	}
}

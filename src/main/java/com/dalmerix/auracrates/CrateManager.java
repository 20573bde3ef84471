/*
 * Central registry for crates, keyed both by crate id and by the location of each placed crate
 * block. The constructor builds a Crate for every crate file, then restores placements from the
 * database list "crates", whose entries have the form "id;world,x,y,z", creating a hologram for
 * each. openCrate refuses players on cooldown, fires a cancellable CrateOpenEvent, and spends one
 * held physical key or else one virtual key. It then animates a CrateGUI on a timer for a random
 * number of rotations. Virtual key counts are read and written under the player's UUID in online
 * mode and under their name otherwise.
 */
package com.dalmerix.auracrates;

import com.dalmerix.auraapi.AuraAPI;
import com.dalmerix.auraapi.events.EventManager;
import com.dalmerix.auraapi.external.HologramAPI;
import com.dalmerix.auraapi.objects.Pair;
import com.dalmerix.auracrates.events.CrateOpenEvent;
import com.dalmerix.auracrates.guis.CrateGUI;
import com.dalmerix.auracrates.guis.PreviewGUI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class CrateManager
{
	private AuraCratesPlugin plugin;
	private Map<String, Crate> crates = new ConcurrentHashMap<String, Crate>();
	private Map<Location, Crate> locations = new ConcurrentHashMap<Location, Crate>();
	/**
	 * Holds players who are mid-opening or on cooldown. openCrate adds them after a key is spent,
	 * and a delayed task removes them.
	 */
	private List<Player> cooldowns = new ArrayList<Player>();
	
	public CrateManager(AuraCratesPlugin plugin)
	{
		this.plugin = plugin;
		// Crates are loaded before placements, because each placement entry refers to its crate by
		// id.
		for(File file : plugin.getCrateFiles().values())
		{
			Crate crate = new Crate(plugin, file);
			this.crates.put(crate.getID(), crate);
		}
		
		for(String data : plugin.getDatabase().getStringList("crates"))
		{
			// An entry such as "vote;world,10,64,-3" maps to crate "vote". Entries naming an
			// unknown crate or world, or holding non-numeric coordinates, are skipped.
			Crate crate = this.crates.get(data.split(";")[0]);
			if(crate == null) continue;
			String[] loc = data.split(";")[1].split(",");
			World world = plugin.getServer().getWorld(loc[0]);
			if(world == null) continue;
			double x = 0, y = 0, z = 0;
			try
			{
				x = Double.parseDouble(loc[1]);
				y = Double.parseDouble(loc[2]);
				z = Double.parseDouble(loc[3]);
			}
			catch(NumberFormatException e)
			{
				continue;
			}
			// Entries are written with whole block coordinates, so the parsed location equals the
			// block location that later lookups use.
			Location block = new Location(world, x, y, z);
			this.locations.put(block, crate);
			HologramAPI.createHologram(plugin, block, crate.getHoloData().getOffsetX(), crate.getHoloData().getOffsetY(), crate.getHoloData().getOffsetZ(), crate.getID(), crate.getHoloData().getLines());
		}
	}
	
	public boolean setCrate(Block block, Crate crate)
	{
		// Only one crate may sit on a block, so an occupied location returns false without
		// changes.
		if(locations.containsKey(block.getLocation())) return false;
		// This hologram overload is handed the data file and the "crates" key, and the database is
		// reloaded right after it.
		HologramAPI.createHologram(plugin, plugin.getDataFile(), "crates", block.getLocation(), crate.getHoloData().getOffsetX(), crate.getHoloData().getOffsetY(), crate.getHoloData().getOffsetZ(), crate.getID(), AuraAPI.colorList(crate.getHoloData().getLines(), "{name}", crate.getName()));
		plugin.reloadDatabase();
		locations.put(block.getLocation(), crate);
		return true;
	}
	
	public Pair<Boolean, Crate> removeCrate(Block crate)
	{
		// Returns (false, null) when no crate stands there, and otherwise (true, the removed
		// crate).
		if(!locations.containsKey(crate.getLocation())) return new Pair<Boolean, Crate>(false, null);
		Location block = crate.getLocation();
		Crate obj = locations.remove(block);
		HologramAPI.removeHologram(plugin, block);
		
		List<String> crates = plugin.getDatabase().getStringList("crates");
		// The entry is rebuilt from block coordinates, e.g. "id;world,10,64,-3", as it is written.
		crates.remove(obj.getID() + ";" + crate.getWorld().getName() + "," + block.getBlockX() + "," + block.getBlockY() + "," + block.getBlockZ());
		plugin.getDatabase().set("crates", crates);
		plugin.saveDatabase();
		return new Pair<Boolean, Crate>(true, obj);
	}
	
	public void previewCrate(Player p, Crate cr)
	{
		p.openInventory(new PreviewGUI(cr).getInventory());
	}
	
	public void openCrate(Player p, Crate cr, ItemStack key)
	{
		// Players still on cooldown get a message and nothing else happens.
		if(cooldowns.contains(p))
		{
			p.sendMessage(AuraAPI.color(plugin.getLang().getString("general.prefix") + plugin.getLang().getString("general.cooldown-msg")));
			return;
		}
		
		CrateOpenEvent event = new CrateOpenEvent(cr, p);
		EventManager.callEvent(event);
		// A cancelled event returns before any key is spent or checked.
		if(event.isCancelled()) return;
		
		boolean physical = false;
		
		// The held item counts as a physical key only if physical keys are enabled, the item is
		// not air, and isKey accepts it.
		if(key != null && key.getType().name() != "AIR" && plugin.getConfig().getBoolean("general.keys.physical.enabled"))
		{
			physical = cr.isKey(key);
		}
		
		boolean virtual = false;
		
		// Virtual keys are only used when no physical key matched, so a held key is always spent
		// first.
		if(!physical && plugin.getConfig().getBoolean("general.keys.virtual.enabled"))
		{
			int keys = this.getKeys(p, cr);
			if(keys > 0)
			{
				virtual = true;
			}
		}
		
		if(physical)
		{
			ItemStack newKey = key.clone();
			// Takes one key from the matched stack: a stack of 3 becomes 2, and a stack of 1
			// clears its slot.
			newKey.setAmount(key.getAmount() - 1);
			if(newKey.getAmount() < 1)
			{
				p.getInventory().clear(p.getInventory().first(key));
			}
			else
			{
				p.getInventory().setItem(p.getInventory().first(key), newKey);
			}
		}
		else if(!virtual)
		{
			// With neither kind of key, the denial message fills {name} and {key-name} from the
			// crate and its key.
			p.sendMessage(AuraAPI.color(plugin.getLang().getString("general.prefix") + plugin.getLang().getString("general.denied-key")
					.replace("{name}", cr.getName()).replace("{key-name}", cr.getKey().getItemMeta().getDisplayName())));
			return;
		}
		else
		{
			if(plugin.isOnlineMode())
			{
				// Removes one virtual key from the stored count, e.g. 4 becomes 3.
				plugin.getDatabase().set("virtual-keys." + cr.getID() + "." + p.getUniqueId(), plugin.getDatabase().getInt("virtual-keys." + cr.getID() + "." + p.getUniqueId()) - 1);
			}
			else
			{
				plugin.getDatabase().set("virtual-keys." + cr.getID() + "." + p.getName(), plugin.getDatabase().getInt("virtual-keys." + cr.getID() + "." + p.getName()) - 1);
			}
			plugin.saveDatabase();
		}
		
		this.cooldowns.add(p);
		
		// The timer first runs immediately and then every delay ticks, and each opening gets its
		// own rotation count, counter and GUI.
		new BukkitRunnable() {
	
			private int rotations = cr.getRotations().getRandom();
			private int i = 0;
			private CrateGUI gui = new CrateGUI(cr, p);
					
			public void run()
			{
				gui.setComplete(false);
				i++;
				// The first run only opens the GUI. With rotations 1, run 1 opens it and run 2
				// already meets i >= rotations and finishes.
				if(i == 1)
				{
					p.openInventory(gui.inv);
				}
				else if(i >= rotations)
				{
					gui.setComplete(true);
					// The final contents are shown only if the player is still viewing this GUI,
					// and the window is closed 80 ticks later if it is still open.
					if(p.getOpenInventory() != null && p.getOpenInventory().getTopInventory().getHolder() == gui)
					{
						p.getOpenInventory().getTopInventory().setContents(gui.getInventory().getContents());
						
						new BukkitRunnable() {
							
							public void run()
							{
								if(p.getOpenInventory() != null && p.getOpenInventory().getTopInventory().getHolder() == gui)
								{
									p.closeInventory();
								}
							}
						}.runTaskLater(plugin, 80l);
					}
					// The cooldown is released after the configured number of ticks counted from
					// the end of the animation, and cancel stops the timer.
					new BukkitRunnable() {
						
						public void run()
						{
							cooldowns.remove(p);
						}
					}.runTaskLater(plugin, plugin.getConfig().getLong("general.crates.cooldown"));
					cancel();
				}
				else
				{
					// Intermediate runs refresh the view only while this GUI is open; if the
					// player closes it, the animation still runs to the end.
					if(p.getOpenInventory() != null && p.getOpenInventory().getTopInventory().getHolder() == gui)
					{
						p.getOpenInventory().getTopInventory().setContents(gui.getInventory().getContents());
					}
				}
			}
			
		}.runTaskTimer(plugin, 0l, cr.getRotations().getDelay());
	}
	
	public boolean isCrate(Block crate)
	{
		return locations.containsKey(crate.getLocation());
	}
	
	public Crate getCrate(Block crate)
	{
		return locations.get(crate.getLocation());
	}
	
	public boolean isCrate(String id)
	{
		return crates.containsKey(id);
	}
	
	public Crate getCrate(String id)
	{
		return crates.get(id);
	}
	
	public Map<String, Crate> getCrates()
	{
		return crates;
	}
	
	/**
	 * Sums the player's virtual keys over every loaded crate.
	 */
	public int getKeys(Player p)
	{
		int keys = 0;
		
		for(Crate crate : crates.values())
		{
			keys += getKeys(p, crate);
		}
		
		return keys;
	}
	
	/**
	 * Reads the same UUID or name path that giveKey and openCrate write; a missing entry counts as
	 * 0.
	 */
	public int getKeys(Player p, Crate crate)
	{
		return plugin.isOnlineMode() ? plugin.getDatabase().getInt("virtual-keys." + crate.getID() + "." + p.getUniqueId()) :
			plugin.getDatabase().getInt("virtual-keys." + crate.getID() + "." + p.getName());
	}
}

package com.dalmerix.auraapi.external;

import com.Zrips.CMI.CMI;
import com.Zrips.CMI.Modules.Holograms.CMIHologram;
import com.dalmerix.auraapi.AuraAPI;
import com.gmail.filoghost.holographicdisplays.api.Hologram;
import com.gmail.filoghost.holographicdisplays.api.HologramsAPI;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Crate holograms through HolographicDisplays or CMI, whichever is enabled, HolographicDisplays
 * first. Holograms are kept by the unshifted block location they were created for.
 */
public class HologramAPI
{
	/**
	 * Values are HolographicDisplays or CMI holograms depending on the provider.
	 */
	private static Map<Location, Object> holograms = new ConcurrentHashMap<Location, Object>();
	
	/**
	 * The hologram sits at the block's coordinates plus the offsets, e.g. block x 10 with offset
	 * 0.5 gives 10.5. With neither plugin enabled nothing is created.
	 */
	public static void createHologram(Plugin plugin, Location block, double offX, double offY, double offZ, String id, List<String> lines)
	{
		Location location = new Location(block.getWorld(), block.getBlockX() + offX, block.getBlockY() + offY, block.getBlockZ() + offZ);
		if(Bukkit.getPluginManager().isPluginEnabled("HolographicDisplays"))
		{
			Hologram holo = HologramsAPI.createHologram(plugin, location);
			for(String line : lines)
			{
				holo.appendTextLine(AuraAPI.color(line));
			}
			holograms.put(block, holo);
		}
		else if(Bukkit.getPluginManager().isPluginEnabled("CMI"))
		{
			// Named from id, world and block coordinates, e.g. "vote_world-10-64--5".
			CMIHologram holo = new CMIHologram(id + "_" + block.getWorld().getName() + "-" + block.getBlockX() + "-" + block.getBlockY() + "-" + block.getBlockZ(), location);
			List<String> colored = new ArrayList<String>();
			for(String line : lines)
			{
				colored.add(AuraAPI.color(line));
			}
			holo.setLines(colored);
			CMI.getInstance().getHologramManager().addHologram(holo);
			holo.update();
			holograms.put(block, holo);
		}
	}
	
	/**
	 * Also records the crate as "id;world,x,y,z" in block coordinates in the string list at path
	 * in dataFile, unless that entry is already there, and saves the file.
	 */
	public static void createHologram(Plugin plugin, File dataFile, String path, Location block, double offX, double offY, double offZ, String id, List<String> lines)
	{
		createHologram(plugin, block, offX, offY, offZ, id, lines);
		
		YamlConfiguration data = YamlConfiguration.loadConfiguration(dataFile);
		List<String> entries = data.getStringList(path);
		String entry = id + ";" + block.getWorld().getName() + "," + block.getBlockX() + "," + block.getBlockY() + "," + block.getBlockZ();
		if(!entries.contains(entry))
		{
			entries.add(entry);
			data.set(path, entries);
			try
			{
				data.save(dataFile);
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deletes the hologram kept for this block location.
	 */
	public static void removeHologram(Plugin plugin, Location block)
	{
		Object holo = holograms.remove(block);
		if(Bukkit.getPluginManager().isPluginEnabled("HolographicDisplays"))
		{
			((Hologram) holo).delete();
		}
		else if(Bukkit.getPluginManager().isPluginEnabled("CMI"))
		{
			CMI.getInstance().getHologramManager().removeHolo((CMIHologram) holo);
		}
	}
}

package com.dalmerix.auraapi;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class AuraAPI
{
	/**
	 * Turns & colour codes into section-sign codes, e.g. "&aHi" becomes green "Hi".
	 */
	public static String color(String s)
	{
		return ChatColor.translateAlternateColorCodes('&', s);
	}
	
	/**
	 * A new list in which every line has from replaced by to and is then coloured. The list
	 * passed in is left unchanged.
	 */
	public static List<String> colorList(List<String> list, String from, String to)
	{
		List<String> colored = new ArrayList<String>();
		for(String line : list)
		{
			colored.add(color(line.replace(from, to)));
		}
		return colored;
	}
	
	/**
	 * The fourth package segment of the server class, cut to its first two parts: e.g.
	 * "org.bukkit.craftbukkit.v1_16_R3" gives "v1_16". Null when the package has fewer than four
	 * segments or the segment has no underscore.
	 */
	public static String getServerVersion()
	{
		try
		{
			String version = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
			return version.split("_")[0] + "_" + version.split("_")[1];
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			return null;
		}
	}
	
	/**
	 * True when value equals any of the options, case-sensitive. A null value matches nothing.
	 */
	public static boolean equalsOne(String value, String... options)
	{
		for(String option : options)
		{
			if(option.equals(value)) return true;
		}
		return false;
	}
}

package com.dalmerix.auraseries.utils;

import org.bukkit.ChatColor;

public class Utils {
	
	/**
	 * Turns & colour codes into section-sign codes, e.g. "&aHi" becomes green "Hi".
	 */
	public static String chat(String s) {
		return ChatColor.translateAlternateColorCodes('&', s);
	}
	
}

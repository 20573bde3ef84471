package com.dalmerix.auraseries.utils;

import com.dalmerix.auracrates.AuraCratesPlugin;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

/**
 * PlaceholderAPI expansion "auracrates". %auracrates_keys_<crate>% gives the player's virtual
 * keys of that crate, e.g. %auracrates_keys_vote% reads virtual-keys.vote.<player>.
 */
public class PlaceholderRegister extends PlaceholderExpansion {
	
	private AuraCratesPlugin plugin;
	
	public PlaceholderRegister(AuraCratesPlugin plugin) {
		this.plugin = plugin;
	}
	
	@Override
	public String getIdentifier() {
		return "auracrates";
	}
	
	@Override
	public String getAuthor() {
		return plugin.getDescription().getName();
	}
	
	@Override
	public String getVersion() {
		return plugin.getDescription().getVersion();
	}
	
	@Override
	public String onPlaceholderRequest(Player player, String params) {
		if(params.startsWith("keys_")) {
			String crate = params.substring("keys_".length());
			// Stored the same way the keys subcommand reads it: by UUID in online mode, by name
			// otherwise. A player with no entry has 0.
			if(plugin.isOnlineMode()) {
				return String.valueOf(plugin.getDatabase().getInt("virtual-keys." + crate + "." + player.getUniqueId()));
			} else {
				return String.valueOf(plugin.getDatabase().getInt("virtual-keys." + crate + "." + player.getName()));
			}
		}
		return null;
	}
	
}

// Stand-in for PlaceholderAPI's expansion: registered under its identifier, it answers
// %identifier_params% placeholders.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {
	public abstract String getIdentifier();

	public abstract String getAuthor();

	public abstract String getVersion();

	public String onPlaceholderRequest(Player player, String params) {
		return null;
	}

	public boolean register() {
		return PlaceholderAPI.register(this);
	}
}

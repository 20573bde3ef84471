package com.dalmerix.auracrates.events;

import com.dalmerix.auraapi.events.AuraEvent;
import com.dalmerix.auracrates.Crate;

import org.bukkit.entity.Player;

/**
 * Fired by CrateManager when a player opens a crate, before any key is taken. Cancelling it stops
 * the opening.
 */
public class CrateOpenEvent extends AuraEvent
{
	private Crate crate;
	private Player player;
	
	public CrateOpenEvent(Crate crate, Player player)
	{
		this.crate = crate;
		this.player = player;
	}
	
	public Crate getCrate()
	{
		return crate;
	}

	
	public Player getPlayer()
	{
		return player;
	}
}

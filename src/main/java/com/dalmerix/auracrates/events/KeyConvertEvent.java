package com.dalmerix.auracrates.events;

import com.dalmerix.auraapi.events.AuraEvent;
import com.dalmerix.auracrates.Crate;

import org.bukkit.entity.Player;

/**
 * Fired by KeyConversionGUI before a key is converted between physical and virtual. Cancelling it
 * stops the conversion.
 */
public class KeyConvertEvent extends AuraEvent
{
	private Crate crate;
	private Player player;
	
	public KeyConvertEvent(Crate crate, Player player)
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

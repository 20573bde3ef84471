/*
 * Event object carrying a crate, the prize drawn from it and the player who won it; CrateGUI fires
 * it from setComplete(true) just before running the prize commands.
 */
package com.dalmerix.auracrates.events;

import com.dalmerix.auraapi.events.AuraEvent;
import com.dalmerix.auracrates.Crate;

import org.bukkit.entity.Player;

public class CratePrizeEvent extends AuraEvent
{
	private Crate crate;
	private Crate.Prize prize;
	private Player player;
	
	public CratePrizeEvent(Crate crate, Crate.Prize prize, Player player)
	{
		this.crate = crate;
		this.prize = prize;
		this.player = player;
	}
	
	public Crate getCrate()
	{
		return crate;
	}

	
	public Crate.Prize getPrize()
	{
		return prize;
	}

	
	public Player getPlayer()
	{
		return player;
	}
}

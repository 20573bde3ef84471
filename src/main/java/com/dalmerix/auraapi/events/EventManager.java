package com.dalmerix.auraapi.events;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;

public class EventManager
{
	/**
	 * Runs the event's listeners right away, so a cancellation is visible once this returns.
	 */
	public static void callEvent(Event event)
	{
		Bukkit.getPluginManager().callEvent(event);
	}
}

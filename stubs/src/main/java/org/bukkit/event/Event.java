// Stand-in for Bukkit's Event: each event class hands out the handler list that it is called on.
package org.bukkit.event;

public abstract class Event {
	public abstract HandlerList getHandlers();

	public String getEventName() {
		return getClass().getSimpleName();
	}
}

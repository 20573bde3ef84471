// Stand-in for Bukkit's HandlerList: the handlers registered for one event class (and its
// subclasses that have no list of their own), kept in priority order.
package org.bukkit.event;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class HandlerList {
	private static final List<HandlerList> ALL = new ArrayList<>();
	private final List<Handler> handlers = new ArrayList<>();

	public HandlerList() {
		ALL.add(this);
	}

	public static final class Handler {
		public final Plugin plugin;
		public final Listener listener;
		public final Method method;
		public final EventPriority priority;

		public Handler(Plugin plugin, Listener listener, Method method, EventPriority priority) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
			this.priority = priority;
		}
	}

	public synchronized void register(Handler handler) {
		handlers.add(handler);
		handlers.sort(Comparator.comparing(h -> h.priority));
	}

	public synchronized List<Handler> getHandlers() {
		return new ArrayList<>(handlers);
	}

	public static void unregisterAll(Plugin plugin) {
		for (HandlerList list : ALL) {
			synchronized (list) {
				list.handlers.removeIf(h -> h.plugin == plugin);
			}
		}
	}
}

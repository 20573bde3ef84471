// Stand-in for Bukkit's SimplePluginManager: @EventHandler methods registered on the handler list
// of their event class (or its nearest superclass that has one), called by priority for that
// class and its subclasses; an exception in a handler is printed and the others still run.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

public final class SimplePluginManager implements PluginManager {
	private final Set<String> enabled = new HashSet<>();

	public void setEnabled(String name, boolean on) {
		if (on) enabled.add(name.toLowerCase());
		else enabled.remove(name.toLowerCase());
	}

	public boolean isPluginEnabled(String name) {
		return name != null && enabled.contains(name.toLowerCase());
	}

	/**
	 * Registers even for a plugin that is not enabled; Bukkit throws IllegalPluginAccessException
	 * in that case.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods are scanned, so a non-public @EventHandler is skipped; Bukkit also
		// picks up the listener class's own non-public handlers.
		for (Method method : listener.getClass().getMethods()) {
			EventHandler handler = method.getAnnotation(EventHandler.class);
			if (handler == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
			method.setAccessible(true);
			handlerList(method.getParameterTypes()[0]).register(new HandlerList.Handler(plugin, listener, method, handler.priority()));
		}
	}

	private static HandlerList handlerList(Class<?> eventClass) {
		for (Class<?> c = eventClass; c != null; c = c.getSuperclass()) {
			try {
				Method getter = c.getDeclaredMethod("getHandlerList");
				getter.setAccessible(true);
				return (HandlerList) getter.invoke(null);
			} catch (NoSuchMethodException e) {
				continue;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException("No handler list for " + eventClass.getName());
	}

	public void callEvent(Event event) {
		for (HandlerList.Handler handler : event.getHandlers().getHandlers()) {
			if (!handler.method.getParameterTypes()[0].isInstance(event)) continue;
			try {
				handler.method.invoke(handler.listener, event);
			} catch (InvocationTargetException e) {
				System.out.println("[server] Could not pass event " + event.getEventName() + " to " + handler.plugin.getName());
				e.getCause().printStackTrace(System.out);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}

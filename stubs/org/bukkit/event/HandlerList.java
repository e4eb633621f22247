// Stand-in for the game server API (org.bukkit.event): the handlers registered for one event class, kept in
// priority order (LOWEST first, registration order within a priority).
package org.bukkit.event;

import java.util.ArrayList;
import java.util.List;
import standin.RegisteredHandler;

public class HandlerList {
	private final List<RegisteredHandler> handlers = new ArrayList<>();

	/**
	 * Adds a duplicate handler again, where Bukkit throws IllegalStateException.
	 */
	public synchronized void register(RegisteredHandler handler) {
		int i = handlers.size();
		while (i > 0 && handlers.get(i - 1).priority.ordinal() > handler.priority.ordinal()) i--;
		handlers.add(i, handler);
	}

	/** Removes every handler of the given plug-in (used when it is disabled). */
	public synchronized void unregister(org.bukkit.plugin.Plugin plugin) {
		handlers.removeIf(h -> h.plugin == plugin);
	}

	/** A copy, so handlers may register new listeners while an event runs. */
	public synchronized List<RegisteredHandler> snapshot() {
		return new ArrayList<>(handlers);
	}
}

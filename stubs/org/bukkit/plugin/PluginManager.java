// Stand-in for the game server API (org.bukkit.plugin): the loaded plug-ins, their listeners and event dispatch.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;

import standin.RegisteredHandler;

public class PluginManager {
	private final Map<String, Plugin> plugins = new LinkedHashMap<>();
	private final List<HandlerList> usedLists = new ArrayList<>();

	/** Lists a loaded (not yet enabled) plug-in. */
	public void addPlugin(Plugin plugin) {
		plugins.put(plugin.getName(), plugin);
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public Plugin[] getPlugins() {
		return plugins.values().toArray(new Plugin[0]);
	}

	public boolean isPluginEnabled(String name) {
		Plugin p = plugins.get(name);
		return p != null && p.isEnabled();
	}

	public boolean isPluginEnabled(Plugin plugin) {
		return plugin != null && plugin.isEnabled();
	}

	/** Enables a loaded plug-in (runs onEnable) and fires PluginEnableEvent. */
	public void enablePlugin(Plugin plugin) {
		if (plugin.isEnabled()) return;
		((org.bukkit.plugin.java.JavaPlugin) plugin).setEnabled(true);
		try {
			plugin.onEnable();
		} catch (Throwable t) {
			System.out.println("[server] error enabling " + plugin.getName() + ": " + t);
			t.printStackTrace();
			disablePlugin(plugin);
			return;
		}
		if (plugin.isEnabled()) callEvent(new PluginEnableEvent(plugin));
	}

	/** Disables a plug-in: fires PluginDisableEvent, runs onDisable, drops its tasks, listeners and services. */
	public void disablePlugin(Plugin plugin) {
		if (!plugin.isEnabled()) return;
		callEvent(new PluginDisableEvent(plugin));
		try {
			plugin.onDisable();
		} catch (Throwable t) {
			System.out.println("[server] error disabling " + plugin.getName() + ": " + t);
			t.printStackTrace();
		}
		((org.bukkit.plugin.java.JavaPlugin) plugin).setEnabled(false);
		Bukkit.getScheduler().cancelTasks(plugin);
		Bukkit.getServicesManager().unregisterAll(plugin);
		synchronized (usedLists) {
			for (HandlerList list : usedLists) list.unregister(plugin);
		}
	}

	/** Finds the listener's @EventHandler methods (one event parameter each) and adds them to their events' handler lists. */
	public void registerEvents(Listener listener, Plugin plugin) {
		// This stub never checks whether the plug-in is enabled, while Bukkit throws
		// IllegalPluginAccessException when a disabled plug-in registers a listener.
		for (Method m : allMethods(listener.getClass())) {
			EventHandler eh = m.getAnnotation(EventHandler.class);
			if (eh == null) continue;
			Class<?>[] params = m.getParameterTypes();
			if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
				System.out.println("[server] " + plugin.getName() + ": bad @EventHandler " + m);
				continue;
			}
			HandlerList list;
			try {
				list = handlerListOf(params[0]);
			} catch (IllegalArgumentException e) {
				System.out.println("[server] " + plugin.getName() + ": cannot listen to " + params[0].getSimpleName() + " (" + e.getMessage() + ")");
				continue;
			}
			list.register(new RegisteredHandler(plugin, listener, m, eh.priority(), eh.ignoreCancelled()));
			synchronized (usedLists) {
				if (!usedLists.contains(list)) usedLists.add(list);
			}
		}
	}

	/** Runs every handler of the event's handler list in priority order. */
	public void callEvent(Event event) {
		// This stub has no thread check, while Bukkit throws IllegalStateException when a
		// synchronous event is fired off the main thread or an asynchronous one is fired on it.
		for (RegisteredHandler h : event.getHandlers().snapshot()) {
			if (h.plugin.isEnabled()) h.call(event);
		}
	}

	private static List<Method> allMethods(Class<?> c) {
		List<Method> out = new ArrayList<>();
		for (; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) out.add(m);
		}
		return out;
	}

	/** The static getHandlerList() of the event class or the nearest superclass declaring one. */
	private static HandlerList handlerListOf(Class<?> eventClass) {
		for (Class<?> c = eventClass; c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod("getHandlerList");
				m.setAccessible(true);
				return (HandlerList) m.invoke(null);
			} catch (NoSuchMethodException e) {
				// look further up
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(eventClass.getName() + " has no static getHandlerList()");
	}
}

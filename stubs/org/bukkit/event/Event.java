// Stand-in for the game server API (org.bukkit.event): base class of every event. Each concrete event class
// owns a HandlerList (returned by getHandlers() and the static getHandlerList()); PluginManager.callEvent
// runs the handlers of that list.
package org.bukkit.event;

public abstract class Event {
	public abstract HandlerList getHandlers();

	public String getEventName() {
		return getClass().getSimpleName();
	}
}

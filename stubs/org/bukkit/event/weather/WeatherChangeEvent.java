// Stand-in for the game server API (org.bukkit.event.weather): a world's storm starts or stops.
package org.bukkit.event.weather;

import org.bukkit.World;
import org.bukkit.event.HandlerList;
import standin.CancellableEvent;

public class WeatherChangeEvent extends CancellableEvent {
	private final World world;
	private final boolean to;

	public WeatherChangeEvent(World world, boolean to) {
		this.world = world;
		this.to = to;
	}

	public World getWorld() {
		return world;
	}

	/** True when the change starts a storm. */
	public boolean toWeatherState() {
		return to;
	}

	private static final HandlerList HANDLERS = new HandlerList();

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

package com.MT.triggersUtility.Events;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired once a second on the server thread by TUEvents. The time is TUEvents.serverTimeSeconds at
 * the moment of firing, so it goes up by one with each event.
 */
public class ServerTimeUpdate extends Event {

	/**
	 * Bukkit finds listeners through the static getHandlerList, so each event class keeps its own
	 * list.
	 */
	private static final HandlerList handlers = new HandlerList();
	private int time;

	public ServerTimeUpdate(int time) {
		this.time = time;
	}

	public int getTime() {
		return time;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}

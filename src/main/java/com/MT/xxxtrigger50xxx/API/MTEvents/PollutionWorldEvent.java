package com.MT.xxxtrigger50xxx.API.MTEvents;

import org.bukkit.Location;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Cancellable event fired before pollution cancels a vanilla event at a location.
 * Cancelling it lets the original event go ahead.
 */
public class PollutionWorldEvent extends Event implements Cancellable{
	
	/**
	 * A single list for the whole class, as Bukkit's handler lookup expects.
	 */
	private static final HandlerList HANDLERS = new HandlerList();
	private boolean cancelled = false;
	/**
	 * The vanilla event that pollution would cancel.
	 */
	private Cancellable event;
	private Location location;

	public PollutionWorldEvent(Cancellable event, Location location) {
		this.event = event;
		this.location = location;
	}
	
	public HandlerList getHandlers() {
		return HANDLERS;
	}
	
	/**
	 * Bukkit requires this static accessor to return the same list as getHandlers().
	 */
	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
	
	/**
	 * Where the vanilla event takes place.
	 */
	public Location getLocation() {
		return location;
	}
}

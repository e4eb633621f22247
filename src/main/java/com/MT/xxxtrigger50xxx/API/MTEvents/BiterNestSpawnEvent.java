/*
 * Cancellable Bukkit event carrying where a biter nest is about to appear and whether it comes
 * from a nest spreading or from an attack being won. Listeners may cancel it; the flag is only
 * stored here, so acting on it is up to the code that fires the event.
 */
package com.MT.xxxtrigger50xxx.API.MTEvents;

import org.bukkit.Location;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class BiterNestSpawnEvent extends Event implements Cancellable{
	
	public enum NestSpawnReason{
		NEST_EXPANSION,
		ATTACK_VICTORY;
	}
	
	private static final HandlerList HANDLERS = new HandlerList();
	private boolean cancelled = false;
	private Location location;
	private NestSpawnReason spawnReason;

	public BiterNestSpawnEvent(Location l, NestSpawnReason reason) {
		this.location = l;
		this.spawnReason = reason;
	}
	
	public HandlerList getHandlers() {
		return HANDLERS;
	}
	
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
	
	public Location getLocation() {
		return location;
	}
	
	public NestSpawnReason getSpawnReason() {
		return spawnReason;
	}
}

/*
 * Cancellable Bukkit event describing one biter spawn: its location, a free-form biter type
 * string, and whether the biter is defending a nest or taking part in an attack.
 */
package com.MT.xxxtrigger50xxx.API.MTEvents;

import org.bukkit.Location;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class BiterSpawnEvent extends Event implements Cancellable{
	
	public enum BiterSpawnReason{
		NEST_DEFENSE,
		BITER_ATTACK;
	}
	
	/**
	 * Bukkit finds listeners through the static getHandlerList, so this single list is shared by
	 * every instance and returned from both accessors.
	 */
	private static final HandlerList HANDLERS = new HandlerList();
	private boolean cancelled = false;
	private Location location;
	private String biterType;
	private BiterSpawnReason spawnReason;

	public BiterSpawnEvent(Location l, String biterType, BiterSpawnReason reason) {
		this.location = l;
		this.biterType = biterType;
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
	
	public BiterSpawnReason getSpawnReason() {
		return spawnReason;
	}
	
	public String getBiterType() {
		return biterType;
	}
}

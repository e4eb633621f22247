/*
 * Cancellable Bukkit event for one block that is about to be swapped to a polluted material. It
 * names the block's location, the super chunk responsible, and both the current and the
 * replacement material.
 */
package com.MT.xxxtrigger50xxx.API.MTEvents;

import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

//An event that is called when a super chunk has enough pollution to alter a single block to its polluted variant.
public class PollutionAlterBlockEvent extends Event implements Cancellable{
	private static final HandlerList HANDLERS = new HandlerList();
	private boolean cancelled = false;
	private Location location;
	private SuperChunk superChunk;
	private Material toMaterial, fromMaterial;

	/**
	 * The target material comes before the source material in the arguments; passing them the
	 * other way round swaps what getToMaterial and getFromMaterial report.
	 */
	public PollutionAlterBlockEvent(Location l, SuperChunk sc, Material to, Material from) {
		this.location=l;
		this.superChunk=sc;
		this.toMaterial=to;
		this.fromMaterial=from;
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
	
	public SuperChunk getSuperChunk() {
		return superChunk;
	}

	public Material getToMaterial() {
		return toMaterial;
	}

	public Material getFromMaterial() {
		return fromMaterial;
	}
}

/*
 * Carries a device, the super chunk it pollutes and a pollution amount in a cancellable Bukkit
 * event. The amount stays writable after construction, so listeners can raise or lower it as well
 * as cancel the event outright.
 */
package com.MT.xxxtrigger50xxx.API.MTEvents;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

//An event that is called when a device creates pollution for the super chunk that it is currently placed inside.
public class PolluteSuperChunkEvent extends Event implements Cancellable{
	private static final HandlerList HANDLERS = new HandlerList();
	private boolean cancelled = false;
	private Device device;
	private SuperChunk superChunk;
	private int amount;

	public PolluteSuperChunkEvent(Device device, SuperChunk sc, int amount) {
		this.device=device;
		this.superChunk=sc;
		this.setAmount(amount);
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
	
	public Device getDevice() {
		return device;
	}
	
	public SuperChunk getSuperChunk() {
		return superChunk;
	}

	public int getAmount() {
		return amount;
	}

	/**
	 * There is no bounds check: any int, including zero or a negative value, is stored as given.
	 */
	public void setAmount(int amount) {
		this.amount = amount;
	}
}

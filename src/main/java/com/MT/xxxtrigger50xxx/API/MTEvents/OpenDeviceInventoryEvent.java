package com.MT.xxxtrigger50xxx.API.MTEvents;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

import com.MT.xxxtrigger50xxx.Devices.Device;

/**
 * Cancellable event fired before a player opens a device's inventory.
 * A listener that cancels it may set the reason shown to the player.
 */
public class OpenDeviceInventoryEvent extends Event implements Cancellable{
	
	/**
	 * One list shared by every instance. Bukkit registers listeners on it per event class.
	 */
	private static final HandlerList HANDLERS = new HandlerList();
	private boolean cancelled = false;
	private Player player;
	private Device device;
	/**
	 * Null unless a cancelling listener sets it.
	 */
	private String reason;

	public OpenDeviceInventoryEvent(Player player, Device device) {
		this.player = player;
		this.device = device;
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
	 * The player who is opening the inventory.
	 */
	public Player getPlayer() {
		return player;
	}
	
	public Device getDevice() {
		return device;
	}
	
	public String getReason() {
		return reason;
	}
	
	public void setReason(String reason) {
		this.reason = reason;
	}
}

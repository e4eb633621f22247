/*
 * Non-cancellable Bukkit event raised with the rocket silo being launched, giving listeners the
 * silo and, when one is recorded, the player who placed it.
 */
package com.MT.xxxtrigger50xxx.API.MTEvents;

import com.MT.xxxtrigger50xxx.Devices.Transport.RocketSilo;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

@SuppressWarnings("javadoc")
public final class RocketLaunchEvent extends Event{
	private static final HandlerList handlers = new HandlerList();
	private RocketSilo silo;
	

	public RocketLaunchEvent(RocketSilo silo) {
		this.setSilo(silo);
	}
	

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
	
	public static HandlerList getHandlerList() {
		return handlers;
	}


	public RocketSilo getSilo() {
		return silo;
	}

	public void setSilo(RocketSilo silo) {
		this.silo = silo;
	}
	
	/**
	 * Returns null when the silo records no placer UUID; a null silo throws here instead.
	 */
	public OfflinePlayer getOfflinePlayer() {
		OfflinePlayer offline = null;
		if(silo.getPlacerUUID()!=null) {
			offline = Bukkit.getOfflinePlayer(silo.getPlacerUUID());
		}
		return offline;
	}
}

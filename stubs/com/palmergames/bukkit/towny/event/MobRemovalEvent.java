// Stand-in for Towny's API (com.palmergames.bukkit.towny.event): fired before Towny removes a hostile mob from a town
// that has mobs turned off; cancelling keeps the mob.
package com.palmergames.bukkit.towny.event;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class MobRemovalEvent extends Event implements Cancellable {
	private static final HandlerList HANDLERS = new HandlerList();
	private final Entity entity;
	private boolean cancelled;

	public MobRemovalEvent(Entity entity) {
		this.entity = entity;
	}

	public Entity getEntity() {
		return entity;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

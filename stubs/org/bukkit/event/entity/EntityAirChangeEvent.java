// Stand-in for the game server API (org.bukkit.event.entity): an entity's remaining air is about to change to a new amount.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.HandlerList;

public class EntityAirChangeEvent extends EntityEvent {
	private int amount;

	public EntityAirChangeEvent(Entity entity, int amount) {
		super(entity);
		this.amount = amount;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	private static final HandlerList HANDLERS = new HandlerList();

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

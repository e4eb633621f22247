// Stand-in for the game server API (org.bukkit.event.entity): a sheared sheep regrows its wool.
package org.bukkit.event.entity;

import org.bukkit.entity.Sheep;
import org.bukkit.event.HandlerList;

public class SheepRegrowWoolEvent extends EntityEvent {
	public SheepRegrowWoolEvent(Sheep sheep) {
		super(sheep);
	}

	public Sheep getEntity() {
		return (Sheep) entity;
	}

	private static final HandlerList HANDLERS = new HandlerList();

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

// Stand-in for the game server API (org.bukkit.event.entity): a living entity picks up a dropped item.
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.HandlerList;

public class EntityPickupItemEvent extends EntityEvent {
	private final Item item;

	public EntityPickupItemEvent(LivingEntity entity, Item item) {
		super(entity);
		this.item = item;
	}

	public LivingEntity getEntity() {
		return (LivingEntity) entity;
	}

	public Item getItem() {
		return item;
	}

	private static final HandlerList HANDLERS = new HandlerList();

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

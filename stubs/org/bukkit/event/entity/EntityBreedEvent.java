// Stand-in for the game server API (org.bukkit.event.entity): two animals breed and a child is born.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.HandlerList;

public class EntityBreedEvent extends EntityEvent {
	public EntityBreedEvent(LivingEntity child, LivingEntity mother, LivingEntity father, LivingEntity breeder) {
		// Ignores the parents and breeder, which Bukkit keeps.
		super(child);
	}

	public LivingEntity getEntity() {
		return (LivingEntity) entity;
	}

	private static final HandlerList HANDLERS = new HandlerList();

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

// Stand-in for the game server API (org.bukkit.event.entity): two animals breed and a child is born.
package org.bukkit.event.entity;

import org.bukkit.event.HandlerList;
import org.bukkit.entity.LivingEntity;

public class EntityBreedEvent extends EntityEvent {
	private final LivingEntity mother, father, breeder;

	public EntityBreedEvent(LivingEntity child, LivingEntity mother, LivingEntity father, LivingEntity breeder) {
		super(child);
		this.mother = mother;
		this.father = father;
		this.breeder = breeder;
	}

	public LivingEntity getEntity() {
		return (LivingEntity) entity;
	}

	public LivingEntity getMother() {
		return mother;
	}

	public LivingEntity getFather() {
		return father;
	}

	public LivingEntity getBreeder() {
		return breeder;
	}

	private static final HandlerList HANDLERS = new HandlerList();

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

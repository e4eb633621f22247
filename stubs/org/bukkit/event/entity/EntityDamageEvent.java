// Stand-in for the game server API (org.bukkit.event.entity): an entity takes damage of some cause.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.HandlerList;

/**
 * An entity-damage event whose DamageCause lists only four of Bukkit's causes.
 */
public class EntityDamageEvent extends EntityEvent {
	public enum DamageCause {
		CUSTOM, ENTITY_ATTACK, SUFFOCATION, PROJECTILE
	}

	private final DamageCause cause;
	private double damage;

	public EntityDamageEvent(Entity entity, DamageCause cause, double damage) {
		super(entity);
		this.cause = cause;
		this.damage = damage;
	}

	public DamageCause getCause() {
		return cause;
	}

	public double getDamage() {
		return damage;
	}

	public void setDamage(double damage) {
		this.damage = damage;
	}

	private static final HandlerList HANDLERS = new HandlerList();

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

// Stand-in for the game server API (org.bukkit.event.entity): a projectile hit a block or an entity.
package org.bukkit.event.entity;

import org.bukkit.event.HandlerList;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Projectile;

public class ProjectileHitEvent extends EntityEvent {
	private final Block hitBlock;
	private final Entity hitEntity;

	public ProjectileHitEvent(Projectile projectile, Block hitBlock, Entity hitEntity) {
		super(projectile);
		this.hitBlock = hitBlock;
		this.hitEntity = hitEntity;
	}

	public Projectile getEntity() {
		return (Projectile) entity;
	}

	public Block getHitBlock() {
		return hitBlock;
	}

	public Entity getHitEntity() {
		return hitEntity;
	}

	private static final HandlerList HANDLERS = new HandlerList();

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

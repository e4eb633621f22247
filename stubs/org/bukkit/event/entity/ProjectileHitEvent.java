// Stand-in for the game server API (org.bukkit.event.entity): a projectile hit a block or an entity.
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Projectile;
import org.bukkit.event.HandlerList;

public class ProjectileHitEvent extends EntityEvent {
	private final Block hitBlock;

	public ProjectileHitEvent(Projectile projectile, Block hitBlock, Entity hitEntity) {
		super(projectile);
		// Ignores hitEntity, which Bukkit keeps.
		this.hitBlock = hitBlock;
	}

	public Projectile getEntity() {
		return (Projectile) entity;
	}

	public Block getHitBlock() {
		return hitBlock;
	}

	private static final HandlerList HANDLERS = new HandlerList();

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

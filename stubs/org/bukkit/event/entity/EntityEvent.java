// Stand-in for the game server API (org.bukkit.event.entity): base of the events about one entity.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import standin.CancellableEvent;

/**
 * Unlike Bukkit, every subclass is cancellable, EntityDeathEvent included.
 */
public abstract class EntityEvent extends CancellableEvent {
	protected final Entity entity;

	protected EntityEvent(Entity entity) {
		this.entity = entity;
	}

	public Entity getEntity() {
		return entity;
	}

	public EntityType getEntityType() {
		return entity.getType();
	}
}

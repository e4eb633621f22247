// Stand-in for ClearLag's API (me.minebuilders.clearlag.events): fired before ClearLag removes entities from a world;
// entities taken off the list are kept.
package me.minebuilders.clearlag.events;

import java.util.List;

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class EntityRemoveEvent extends Event {
	private static final HandlerList HANDLERS = new HandlerList();
	private final List<Entity> entityList;
	private final World world;

	public EntityRemoveEvent(List<Entity> entityList, World world) {
		this.entityList = entityList;
		this.world = world;
	}

	/** The entities about to be removed (changeable). */
	public List<Entity> getEntityList() {
		return entityList;
	}

	public World getWorld() {
		return world;
	}

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

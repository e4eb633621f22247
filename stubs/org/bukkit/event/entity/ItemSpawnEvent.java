// Stand-in for the game server API (org.bukkit.event.entity): a dropped item entity appears in a world.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.event.HandlerList;

public class ItemSpawnEvent extends EntityEvent {
	public ItemSpawnEvent(Item item) {
		super(item);
	}

	public Item getEntity() {
		return (Item) entity;
	}

	public Location getLocation() {
		return entity.getLocation();
	}

	private static final HandlerList HANDLERS = new HandlerList();

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

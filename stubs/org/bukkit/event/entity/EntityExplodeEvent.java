// Stand-in for the game server API (org.bukkit.event.entity): an entity explodes; blockList() holds the blocks it will destroy.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.HandlerList;

public class EntityExplodeEvent extends EntityEvent {
	private final Location location;
	private final List<Block> blocks;

	public EntityExplodeEvent(Entity entity, Location location, List<Block> blocks) {
		super(entity);
		this.location = location;
		this.blocks = blocks;
	}

	public Location getLocation() {
		return location;
	}

	public List<Block> blockList() {
		return blocks;
	}

	private static final HandlerList HANDLERS = new HandlerList();

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

// Stand-in for the game server API (org.bukkit.event.entity): an entity (e.g. a falling block landing) changes a block to new block data.
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.event.HandlerList;

public class EntityChangeBlockEvent extends EntityEvent {
	private final Block block;
	private final BlockData to;

	public EntityChangeBlockEvent(Entity entity, Block block, BlockData to) {
		super(entity);
		this.block = block;
		this.to = to;
	}

	public Block getBlock() {
		return block;
	}

	public BlockData getBlockData() {
		return to;
	}

	private static final HandlerList HANDLERS = new HandlerList();

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

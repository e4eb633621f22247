// Stand-in for the game server API (org.bukkit.event.block): a crop or plant grows.
package org.bukkit.event.block;

import org.bukkit.event.HandlerList;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

public class BlockGrowEvent extends BlockEvent {
	private final BlockState newState;

	public BlockGrowEvent(Block block, BlockState newState) {
		super(block);
		this.newState = newState;
	}

	public BlockState getNewState() {
		return newState;
	}

	private static final HandlerList HANDLERS = new HandlerList();

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

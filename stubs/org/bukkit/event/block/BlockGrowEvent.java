// Stand-in for the game server API (org.bukkit.event.block): a crop or plant grows.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.HandlerList;

public class BlockGrowEvent extends BlockEvent {
	public BlockGrowEvent(Block block) {
		super(block);
	}

	private static final HandlerList HANDLERS = new HandlerList();

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

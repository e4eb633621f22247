// Stand-in for the game server API (org.bukkit.event.block): a block spreads (grass, fire, vines) from a source block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.HandlerList;

public class BlockSpreadEvent extends BlockGrowEvent {
	private final Block source;

	public BlockSpreadEvent(Block block, Block source) {
		super(block);
		this.source = source;
	}

	public Block getSource() {
		return source;
	}

	private static final HandlerList HANDLERS = new HandlerList();

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

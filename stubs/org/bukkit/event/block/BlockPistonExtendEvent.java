// Stand-in for the game server API (org.bukkit.event.block): a piston extends, pushing the listed blocks.
package org.bukkit.event.block;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.event.HandlerList;

public class BlockPistonExtendEvent extends BlockEvent {
	private final List<Block> blocks;

	public BlockPistonExtendEvent(Block piston, List<Block> blocks) {
		super(piston);
		this.blocks = blocks;
	}

	/** The blocks that will move. */
	public List<Block> getBlocks() {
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

// Stand-in for the game server API (org.bukkit.event.block): a block (e.g. a bed) explodes; blockList() holds the blocks it will destroy.
package org.bukkit.event.block;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.event.HandlerList;

public class BlockExplodeEvent extends BlockEvent {
	private final List<Block> blocks;

	public BlockExplodeEvent(Block block, List<Block> blocks) {
		super(block);
		this.blocks = blocks;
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

// Stand-in for the game server API (org.bukkit.event.block): base of the events about one block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import standin.CancellableEvent;

/**
 * Bukkit's BlockEvent is not cancellable in itself; here every subclass is.
 */
public abstract class BlockEvent extends CancellableEvent {
	protected final Block block;

	protected BlockEvent(Block block) {
		this.block = block;
	}

	public Block getBlock() {
		return block;
	}
}

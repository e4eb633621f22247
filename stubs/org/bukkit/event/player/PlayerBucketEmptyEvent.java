// Stand-in for the game server API (org.bukkit.event.player): a player empties a bucket onto a block.
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerBucketEmptyEvent extends PlayerEvent {
	private final Block block;
	private final Material bucket;

	public PlayerBucketEmptyEvent(Player player, Block block, Material bucket) {
		super(player);
		this.block = block;
		this.bucket = bucket;
	}

	/** The block the liquid goes into. */
	public Block getBlock() {
		return block;
	}

	public Material getBucket() {
		return bucket;
	}

	private static final HandlerList HANDLERS = new HandlerList();

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

// Stand-in for the game server API (org.bukkit.event.block): a player places the held item as a block. The block already holds the new type while
// handlers run; the server puts the old block back if the event is cancelled.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends BlockEvent {
	private final Player player;
	private final ItemStack itemInHand;

	public BlockPlaceEvent(Block placed, ItemStack itemInHand, Player player) {
		super(placed);
		this.player = player;
		this.itemInHand = itemInHand;
	}

	public Block getBlockPlaced() {
		return block;
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public Player getPlayer() {
		return player;
	}

	private static final HandlerList HANDLERS = new HandlerList();

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

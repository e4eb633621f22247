// Stand-in for the game server API (org.bukkit.event.block): a broken block drops its items.
package org.bukkit.event.block;

import org.bukkit.event.HandlerList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;

public class BlockDropItemEvent extends BlockEvent {
	private final Player player;
	private final List<Item> items;

	public BlockDropItemEvent(Block block, Player player, List<Item> items) {
		super(block);
		this.player = player;
		this.items = items;
	}

	public Player getPlayer() {
		return player;
	}

	public List<Item> getItems() {
		return items;
	}

	private static final HandlerList HANDLERS = new HandlerList();

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

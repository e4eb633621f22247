// Stand-in for the game server API (org.bukkit.event.block): a dispenser or dropper dispenses an item.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class BlockDispenseEvent extends BlockEvent {
	private ItemStack item;

	public BlockDispenseEvent(Block block, ItemStack item) {
		super(block);
		this.item = item;
	}

	public ItemStack getItem() {
		return item;
	}

	public void setItem(ItemStack item) {
		this.item = item;
	}

	private static final HandlerList HANDLERS = new HandlerList();

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

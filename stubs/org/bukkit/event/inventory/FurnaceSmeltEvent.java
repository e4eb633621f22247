// Stand-in for the game server API (org.bukkit.event.inventory): a furnace finishes smelting a source item into a result.
package org.bukkit.event.inventory;

import org.bukkit.block.Block;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.inventory.ItemStack;

public class FurnaceSmeltEvent extends BlockEvent {
	private final ItemStack source;
	private ItemStack result;

	public FurnaceSmeltEvent(Block furnace, ItemStack source, ItemStack result) {
		super(furnace);
		this.source = source;
		this.result = result;
	}

	public ItemStack getSource() {
		return source;
	}

	public ItemStack getResult() {
		return result;
	}

	public void setResult(ItemStack result) {
		this.result = result;
	}

	private static final HandlerList HANDLERS = new HandlerList();

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

// Stand-in for LiteFarm's API (com.azlagor.litefarm.API.events): a player harvests a grown LiteFarm crop; the drop
// list may be changed by listeners before the drops fall.
package com.azlagor.litefarm.API.events;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class HarvestEvent extends Event {
	private static final HandlerList HANDLERS = new HandlerList();
	private final Player player;
	private final Block block;
	private final List<ItemStack> dropItems;

	public HarvestEvent(Player player, Block block, List<ItemStack> dropItems) {
		this.player = player;
		this.block = block;
		this.dropItems = dropItems;
	}

	public Player getPlayer() {
		return player;
	}

	public Block getBlock() {
		return block;
	}

	public List<ItemStack> getDropItems() {
		return dropItems;
	}

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

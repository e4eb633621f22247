// Stand-in for the game server API (org.bukkit.event.player): a player swaps the items of main and off hand.
package org.bukkit.event.player;

import org.bukkit.event.HandlerList;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerSwapHandItemsEvent extends PlayerEvent {
	private final ItemStack mainHand, offHand;

	public PlayerSwapHandItemsEvent(Player player, ItemStack mainHandItem, ItemStack offHandItem) {
		super(player);
		this.mainHand = mainHandItem;
		this.offHand = offHandItem;
	}

	public ItemStack getMainHandItem() {
		return mainHand;
	}

	public ItemStack getOffHandItem() {
		return offHand;
	}

	private static final HandlerList HANDLERS = new HandlerList();

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

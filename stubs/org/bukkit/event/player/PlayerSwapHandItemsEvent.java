// Stand-in for the game server API (org.bukkit.event.player): a player swaps the items of main and off hand.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerSwapHandItemsEvent extends PlayerEvent {
	public PlayerSwapHandItemsEvent(Player player) {
		super(player);
	}

	private static final HandlerList HANDLERS = new HandlerList();

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

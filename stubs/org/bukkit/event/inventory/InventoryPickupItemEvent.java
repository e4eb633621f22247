// Stand-in for the game server API (org.bukkit.event.inventory): a hopper (or hopper minecart) picks up a dropped item.
package org.bukkit.event.inventory;

import org.bukkit.entity.Item;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import standin.CancellableEvent;

public class InventoryPickupItemEvent extends CancellableEvent {
	private final Inventory inventory;
	private final Item item;

	public InventoryPickupItemEvent(Inventory inventory, Item item) {
		this.inventory = inventory;
		this.item = item;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public Item getItem() {
		return item;
	}

	private static final HandlerList HANDLERS = new HandlerList();

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

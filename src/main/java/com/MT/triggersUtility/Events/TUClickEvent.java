package com.MT.triggersUtility.Events;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/**
 * A click in a TU inventory that is not an interface, such as a device screen. It carries the
 * inventory's data string (the device name for device screens) and the original click, which the
 * listener can cancel. Firing it cancels nothing by itself.
 */
public class TUClickEvent extends Event {

	/**
	 * Bukkit finds listeners through the static getHandlerList, so each event class keeps its own
	 * list.
	 */
	private static final HandlerList handlers = new HandlerList();
	private Inventory inventory;
	private String data;
	/**
	 * This event has no cancel state of its own. Cancelling goes through this click.
	 */
	private InventoryClickEvent event;

	public TUClickEvent(Inventory inventory, String data, InventoryClickEvent event) {
		this.inventory = inventory;
		this.data = data;
		this.event = event;
	}

	/**
	 * The clicked inventory, the one made by TUInventory.createInventory.
	 */
	public Inventory getInventory() {
		return inventory;
	}

	/**
	 * The data string the inventory was created with.
	 */
	public String getData() {
		return data;
	}

	/**
	 * The original click. Cancelling it keeps the item in its slot.
	 */
	public InventoryClickEvent getEvent() {
		return event;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}

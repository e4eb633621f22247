// Stand-in for the game server API (org.bukkit.event.inventory): base of the events about an open inventory view.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import standin.CancellableEvent;

public abstract class InventoryEvent extends CancellableEvent {
	protected final InventoryView view;

	protected InventoryEvent(InventoryView view) {
		this.view = view;
	}

	public InventoryView getView() {
		return view;
	}

	/** The top inventory of the view. */
	public Inventory getInventory() {
		return view.getTopInventory();
	}
}

// Stand-in for the game server API (org.bukkit.event.inventory): items dragged across several raw slots of an open view.
package org.bukkit.event.inventory;

import java.util.Set;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryEvent {
	private final Set<Integer> rawSlots;

	public InventoryDragEvent(InventoryView view, Set<Integer> rawSlots) {
		super(view);
		this.rawSlots = rawSlots;
	}

	public HumanEntity getWhoClicked() {
		return view.getPlayer();
	}

	public Set<Integer> getRawSlots() {
		return rawSlots;
	}

	private static final HandlerList HANDLERS = new HandlerList();

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

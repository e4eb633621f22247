// Stand-in for the game server API (org.bukkit.event.inventory): a click on a raw slot of an open view. Raw slots 0..top size-1 are the top inventory; the
// next 27 are the player's slots 9..35 and the last 9 the hotbar 0..8; -999 is outside the window.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent {
	private final int rawSlot;
	private final ClickType click;

	public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
		super(view);
		this.rawSlot = rawSlot;
		this.click = click;
	}

	public HumanEntity getWhoClicked() {
		return view.getPlayer();
	}

	public ClickType getClick() {
		return click;
	}

	public boolean isLeftClick() {
		return click.isLeftClick();
	}

	public boolean isRightClick() {
		return click.isRightClick();
	}

	public boolean isShiftClick() {
		return click.isShiftClick();
	}

	/** The inventory the raw slot belongs to, null outside the window. */
	public Inventory getClickedInventory() {
		return view.getInventory(rawSlot);
	}

	/** The slot index inside the clicked inventory (-1 outside the window). */
	public int getSlot() {
		return view.getInventory(rawSlot) == null ? -1 : view.convertSlot(rawSlot);
	}

	public ItemStack getCurrentItem() {
		Inventory inv = getClickedInventory();
		return inv == null ? null : inv.getItem(getSlot());
	}

	public ItemStack getCursor() {
		return view.getCursor();
	}

	public void setCursor(ItemStack item) {
		view.setCursor(item);
	}

	private static final HandlerList HANDLERS = new HandlerList();

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

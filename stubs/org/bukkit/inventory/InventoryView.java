// Stand-in for the game server API (org.bukkit.inventory): what a player has open, a top inventory over their own.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import standin.inventory.SimpleInventory;

/**
 * Raw slots count the top inventory first (0 .. top size - 1), then the bottom one. When the bottom is a
 * player inventory, its raw slots run storage 9-35 first and the hotbar 0-8 last, as the game shows them.
 */
public class InventoryView {

	private final HumanEntity player;
	private final Inventory top;
	private final Inventory bottom;
	private String title;
	private ItemStack cursor;

	public InventoryView(HumanEntity player, Inventory top, Inventory bottom, String title) {
		this.player = player;
		this.top = top;
		this.bottom = bottom;
		this.title = title;
		if (top instanceof SimpleInventory) ((SimpleInventory) top).addViewer(player);
		if (bottom instanceof SimpleInventory) ((SimpleInventory) bottom).addViewer(player);
	}

	/** Stand-in: the player no longer views this (called when the view closes). */
	public void detach() {
		if (top instanceof SimpleInventory) ((SimpleInventory) top).removeViewer(player);
		if (bottom instanceof SimpleInventory) ((SimpleInventory) bottom).removeViewer(player);
	}

	public Inventory getTopInventory() {
		return top;
	}

	public Inventory getBottomInventory() {
		return bottom;
	}

	public HumanEntity getPlayer() {
		return player;
	}

	public InventoryType getType() {
		return top.getType();
	}

	public String getTitle() {
		return title;
	}

	/** The item on the player's cursor while this view is open; never null (air when empty). */
	public ItemStack getCursor() {
		return cursor == null ? new ItemStack(Material.AIR, 0) : cursor;
	}

	public void setCursor(ItemStack item) {
		this.cursor = item == null || item.getType() == Material.AIR ? null : item;
	}

	public int countSlots() {
		return top.getSize() + bottomRawSize();
	}

	private int bottomRawSize() {
		return bottom instanceof PlayerInventory ? 36 : bottom.getSize();
	}

	/** The inventory a raw slot belongs to, or null when out of range. */
	public Inventory getInventory(int rawSlot) {
		if (rawSlot < 0 || rawSlot >= countSlots()) return null;
		return rawSlot < top.getSize() ? top : bottom;
	}

	/** The raw slot's index within its own inventory. */
	public int convertSlot(int rawSlot) {
		if (rawSlot < top.getSize()) return rawSlot;
		int slot = rawSlot - top.getSize();
		if (bottom instanceof PlayerInventory) {
			return slot < 27 ? slot + 9 : slot - 27;
		}
		return slot;
	}

	public ItemStack getItem(int rawSlot) {
		Inventory inv = getInventory(rawSlot);
		return inv == null ? null : inv.getItem(convertSlot(rawSlot));
	}

	public void setItem(int rawSlot, ItemStack item) {
		Inventory inv = getInventory(rawSlot);
		if (inv != null) inv.setItem(convertSlot(rawSlot), item);
	}

	/** Closes this view for its player (the player then fires InventoryCloseEvent). */
	public void close() {
		player.closeInventory();
	}
}

// Stand-in for the game server API (org.bukkit.event.player): a player clicks a block or the air with an item (or an empty hand).
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class PlayerInteractEvent extends PlayerEvent {
	private final Action action;
	private final ItemStack item;
	private final Block clicked;
	private final EquipmentSlot hand;
	private final Vector clickedPosition;

	public PlayerInteractEvent(Player player, Action action, ItemStack item, Block clicked, EquipmentSlot hand, Vector clickedPosition) {
		super(player);
		this.action = action;
		this.item = item;
		this.clicked = clicked;
		this.hand = hand;
		this.clickedPosition = clickedPosition;
	}

	public Action getAction() {
		return action;
	}

	/** The item in the hand, null for an empty hand. */
	public ItemStack getItem() {
		return item;
	}

	public Block getClickedBlock() {
		return clicked;
	}

	public EquipmentSlot getHand() {
		return hand;
	}

	/** Where on the clicked block, each axis 0..1 relative to its corner. */
	public Vector getClickedPosition() {
		return clickedPosition;
	}

	private static final HandlerList HANDLERS = new HandlerList();

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

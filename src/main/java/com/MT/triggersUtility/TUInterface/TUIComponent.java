package com.MT.triggersUtility.TUInterface;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * One clickable slot of a TUInterface: a slot, the stack shown there and click and update hooks
 * that subclasses override. TUInventory.onClick calls the click hooks, TUInventory.onSecond and
 * TUInterfaceScrolling.updateScrolling call onUpdate.
 * Fields are private because subclasses are local classes that use the enclosing method's
 * variables of the same names.
 */
public class TUIComponent {

	private int slot;
	private ItemStack linkedStack;
	private TUInterface tuface;
	private String tag;
	/**
	 * Nothing here sets it, so it stays false unless a subclass overrides isForceCancel.
	 */
	private boolean forceCancel = false;

	/**
	 * The stack reference is kept as it is, so changes to the given stack show up in the
	 * component the next time it is drawn.
	 */
	public TUIComponent(int slot, ItemStack linkStack) {
		this.slot = slot;
		this.linkedStack = linkStack;
	}

	public int getSlot() {
		return slot;
	}

	public ItemStack getLinkedStack() {
		return linkedStack;
	}

	/**
	 * The new stack is shown only after createItemStack.
	 */
	public void setLinkedStack(ItemStack linkedStack) {
		this.linkedStack = linkedStack;
	}

	/**
	 * Draws the linked stack, unchanged, into the owner's inventory at this slot. Does nothing
	 * before the component is added to an interface.
	 */
	public void createItemStack() {
		if (tuface == null || tuface.getInv() == null) {
			return;
		}
		// A null linked stack empties the slot.
		tuface.getInv().setItem(slot, linkedStack);
	}

	public TUInterface getTuface() {
		return tuface;
	}

	/**
	 * Set by TUInterface.addComponent.
	 */
	public void setTuface(TUInterface tuface) {
		// Does not draw. addComponent calls createItemStack after setting it.
		this.tuface = tuface;
	}

	/**
	 * A free label, null until set.
	 */
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Cancels clicks on this slot even when the slot is exempt from the interface's cancelling.
	 */
	public boolean isForceCancel() {
		return forceCancel;
	}

	//Methods to be overridden

	public void onLeftClick(Player p) {
	}

	/**
	 * Called right after onLeftClick with the click event.
	 */
	public void onLeftClickFull(Player p, InventoryClickEvent e) {
	}

	public void onShiftLeftClick(Player p) {
	}

	public void onRightClick(Player p) {
	}

	public void onShiftRightClick(Player p) {
	}

	public void onMiddleClick(Player p) {
	}

	/**
	 * Called every third second while the interface has viewers and after each updateScrolling.
	 */
	public void onUpdate() {
	}
}

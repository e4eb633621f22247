package com.MT.triggersUtility.TUInterface;

import java.util.ArrayList;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * A chest menu made of TUIComponents. The inventory is made through TUInventory.createInventory
 * with "Interface" in its data, and openInterface registers the interface in
 * TUInventory.storedInterfaces, where TUInventory routes clicks, closes and updates to it.
 * Fields are private because subclasses are local classes that use the enclosing method's
 * variables of the same names.
 */
public class TUInterface {

	private Inventory inv;
	private ArrayList<TUIComponent> components = new ArrayList<TUIComponent>();
	private ArrayList<String> tags = new ArrayList<String>();

	/**
	 * @param interfaceName Title of the inventory
	 * @param inventorySize Number of rows, 6 gives 54 slots
	 */
	public TUInterface(String interfaceName, int inventorySize) {
		// inventorySize counts rows, not slots.
		this.inv = TUInventory.createInventory(interfaceName, inventorySize, "Interface");
	}

	public Inventory getInv() {
		return inv;
	}

	/**
	 * A copy of the component list, so callers may add components while looping over it.
	 */
	public ArrayList<TUIComponent> getComponents() {
		return new ArrayList<TUIComponent>(components);
	}

	/**
	 * @return The component at the slot, or null if there is none
	 */
	public TUIComponent getComponent(int slot) {
		// Linear search. addComponent keeps at most one component per slot, so the first match is
		// the only one.
		for (TUIComponent comp : components) {
			if (comp.getSlot() == slot) {
				return comp;
			}
		}
		return null;
	}

	/**
	 * Attaches the component and draws its stack. A component already at the same slot is
	 * replaced, since clicks only reach the first component at a slot.
	 */
	public void addComponent(TUIComponent comp) {
		TUIComponent old = getComponent(comp.getSlot());
		if (old != null) {
			// The replaced component keeps its tuface, so a later createItemStack on it still
			// draws into this inventory.
			components.remove(old);
		}
		comp.setTuface(this);
		components.add(comp);
		// Drawn at once, so a component added while players watch shows without reopening.
		comp.createItemStack();
	}

	/**
	 * Registers the interface again on every call, because the once-every-three-seconds sweep in
	 * TUInventory drops interfaces that had no viewers, for example while a player types a chat
	 * reply.
	 */
	public void openInterface(Player p) {
		// put with the same inventory key replaces the entry, so repeated opens keep one
		// registration.
		TUInventory.storedInterfaces.put(inv, this);
		p.openInventory(inv);
	}

	//Tags

	public boolean hasTag(String tag) {
		return tags.contains(tag);
	}

	public void addTag(String tag) {
		// Tags stay unique, so a single removal always clears a tag.
		if (!tags.contains(tag)) {
			tags.add(tag);
		}
	}

	/**
	 * Removes the tag and every tag that starts with it, so removeTag("CAT") also removes
	 * "CAT:SIFTER".
	 */
	public void removeTag(String tag) {
		// Prefix match: removeTag("CAT") also removes "CATS", and removeTag("") clears every tag.
		tags.removeIf(t -> t.startsWith(tag));
	}

	//Click cancelling, subclasses override these to let items move

	/**
	 * Clicks in the interface are cancelled, so its items cannot be taken.
	 */
	public boolean isCancelClick() {
		return true;
	}

	/**
	 * Exempt slots keep their normal click behaviour. No slot is exempt.
	 */
	public boolean isExemptFromCancelClick(int slot) {
		// TUIComponent.isForceCancel still cancels an exempt slot.
		return false;
	}

	//Methods to be overridden

	public void onClose(Player p, InventoryCloseEvent e) {
	}

	/**
	 * A click in the player's own inventory while this interface is open.
	 */
	public void playerInventoryClick(Player p, ItemStack clicked, InventoryClickEvent e) {
	}
}

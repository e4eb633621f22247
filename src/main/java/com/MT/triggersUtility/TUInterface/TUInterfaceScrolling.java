package com.MT.triggersUtility.TUInterface;

import java.util.ArrayList;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Specific code that handles scrolling based interfaces
 * Includes buttons for scrolling and button interaction code
 */
public class TUInterfaceScrolling extends TUInterface {
	
	/**
	 * Must be set through setScrollingSlots before updateScrolling or canScroll run, since both
	 * loop over it.
	 */
	private ArrayList<Integer> scrollingSlots;

	public TUInterfaceScrolling(String interfaceName, int inventorySize) {
		super(interfaceName, inventorySize);
	}
	
	private int page = 0;
	private int pageSize = 0;
	
	private TUIComponent leftComp;
	private TUIComponent rightComp;
	private TUIComponent leftRightComp;
	
	public int getPage() {
		return page;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPage(int page) {
		// Negative pages clamp to 0, and the page only changes when the target page has at least
		// one item, so scrolling past the last page leaves it unchanged.
		if (page < 0) {
			page = 0;
		}
		if (canScroll(page)) {
			this.page = page;
		}	
	}

	public ArrayList<Integer> getScrollingSlots() {
		return scrollingSlots;
	}

	public void setScrollingSlots(ArrayList<Integer> scrollingSlots) {
		this.scrollingSlots = scrollingSlots;
		// A page holds one item per scrolling slot, so page n starts at index n * pageSize; with
		// 18 slots, page 2 shows indices 36 to 53.
		this.pageSize = scrollingSlots.size();
	}
	
	//Methods to be overridden

	/**
	 * 
	 * @param index Index of the current element to be added, for a 9x2 grid going left -> right, top -> bottom
	 * 0  1  2  3  4  5  6  7  8
	 * 9  10 11 12 13 14 15 16 17
	 * @return Item to be placed in the slot specified for the said index on the current page
	 */
	public ItemStack defineScrolling(int index) {		
		// With this default every page is empty, so the page stays at 0 unless a subclass
		// overrides this.
		return null;		
	}
	
	public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent t) {
		
	}
	
	public void scrollingMenuClick(Player player, ItemStack item, InventoryClickEvent t) {
		
	}
	
	//Internal methods

	/**
	 * Main update method called to refresh an inventory's layout
	 */
	public void updateScrolling() {
		Inventory inv = getInv();
		int pageOffset = page * pageSize;
		for (Integer i = 0; i < scrollingSlots.size(); i++) {
			ItemStack stack = defineScrolling(i + pageOffset);
			if (stack != null) {
				inv.setItem(scrollingSlots.get(i), stack);
			} else {
				inv.setItem(scrollingSlots.get(i), new ItemStack(Material.AIR));
			}
		}
		for (TUIComponent comp : this.getComponents()) {
			comp.onUpdate();
		}
	}
	
	/**
	 * Called to detect whether a page number has items to be placed.
	 * @param pageTest The page number to detect items on
	 * @return if there is actually stuff to place onto the inventory
	 */
	public boolean canScroll(int pageTest) {
		// A page counts as having items if any slot index on it returns non-null, not only the
		// first.
		int pageOffset = pageTest * pageSize;
		int setItems = 0;
		for (Integer i = 0; i < scrollingSlots.size(); i++) {
			ItemStack stack = defineScrolling(i + pageOffset);
			if (stack != null) {
				setItems++;
			}
		}
		if (setItems > 0) {
			return true;
		}
		return false;
	}

	public void scrollLeft() {
		setPage(getPage() - 1);
		updateScrolling();
	}

	public void scrollRight() {
		setPage(getPage() + 1);
		updateScrolling();
	}

	public TUIComponent getLeftComp() {
		return leftComp;
	}

	public void setLeftComp(TUIComponent leftComp) {
		this.leftComp = leftComp;
	}

	public TUIComponent getRightComp() {
		return rightComp;
	}

	public void setRightComp(TUIComponent rightComp) {
		this.rightComp = rightComp;
	}

	public TUIComponent getLeftRightComp() {
		return leftRightComp;
	}

	public void setLeftRightComp(TUIComponent leftRightComp) {
		this.leftRightComp = leftRightComp;
	}	
}

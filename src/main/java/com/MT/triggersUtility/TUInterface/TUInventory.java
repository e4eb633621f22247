package com.MT.triggersUtility.TUInterface;

import com.MT.triggersUtility.Events.ServerTimeUpdate;
import com.MT.triggersUtility.Events.TUClickEvent;
import com.MT.triggersUtility.TUMaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class TUInventory implements Listener {
	
	/**
	 * Maps each created inventory to its data string; a "Interface" substring in that string marks
	 * it as an interface. Entries leave only through removeTUIInv.
	 */
	private static HashMap<Inventory, String> storedInventory = new HashMap<Inventory, String>();
	public static HashMap<Inventory, TUInterface> storedInterfaces = new HashMap<Inventory, TUInterface>();
		
	public static Inventory createInventory(InventoryType type, String name, String data) {
		Inventory inv = Bukkit.createInventory(null, type, name);
		storedInventory.put(inv, data);
		return inv;
	}
		
	public static Inventory createInventory(String name, int multipleOf9Rows, String data) {
		Inventory inv = Bukkit.createInventory(null, 9*multipleOf9Rows, name);
		storedInventory.put(inv, data);
		return inv;
	}
	
	@EventHandler
	public void onSecond(ServerTimeUpdate e) {
		// Components refresh only when the time passes isMultipleOf with 3, not on every time
		// update.
		if (TUMaths.isMultipleOf(e.getTime(), 3)) {
			// Iterates over a copy of the keys so entries can be removed inside the loop without a
			// ConcurrentModificationException.
			for (Inventory inv : new ArrayList<Inventory>(storedInterfaces.keySet())) {
				TUInterface face = storedInterfaces.get(inv);
				if (face.getInv().getViewers().size() <= 0) {
					// Interfaces with no viewers are dropped, after which clicks on that inventory
					// find no TUInterface.
					storedInterfaces.remove(face.getInv());
				} else {
					for (TUIComponent comp : face.getComponents()) {
						comp.onUpdate();
					}
				}
			}
		}
	}
	
	public static ArrayList<TUInterface> getInterfaces() {
		return new ArrayList<TUInterface>(storedInterfaces.values());
	}
	
	@EventHandler
	public void onDrag(InventoryDragEvent e) {
		if (storedInventory.containsKey(e.getInventory())) {	
			//If the inventory has "Interface" in its data it will cancel the drag if items are dragged over the custom inventory
			if (storedInventory.get(e.getView().getTopInventory()).contains("Interface")) {
				for (int rawSlot : e.getRawSlots()) {					
					// Raw slots below the top inventory's size belong to the top inventory. In a
					// 27 slot chest these are 0 to 26, and one such slot cancels the whole drag.
					if (rawSlot <= e.getView().getTopInventory().getSize()-1) {
						e.setCancelled(true);
						break;
					}
				}			}		}	}
	
	@EventHandler
	public void onClose(InventoryCloseEvent e) {
		if (storedInterfaces.containsKey(e.getInventory())) {
			storedInterfaces.get(e.getInventory()).onClose((Player) e.getPlayer(), e);
		}
	}
	
	
	@EventHandler
	public void onClick(InventoryClickEvent e) {
		//Order of importance
		//Is it a number key click on an interface? Cancel click it.
		if (e.getClick().equals(ClickType.NUMBER_KEY)) {
			// Number key clicks are handled first so hotbar swaps cannot move items in or out of
			// an interface.
			if (storedInterfaces.containsKey(e.getInventory())) {
				e.setCancelled(true);
				return;
			}
		}
		//Interface related things
		//Invoke playerInventoryClick and cancel shift clicks on it if player clicks Inventory on interface
		if (e.getClickedInventory() != null
				&& e.getClickedInventory().getType().equals(InventoryType.PLAYER)
				&& e.getView().getTopInventory() != null
				&& storedInventory.containsKey(e.getView().getTopInventory())
				&& storedInventory.get(e.getView().getTopInventory()).contains("Interface")) {
			
			TUInterface face = storedInterfaces.get(e.getView().getTopInventory());
			Player player = (Player) e.getWhoClicked();
			face.playerInventoryClick(player, e.getCurrentItem(), e);
			//If clicked on inventory and the inventory is a TUI-Interface
			if (e.getClick().toString().contains("SHIFT") || e.getClick().equals(ClickType.DOUBLE_CLICK)) {
				e.setCancelled(true);
				return;
			}				
		} //Custom MT Interfaces
		ItemStack targetItem = e.getCurrentItem(); 
		// An empty slot falls back to the cursor item; if both are empty the click is ignored.
		if (targetItem == null || (targetItem != null && targetItem.getType().equals(Material.AIR))) {
			targetItem = e.getCursor();
		}
		if (targetItem != null && !targetItem.getType().equals(Material.AIR)) {
			if (storedInventory.containsKey(e.getClickedInventory())) {
				//If the inventory contains "Interface" in its data, it is a custom inventory, otherwise just treat it like a normal inventory with information.
				if (storedInventory.get(e.getClickedInventory()).contains("Interface")) {
					TUInterface face = storedInterfaces.get(e.getClickedInventory());
					//Slots on the exempt cancel clicking list keep their normal click behaviour, others use the interface's cancel clicking
					if (!face.isExemptFromCancelClick(e.getSlot())) {
						e.setCancelled(face.isCancelClick());
					}
					Player player = (Player) e.getWhoClicked();
					for (TUIComponent comp : face.getComponents()) { //If component is at the clicked slot
						// Only the first matching component with a left, right or middle click
						// handles it. Other click types keep looping.
						if (comp.getSlot() == e.getSlot()) {
							if (comp.isForceCancel()) {
								e.setCancelled(true);
							}			
							if (e.isLeftClick()) {
								if (!e.isShiftClick()) {
									comp.onLeftClick(player);
									comp.onLeftClickFull(player, e);
								} else {
									comp.onShiftLeftClick(player);
								}
								break;
							} else if (e.isRightClick()) {
								if (!e.isShiftClick()) {
									comp.onRightClick(player);
								} else {
									comp.onShiftRightClick(player);
								}
								break;
							} else if (e.getClick().equals(ClickType.MIDDLE)) {
								comp.onMiddleClick(player);
								break;
							}
						}
					}
					// Slot -1 is a click outside the window.
					if (e.getSlot() != -1 && targetItem != null) {
						if (!targetItem.getType().equals(Material.AIR)) {
							//If the current interface uses a scrolling layout, so buttons to scroll left or right and slots to use for printing out items						
							if (face instanceof TUInterfaceScrolling) {
								TUInterfaceScrolling scrolling = (TUInterfaceScrolling) face;
								//Clicks inside of the scrolling slots are handled as actions
								if (scrolling.getScrollingSlots().contains(e.getSlot())) {									
									//Signifies action, elements inside of the scrolling slots are supposed to be scrolled
									//This is because the interface doesn't really have components and just has a set of slots
									scrolling.scrollingActionClick(player, targetItem, e);
									// Returning here means scrollingMenuClick is not called for
									// clicks in the scrolling area.
									return;
								} else { //Detect clicked scroll left and scroll right buttons
									// Buttons are matched by comparing the item with the linked
									// stack, not by slot, so buttons with equal stacks all fire.
									if (scrolling.getLeftComp() != null && scrolling.getLeftComp().getLinkedStack().equals(targetItem)) {
										scrolling.scrollLeft();
									}
									if (scrolling.getRightComp() != null && scrolling.getRightComp().getLinkedStack().equals(targetItem)) {
										scrolling.scrollRight();
									}
									if (scrolling.getLeftRightComp() != null && scrolling.getLeftRightComp().getLinkedStack().equals(targetItem)) {
										if (e.isLeftClick()) {
											scrolling.scrollLeft();
										}
										if (e.isRightClick()) {
											scrolling.scrollRight();
										}
									}
								}
								scrolling.scrollingMenuClick(player, targetItem, e);
							}						}
					}
				} else { //If it doesn't have "Interface" in its data, just invoke a normal click event                  
					// Plain data inventories get a TUClickEvent carrying their data string instead
					// of interface handling.
					Bukkit.getPluginManager().callEvent(new TUClickEvent(e.getClickedInventory(), storedInventory.get(e.getClickedInventory()), e));
				}
			}
		}
	}
	
	public static boolean isTUInv(Inventory inv) {
		return storedInventory.containsKey(inv);
	}
	
	public static String getTUInvData(Inventory inv) {
		return storedInventory.get(inv);
	}
	
	public static boolean isInterface(Inventory inv) {
		return storedInterfaces.keySet().contains(inv);
	}
	
	public static TUInterface getInterface(Inventory inv) {
		return storedInterfaces.get(inv);
	}
	
	public static void removeTUIInv(Inventory inv) {
		storedInventory.remove(inv);
	}
}

/*
 * A debug device that copies whatever item sits in slot 22 into one of the output slots 15 to 17
 * on each action. It needs a grid reporting at least 5 power but draws none, and it has no grid
 * range and no idle or action power. updateUI builds the three-row menu once, then redraws the
 * panes and an info item showing the timer and any failure reason.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.triggersUtility.TUInterface.TUInventory;
import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ItemForge extends Device{

	private static final long serialVersionUID = -3929401797254451215L;

	
	public ItemForge(Location loc) {
		super(loc);
		setMaterial("CRAFTING_TABLE");
		deviceName = "Item Forge";
		setActionTimer(1);
		setGridRange(0);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(0);
		setActionPower(0);
		
		addTag("Debug Item");
		
		ArrayList<Integer> outputSlots = new ArrayList<Integer>();
		outputSlots.add(15);
		outputSlots.add(16);
		outputSlots.add(17);
		setOutputSlots(outputSlots);
		
		// Players may click the three output slots and the template slot 22. The other slots hold
		// panes and the info item.
		ArrayList<Integer> allSlots = new ArrayList<Integer>();
		allSlots.addAll(outputSlots);
		allSlots.add(22);
		setClickableSlots(allSlots);
		
	}
	
	@Override
	public void updateUI() {

		Inventory inv = null;
		// The inventory is created once and reused, so later calls only redraw its contents.
		if(this.inv == null) {
			this.inv = TUInventory.createInventory(ChatColor.GOLD + "" + ChatColor.BOLD +"Item Forge",3,"Item Forge");
		}
		inv = this.inv;
		ItemStack pane = MainMenu.createWhitePane();
		inv.setItem(3, pane);
		inv.setItem(5, pane);
		inv.setItem(12, pane);
		inv.setItem(13, pane);
		inv.setItem(14, pane);
		inv.setItem(21, pane);
		inv.setItem(23, pane);
		
		pane = MainMenu.createYellowPane();
		inv.setItem(6, pane);
		inv.setItem(7, pane);
		inv.setItem(8, pane);
		inv.setItem(24, pane);
		inv.setItem(25, pane);
		inv.setItem(26, pane);
		

		//Main Info
		ItemStack infoStack = TUItems.createItem(Material.CRAFTING_TABLE, MineItems.whiteBold() + "Device Info", new ArrayList<String>());
		infoStack = TUItems.setModelData(infoStack, 9525);
		ArrayList<String> lore = new ArrayList<String>();
		
		lore.add(ChatColor.GOLD + " Produce Time: " + ChatColor.WHITE + getActionTimer() + "s");
		lore.add(ChatColor.GOLD + " Time Left: " + ChatColor.WHITE + getCurrentTimer() + "s");
		// produceCraft sets "None" after a successful copy, so the failure line disappears then.
		if(!getFailReason().equals("None")){
			lore.add(ChatColor.RED + " - " + getFailReason());
		}
		
		TUItems.addLore(infoStack, lore);
		inv.setItem(4, infoStack);
		
	}
	
	@Override
	public void action() {

		if(isPowered()){
			// With no grid there is nothing to check power against, so the action is skipped
			// without setting a fail reason.
			if(getGrid() == null){
				return;
			}

			// Power is only checked here and never consumed, so the forge runs for free whenever
			// the grid has 5 available.
			if(getGrid().hasPower(5)){
				produceCraft();
			}
			else{
				setFailReason("Not Enough Power");
			}
		}
			
	}
	
	public ItemStack getTargetCraft() {
		// Returns a clone, so the template item in slot 22 is never the object handed out.
		if(TUItems.isValid(getInventory().getItem(22))) {
			return getInventory().getItem(22).clone();
		}
		return null;
	}
	
	public String produceCraft(){
		
		ItemStack targetCraft = getTargetCraft();


		if(targetCraft != null){

			if(getOutputSlot() != -1){
				ItemStack result = targetCraft.clone();
				getInventory().setItem(getOutputSlot(),result);
				getLocation().getWorld().playSound(getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 0.2f, 1f);
				setFailReason("None");
				logItem(result,1);
			}
			else{
				setFailReason("No output space");
			}
			
		}
		else{
			setFailReason("No Target Craft Found");
		}

		return "Failed";
	}

	@Override
	public int getGridScore() {
		return 5;
	}
	
	
}

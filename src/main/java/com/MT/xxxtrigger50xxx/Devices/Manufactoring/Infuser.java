/*
 * Turns sand or red sand into redstone and spider eyes into ender pearls, with a chance to burn
 * the input and produce nothing. Each action first looks for an amethyst shard among the inputs,
 * then processes one item from the first matching stack. A shard spent alongside that item
 * guarantees the output. Power is drawn whenever an item is consumed, whether or not it burned.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;

public class Infuser extends Device{
	
	private static final long serialVersionUID = 7571974070728037013L;

	public Infuser(Location loc) {
		super(loc);
		setMaterial("ENCHANTING_TABLE");
		deviceName = "Infuser";
		setActionTimer(2);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(5);
		useAutoSlots();
		setStoreForm(true);
	
		setPollutionGen(3);
		updateDeviceHeadItem();
		
		setModuleSlots(3);
		setUseProdModules(false);
		
	}
	
	@Override
	public int getGridScore() {
		return 3;
	}
	
	@Override
	public void updateUI() {
		useAutoUI();
	}
	
	@Override
	public void action() {
		if(isPowered()){
			if(getOutputSlot() == -1) {
				setFailReason("No output space");
				return;
			}
		
			boolean infused = false;
			boolean playSound = false;		
			boolean playerNear = TUMaths.isPlayerNearby(getLocation(),MineMain.farDistance);
			if(getGrid().hasPower(getActionPower()) && getOutputSlot() != -1){
				
				ItemStack amethystShard = null;
				// Found before the main loop so the shard can be spent together with whichever
				// recipe item is chosen below.
				for(ItemStack stack : getInputItems()){
					if(stack.getType().equals(Material.AMETHYST_SHARD)) {
						amethystShard = stack;
						break;
					}
				}
				
				for(ItemStack stack : getInputItems()){
					
					boolean matched = false;
					boolean burned = false;
					Material spawnMat = null;

					if(stack.getType().equals(Material.SAND)){
						matched = true;
						spawnMat = Material.REDSTONE;
						// Each input has its own threshold: sand burns on a roll of 50 or more,
						// red sand on 75 or more and spider eye on 25 or more, so red sand burns
						// least often and spider eye most.
						int roll = TUMaths.rollRange(0, 99);
						if(roll >= 50) {
							burned = true;
						}
					}

					if(stack.getType().equals(Material.RED_SAND)){
						matched = true;
						spawnMat = Material.REDSTONE;
						int roll = TUMaths.rollRange(0, 99);
						if(roll >= 75) {
							burned = true;
						}
					}

					if(stack.getType().equals(Material.SPIDER_EYE)){
						matched = true;
						spawnMat = Material.ENDER_PEARL;
						int roll = TUMaths.rollRange(0, 99);
						if(roll >= 25) {
							burned = true;
						}
					}

					if(!matched) {
						continue;
					}
					
					playSound = true;
					infused = true;
					
					logItem(stack,-1);
					stack.setAmount(stack.getAmount() - 1);
					
					// One shard is spent per infusion and clears the burn result, so output is
					// always produced while shards last.
					if(amethystShard != null) {
						logItem(amethystShard,-1);
						amethystShard.setAmount(amethystShard.getAmount() - 1);
						burned = false;
					}
					
					if(!burned) {
						ItemStack spawnStack = new ItemStack(spawnMat);
						getInventory().setItem(getOutputSlot(),spawnStack);
						logItem(spawnStack,1);
					}
					
					getGrid().consumePower(this, getActionPower());
					setConsumingPower(true);
					
					break;
				}
				
			}
			else{
				setFailReason("Not enough power");
			}
			
			if(!infused) {
				setFailReason("Nothing to infuse");
			}
			
			// The sound needs a player within the close distance. Idle particles appear only when
			// nothing was infused and a player is within the far distance.
			if(playerNear){
				if(playSound && TUMaths.isPlayerNearby(getLocation(),MineMain.closeDistance)){
					getLocation().getWorld().playSound(getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 0.5f, 0.7f);
				}
				else if(!infused){
					spawnInactiveParticles();
				}
			}
		
		}
			
	}
	
}

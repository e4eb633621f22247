/*
 * A powered device that, on each action, turns at most one crushable input into its crushed
 * result. It walks the input stacks in order and looks up each one's result and required count in
 * MinetorioTables. On the first input with enough copies it places the result, removes the inputs,
 * logs both and draws action power. Fail reasons cover full output, low power or nothing to crush,
 * and nearby players get a sound or idle particles.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.MinetorioTables;
import com.MT.xxxtrigger50xxx.MineMain;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;

public class Crusher extends Device{

	private static final long serialVersionUID = 7571974070728037013L;

	public Crusher(Location loc) {
		super(loc);
		setMaterial("GRINDSTONE");
		deviceName = "Crusher";
		setActionTimer(2);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(5);
		useAutoSlots();
		setPollutionGen(1);
		setStoreForm(false);
		updateDeviceHeadItem();
		displayLockedHorizontal = true;
		displayRotationOffset = 180;
		setModuleSlots(3);
		setUseProdModules(false);
		
	}
	
	@Override
	public int getGridScore() {
		return 2;
	}
	
	@Override
	public void updateUI(){
		useAutoUI();
	}
	
	@Override
	public void action() {
		if(isPowered()){
			if(getOutputSlot() == -1) {
				setFailReason("No output space");
				return;
			}
			
			if(getGrid().hasPower(getActionPower()) == false){
				setFailReason("Not enough power");
				return;
			}
			
			boolean crushedd = false;
			boolean playSound = false;
			boolean playerNear = TUMaths.isPlayerNearby(getLocation(), MineMain.farDistance);
			
			// The break below limits each action to one crush.
			for(ItemStack input : getInputItems()){
				
				if(!MinetorioTables.isCrushable(input)){
					continue;
				}
				
				ItemStack result = MinetorioTables.crushStackIgnoreAmount(input);
				int amountNeeded = MinetorioTables.crushCount(input);
				
				// possible!
				if(result == null) {
					continue;
				}
				// containsAtLeast totals similar stacks across slots, so two stacks of 2 meet a
				// count of 4.
				if(!getInventory().containsAtLeast(input, amountNeeded)) {
					continue;
				}
				
				getInventory().setItem(getOutputSlot(), result);
				TUMaths.removeStackAmount(getInventory(), input, amountNeeded);
				logItem(result, result.getAmount());
				logItem(input, -amountNeeded);
				getGrid().consumePower(this, getActionPower());
				setConsumingPower(true);
				playSound = true;
				crushedd = true;
				break;
			}
			if(!crushedd) {
				setFailReason("Nothing to crush");
			}
			
			// Both effects need a player within farDistance; the sound also needs one within
			// closeDistance, and the particles show only when nothing was crushed.
			if(playerNear) {
				if(playSound && TUMaths.isPlayerNearby(getLocation(), MineMain.closeDistance)){
					getLocation().getWorld().playSound(getLocation(), Sound.BLOCK_ANVIL_PLACE, 0.05f, 0.7f);
				}else if (!crushedd){
					spawnInactiveParticles();	
				}
			}
		}
	}
}

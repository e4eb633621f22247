/*
 * Burns input items one at a time while powered, turning every hundred burned items into one
 * charcoal. Each timed action checks output space and grid power, then takes one item from the
 * first input stack. It draws the action power and advances the charcoal counter, which is kept
 * with the device and shown in its info lore as a percentage.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class Incinerator extends Device{
	
	private static final long serialVersionUID = 7571974070728037014L;
	private transient Item item;
	/**
	 * Counts items burned since the last charcoal. After each action it stays between 0 and 99,
	 * because reaching 100 pays out and subtracts 100.
	 */
	private int charchoal = 0;
	
	public Incinerator(Location loc) {
		super(loc);
		item = null;
		setMaterial("RED_NETHER_BRICK_SLAB");
		deviceName = "Incinerator";
		setActionTimer(1);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(3);
		useAutoSlots();
		
		setPollutionGen(2);
		setModuleSlots(3);
		setUseProdModules(false);
		displayYScaleShift = -1.0f;
		updateDeviceHeadItem();

		displayRotationOffset += 90;
	}
	
	@Override
	public void updateUI() {
		useAutoUI();
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer,Material.FLINT_AND_STEEL,0.5);
	}
	
	@Override
	public void cleanup() {
		if(item != null) {
			item.remove();
		}
	}
	
	@Override
	public ArrayList<String> extraInfoLore(){
		ArrayList<String> lore = new ArrayList<String>();
	
		lore.add(MineUtil.colon(" Charcoal",charchoal + "%"));

		return lore;
	}
	
	@Override
	public void action() {
		if(isPowered()){
			if(getOutputSlot() == -1) {
				setFailReason("No output space");
				return;
			}

			boolean playSound = false;
			Sound sound = Sound.BLOCK_FIRE_AMBIENT;
			
			if(getGrid().hasPower(getActionPower())){
				
				boolean ran = false;
				for(ItemStack stack : getInputItems()){

					ran = true;
					playSound = true;
					logItem(stack,-1);
					// Only one item is taken per action. The loop breaks after the first input
					// stack, so any other stacks wait for later actions.
					stack.setAmount(stack.getAmount() - 1);
					getGrid().consumePower(this, getActionPower());
					setConsumingPower(true);
					
					charchoal += 1;
					// Example: at 99, the next burned item brings the counter to 100, one charcoal
					// goes into the output slot and the counter returns to 0.
					if(charchoal >= 100) {
						charchoal -= 100;
						getInventory().setItem(getOutputSlot(),new ItemStack(Material.CHARCOAL));
						
					}
					
					break;
				}
				
				if(!ran){
					setFailReason("Nothing to incinerate");
					spawnInactiveParticles();
				}
				
			}
			else{
				setFailReason("Not Enough Power");
			}
			
			
			if(playSound && TUMaths.isPlayerNearby(getLocation(),MineMain.nearDistance)){
				getLocation().getWorld().playSound(getLocation(), sound, 1, 1f);
			}

		}
		
	}
	
}

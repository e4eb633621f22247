/*
 * Sifts inputs through the shared sifting tables, one item per action while powered. Each action
 * takes the first stack the tables accept that also yields a result. It puts that result in the
 * output slot, draws power and advances productivity tracking.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.MinetorioTables;
import com.MT.xxxtrigger50xxx.MineMain;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class Sifter extends Device{
	
	private static final long serialVersionUID = 7571974070728037016L;
	private transient Item item = null;
	
	public Sifter(Location loc) {
		super(loc);
		setMaterial("SANDSTONE_SLAB");
		deviceName = "Sifter";

		setActionTimer(2);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(2);
		useAutoSlots();
		
		setPollutionGen(1);
		updateDeviceHeadItem();

		displayYScaleShift = -1.0f;
		setModuleSlots(3);
	}
	
	@Override
	public void updateUI() {
		useAutoUI();
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer,Material.BOWL,0.5);
	}
	
	@Override
	public void cleanup() {
		if(item != null) {
			item.remove();
		}
	}
	
	@Override
	public void action() {

		if(isPowered()){
			if(getOutputSlot() == -1) {
				setFailReason("No output space");
				return;
			}
		
			
			boolean playSound = false;
			Sound sound = Sound.BLOCK_SAND_BREAK;
			
			boolean playerNear = TUMaths.isPlayerNearby(getLocation(),MineMain.nearDistance);
			if(getGrid().hasPower(getActionPower())){
				
				boolean sifted = false;

				for(ItemStack stack : getInputItems()){

					if(!MinetorioTables.isSiftable(stack)) {
						continue;
					}

					ItemStack result = MinetorioTables.siftStack(stack);
					// A null result leaves this stack untouched and lets the loop try the next
					// input.
					if(result == null) {
						continue;
					}

					productivityResult(result);

					// An AIR result still uses up the input item and power but places nothing in
					// the output slot.
					boolean isAir = result.getType().equals(Material.AIR);
					if(!isAir) {
						getInventory().setItem(getOutputSlot(),result);
					}
					
					playSound = true;
					logItem(stack,-1);
					// Results that can be sifted again are not logged as produced. Only final,
					// non-air products are logged.
					if(!MinetorioTables.isSiftable(result)) {
						if(!isAir) {
							logItem(result,result.getAmount());
						}
					}
					
					stack.setAmount(stack.getAmount() - 1);
					getGrid().consumePower(this, getActionPower());
					setConsumingPower(true);

					sifted = true;
					incrementProductivity();
					
					break;
				}

				
				if(!sifted){
					setFailReason("Nothing to sift through");
				}
				
			}
			else{
				setFailReason("Not Enough Power");
			}
			
			// The player check was made before sifting, using the near distance, so the sound
			// plays only after a successful sift with someone close by.
			if(playSound && playerNear){
				getLocation().getWorld().playSound(getLocation(), sound, 1, 1f);
			}
		
		}
			
	}
	
}

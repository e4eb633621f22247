/*
 * Turret that fires arrows in bursts of three shots, 5 ticks apart. Each shot removes one arrow
 * and logs it, and allowedToShoot requires an Auto Bow among the inputs. postShoot damages the
 * first Auto Bow found by 1.0.
 */
package com.MT.xxxtrigger50xxx.Devices.Defense;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Turret;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

public class AdvancedBowTurret extends Turret{
	private static final long serialVersionUID = 5559323692496618403L;

	public AdvancedBowTurret(Location loc) {
		super(loc);
		deviceName = "Advanced Bow Turret";
		setActionPower(3);
	}

	@Override
	public ItemStack getAmmo() {
		return new ItemStack(Material.ARROW);
	}

	@Override
	public ItemStack getCartidge() {
		return null;
	}

	@Override
	public void shootTarget(Location shootSpot, Entity target, Location targetLoc, ArrayList<Location> line) {
		
		
		// Schedules tasks at 0, 5 and 10 ticks. Each task checks again that the turret is still
		// placed and has ammo, since either can change between shots, and takes its arrow only
		// when it fires.
		for(int i = 0; i<3; i++) {
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
				@Override
				public void run() {
					if(!isRemoved() && hasAmmo()) {
						TUMaths.removeStackAmount(getInventory(), getAmmo(), 1);
						// Cloned because the same shootSpot is shared by all three delayed tasks.
						shootArrow(shootSpot.clone(), targetLoc, 3.0);
						logItem(getAmmo(), -1);
					}
				}
			}, 5*i);
		}
	}

	@Override
	public boolean allowedToShoot() {
		
		for(ItemStack item : getInputItemsAsClones()){
			if(MineItems.isIndustrialItem(item, "Auto Bow")){
				return true;
			}
		}
		
		setFailReason("Missing Auto Bow");
		return false;
	}

	@Override
	public void postShoot() {
		
		for(ItemStack item : getInputItems()){
			if(MineItems.isIndustrialItem(item, "Auto Bow")){
				MineUtil.damageItemStack(item, getLocation(), getInventory(), 1.0);
				return;
			}
		}
		
	}

}

/*
 * Basic turret that fires one arrow per shot. allowedToShoot requires a vanilla bow among the
 * inputs, and postShoot damages the first bow found by 1.0.
 */
package com.MT.xxxtrigger50xxx.Devices.Defense;

import com.MT.xxxtrigger50xxx.Devices.Turret;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

public class BowTurret extends Turret{
private static final long serialVersionUID = 6859323692496618403L;

	public BowTurret(Location loc) {
		super(loc);
		deviceName = "Bow Turret";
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
		// Same arrow power as the advanced turret, but fires a single arrow and logs one arrow
		// used.
		shootArrow(shootSpot, targetLoc, 3.0);
		logItem(getAmmo(), -1);	
	}

	@Override
	public boolean allowedToShoot() {
		
		// Only reads clones of the input items. postShoot passes the stack from getInputItems to
		// damageItemStack instead.
		for(ItemStack item : getInputItemsAsClones()){
			if(item.getType().equals(Material.BOW)){
				return true;
			}
		}
		
		setFailReason("Missing bow");
		return false;
	}

	@Override
	public void postShoot() {

		for(ItemStack item : getInputItems()){
			if(item.getType().equals(Material.BOW)){
				MineUtil.damageItemStack(item, getLocation(), getInventory(), 1.0);
				return;
			}
		}
		
	}

}

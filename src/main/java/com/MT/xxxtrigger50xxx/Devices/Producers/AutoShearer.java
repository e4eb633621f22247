/*
 * Shears at most one unsheared sheep near the device on each powered action, using the first
 * unnamed shears in its inventory and putting the wool into an output slot. The constructor sets
 * the timer, power draw, pollution and slot settings inherited from Device. action checks power
 * and output space, scans nearby entities, and for each sheep it shears it charges the grid the
 * action power and wears the shears down. cleanup removes the transient item entity when one is
 * set, and visualUpdate shows a shears icon.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.PluginSupport.RoseStackerSupport;

import dev.rosewood.rosestacker.stack.StackedEntity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Sheep;
import org.bukkit.inventory.ItemStack;

public class AutoShearer extends Device{
	
	private static final long serialVersionUID = 7571974070728037025L;
	  
	public AutoShearer(Location loc)
	  {
	    super(loc);
	    setMaterial("SMOOTH_STONE_SLAB");
	    this.deviceName = "Auto Shearer";
	    setActionTimer(5);
	    this.setGridRange(5);
	    setUseUI(true);
	    setRefreshInv(false);
	    setIdlePower(1);
	    setActionPower(3);
	    this.useAutoSlots();
	    this.setPollutionGen(1);
	    setModuleSlots(6);
	    displayYScaleShift = -1f;
	    this.displayRotationOffset += 90;
	    this.updateDeviceHeadItem();
	  }
	  @Override
	  public void updateUI() {
		  this.useAutoUI();
	  }
	
	/**
	 * Transient, so it is not part of the serialized device; cleanup removes the entity only when
	 * one has been assigned.
	 */
	transient private Item item = null;

	  @Override
	  public void visualUpdate(boolean nearbyPlayer) {

	    //setting up the visual representation of the device
	    visualIconUpdate(nearbyPlayer, Material.SHEARS, 0.5);
	  }	
	  @Override
	  public void cleanup() {
		  if(item != null) {
			  item.remove();
		  }
	  }

	  @Override
	  public void action() {
		  if(isPowered()) {
			  
			  // Checked before the entity scan, so a device with no free output slot records a
			  // reason and skips the scan entirely.
			  if(this.getOutputSlot() == -1) {
				  this.setFailReason("No output space");
				  return;
			  }
			  boolean playSound = false;
			  boolean hasShears = false;
			  boolean sheared = false;
			  for(Entity entity : MineUtil.getEntitiesInCubeRange(this.getLocation(), 5)) {
				  // Re-checked for every entity so the scan stops as soon as the grid cannot pay
				  // the action power or no output slot is left.
				  if(!getGrid().hasPower(this.getActionPower()) || this.getOutputSlot() == -1)
					  break;
				  for(ItemStack stack : this.getInventory()) {
					  if(stack == null || !stack.getType().equals(Material.SHEARS))
						  continue;
					  // Shears with a custom display name are passed over, so only unnamed shears
					  // are ever used.
					  if(stack.getItemMeta().hasDisplayName())
						  continue;

					  hasShears = true;
					  

					  if(entity.getType().equals(EntityType.SHEEP)) {
						  Sheep sheep = (Sheep) entity;
						  if(!sheep.isSheared()) {
							  
							  if(TUMaths.isPlayerNearby(this.getLocation(), MineMain.farDistance)) {
								  MineUtil.spawnParticleLine(TUMaths.centerLocation(this.getLocation(), 0.8), sheep.getEyeLocation(), MineMain.version.getDrippingLavaParticle(),
										  1, 0.5);
							  }
							  getGrid().consumePower(this, getActionPower());
							  setConsumingPower(true);
							  
							  // The wool material comes from the dye colour's enum name, so a RED
							  // sheep gives RED_WOOL.
							  Material mat = Material.matchMaterial(sheep.getColor().toString() + "_WOOL");
							  ItemStack wool = new ItemStack(mat, TUMaths.rollRange(1, 3));
							  if(MineMain.usingRoseStacker) {
								  StackedEntity sent = RoseStackerSupport.getAPI().getStackedEntity(sheep);
								  if(sent != null) {
									  // With RoseStacker, the roll is multiplied by the stacked
									  // entity count and capped at one full stack: 2 wool from a
									  // stack of 40 sheep is 80, clamped to 64.
									  wool.setAmount(Math.min(wool.getAmount() * sent.getStackSize(), 64));
								  }
							  }
							  this.productivityResult(wool);
							  this.getInventory().setItem(this.getOutputSlot(), wool);
							  this.logItem(wool);
							  MineUtil.damageItemStack(stack, getLocation(), getInventory());
							  playSound = true;
							  sheep.setSheared(true);
							  sheared = true;
							  this.incrementProductivity();
						  }
					  }
					  // Only the first unnamed shears is considered for each entity, whether or
					  // not that entity was a shearable sheep.
					  break;
				  }
				  // Ends the scan after the first successful shear, so each action shears at most
				  // one sheep.
				  if(sheared)
					  break;
			  }
			  
			  // Idle particles and the fail reason appear only when nothing was sheared and no
			  // usable shears were seen.
			  if(playSound) {
				  getLocation().getWorld().playSound(getLocation(), Sound.ENTITY_SHEEP_SHEAR, 1, 1);
			  }else if(!hasShears){
				  this.spawnInactiveParticles();
				  this.setFailReason("Missing Shears");
			  }
		  }
	  }
}

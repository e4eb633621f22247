/*
 * Runs a powered, ammo-fed turret that, on each action, scans nearby living entities and fires one
 * shot at the first valid target it can see. action checks, in order, the grid, power, cooldown,
 * nearby players, ammo and allowedToShoot before it scans. The controller's mode and
 * include/exclude list decide which players may be targeted. A target is taken only when a clear
 * line exists from one of four side shooting points. Subclasses supply the ammo, the cartridge and
 * the shot itself through getAmmo, getCartidge and shootTarget, and can add rules through
 * allowedToShoot and postShoot.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Defense.TurretController;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Enemy;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

public class Turret extends Device{

	
	private static final long serialVersionUID = 7571974070728037027L;
	private Material turretMat = Material.BOW;
	/**
	 * After a shot the timer is set to cooldown, and each later action only lowers it while it is
	 * above zero. With 3, the timer runs 3→2→1→0 over three actions, so the fourth action can fire
	 * again.
	 */
	public int cooldown = 3;
	public int cooldownTimer = 0;
	/**
	 * Used as the half-size of the box searched for entities, so targets lie within 16 blocks on
	 * each axis (a cube, not a sphere).
	 */
	public int range = 16;

	private transient Item item = null;

	/**
	 * May be null; isPeacekeeper and isPVP are then false and isMobTurret is true.
	 */
	public transient TurretController controller;
	public Turret(Location loc) {
		super(loc);
		setMaterial("BLACKSTONE_SLAB"); //set device material by tostring of material name
		deviceName = "Turret";
		setActionTimer(1);
		setGridRange(0);
		setUseUI(true); //device updates UI, either custom or auto
		
		setRefreshInv(false);
		setIdlePower(1);
		
		useAutoSlots();
	}
	
	@Override
	public void updateUI(){
		//open device action
		//any changes to inventory will need to be reflected in UI if it is open
		useAutoUI();
		
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer){		
		visualIconUpdate(nearbyPlayer, turretMat, 0.5);
	}
	
	@Override
	public void cleanup(){
		if(item != null){
			
			item.remove();
		}
	}
	
	@Override
	public void action(){
		if(getGrid() == null){return; }
		if(!isPowered()){		
		} else {
			// The power check comes before the cooldown, so a turret on a grid without enough
			// power does not count its cooldown down.
			if(getActionPower() > 0){							
				//not enough power 
				if(!getGrid().hasPower(getActionPower())){ 
					setFailReason("Not enough power to shoot.");
					return; 
				}
			}
			
			if(cooldownTimer > 0){
				cooldownTimer--;
				setFailReason("On cooldown");
				return;
			}
			// closestPlayerDistance above 96 skips the entity scan entirely.
			if(closestPlayerDistance > 96){
				return;
			}
			if(!hasAmmo()){
				setFailReason("Missing ammo");
				return;
			}
			if(!allowedToShoot()){
				return;
			}
			boolean playSound = false;
			boolean hasTarget = false;
			//firing range, loop throug targets until a valid target is gotten to shoot at		
			for(Entity entity : getLocation().getWorld().getNearbyEntities(getLocation(), range, range, range)){
				//not enough power to continue shooting, already shot
				if(!getGrid().hasPower(getActionPower())){ break; }
					
				if(!(entity instanceof LivingEntity)){ continue; }
				if(entity.isDead()){ continue; }
				// Only Enemy or Player entities are considered, and the loop runs until one shot
				// lands or power runs out.
				if(entity instanceof Enemy || entity instanceof Player){
					
					//valid target but in passive mode
					// peacekeeper shoots only players who are in combat
					if( isPeacekeeper() && (entity.getType() == EntityType.PLAYER && !MinetorioListener.combatTagged.containsKey(entity.getUniqueId()))){
						continue;
					}
					
					LivingEntity lent = (LivingEntity) entity;
					// Ammo is checked again for each candidate, since it is consumed once a shot
					// fires.
					if(!hasAmmo()){
						setFailReason("Missing ammo");
						break;
					}
						
					if(lent.getType() == EntityType.PLAYER){
						Player player = (Player) lent;
						//this turret's owner is target
						if(getPlacerUUID().equals(player.getUniqueId())){ continue; }
						//peacekeeping the target is not tagged
						if(isPeacekeeper() && (!MinetorioListener.combatTagged.containsKey(player.getUniqueId()) || (controller.isExclusion() && controller.inList(player.getName()) || ((controller.isInclusion() && !controller.inList(player.getName())))))){
							// Both the peacekeeper and PVP branches are reached only when
							// controller is non-null. Peacekeeper skips untagged players and those
							// filtered by the list. PVP applies the same list rules without
							// needing a tag. Mob mode skips every player.
							continue;
						} else if(isPVP() && ((controller.isExclusion() && controller.inList(player.getName())) || (controller.isInclusion() && !controller.inList(player.getName())))){
							continue;
						} else if(isMobTurret()){
							continue;
						}
					}
					
					Location eyeLocation = lent.getEyeLocation();
					
					// Points are tried north, east, south, west, and the first one with a clear
					// line fires.
					for(Location shootPoint : getShootingPoints()){
						Location shootSource = getProjectileSpawnLocation(shootPoint, eyeLocation);
						// The line is sampled every 0.25 blocks from the spawn point to the
						// target's eyes.
						ArrayList<Location> line = MineUtil.getLocationLine(shootSource, eyeLocation, .25);
						if(hasLOS(shootSource, entity, line)){
							
							if(getAmmo() != null){								
								TUMaths.removeStackAmount(this.getInventory(), getAmmo(), 1);
							}
							if(getCartidge() != null){
								// An output slot of -1 means there is none, so the cartridge is
								// dropped at the block centre instead; setItem replaces whatever
								// the slot held.
								if(this.getOutputSlot() != -1){
									this.getInventory().setItem(getOutputSlot(), getCartidge());
								} else {
									this.getLocation().getWorld().dropItemNaturally(TUMaths.centerLocation(this.getLocation(), 1), getCartidge());
								}
							}
							shootTarget(shootSource, entity, eyeLocation, line);
						
							cooldownTimer = cooldown;
							hasTarget = true;
							postShoot();
							getGrid().consumePower(this, getActionPower());
							setConsumingPower(true);
							
							break;
						}
					}
					
				}
				
				// At most one shot per action.
				if(hasTarget){					
					break;
				}
			}
			if(!hasTarget){
				setFailReason("No Target");
			}
		}
	}
	
	public void postShoot(){
		
	}
	
	public boolean allowedToShoot(){
		return true;
	}
	
	public boolean hasLOS(Location projSource, Entity target, ArrayList<Location> line){

		for(Location loc : line){
			if(loc.getBlock().getType().isSolid()){
				// Solid blocks less than one block from the projectile source are ignored.
				if(projSource.distanceSquared(loc) < 1){ continue; }
				
				return false; 
			}
						
		}
		
		return true;
	}
	
	public boolean hasAmmo(){
	
		if(getAmmo() != null){
			for(ItemStack inStack : this.getInputItemsAsClones()){
				if(inStack.isSimilar(getAmmo())){
					return true;
				}
			}
		} else {
			return true;
		}
		
		return false;
	}

	public ItemStack getAmmo(){
		//override in subclass
		return null;
	}
	
	public ItemStack getCartidge(){
		//override in subclass
		return null;
	}
	
	public void shootTarget(Location shootSource, Entity target, Location targetLocation, ArrayList<Location> line){
		//override in subclass
	}
	
	/**
	 * Arrows get spread 0 and are tagged with "MT Turret" metadata so they can be recognised as
	 * turret shots.
	 */
	public Arrow shootArrow(Location from, Location to, double speed){
		Vector direction = to.toVector().subtract(from.toVector()).normalize();
        Arrow arrow = from.getWorld().spawnArrow(from, direction, (float) speed, 0.0f);
		
        arrow.setMetadata("MT Turret", new FixedMetadataValue(MineMain.getPlugin(), "MT Turret"));
        
        
        return arrow;
	}



	/**
	 * Steps one block out horizontally towards the target, then one more block along the full 3D
	 * direction. From (0.5,64.5,0.5) to eyes at (10.5,66,0.5): the flat step gives (1.5,64.5,0.5),
	 * the full direction ≈ (0.986,0.164,0), and the result ≈ (2.49,64.66,0.5).
	 */
	public Location getProjectileSpawnLocation(Location shootPoint, Location target) {	
	    Location endLocation = target;
		Location startLocation = shootPoint;
	    
	    // Calculate a 2D direction vector to get the horizontal offset
	    Vector directionFlat = endLocation.toVector().subtract(startLocation.toVector()).setY(0).normalize();       
		startLocation = startLocation.clone().add(directionFlat);
	    
	    
	    // Calculate the full direction vector to the target
	    Vector direction = endLocation.toVector().subtract(startLocation.toVector()).normalize();
	    
	    // Move one block further towards the target
	    Vector offset = direction.clone().multiply(1);
	    
	    return startLocation.clone().add(offset);
	}
	/**
	 * Returns the centres of the four horizontally adjacent blocks.
	 */
	public ArrayList<Location> getShootingPoints(){
		ArrayList<Location> locs = new ArrayList<Location>();
		Block block = this.getLocation().getBlock();
		
		locs.add(block.getRelative(BlockFace.NORTH).getLocation().add(0.5,0.5,0.5));
		locs.add(block.getRelative(BlockFace.EAST).getLocation().add(0.5,0.5,0.5));
		locs.add(block.getRelative(BlockFace.SOUTH).getLocation().add(0.5,0.5,0.5));
		locs.add(block.getRelative(BlockFace.WEST).getLocation().add(0.5,0.5,0.5));
		
		return locs;
	}
	/**
	 * Modes: 0 mob, 1 peacekeeper, 2 PVP.
	 */
	public boolean isPeacekeeper(){
		if(controller == null){
			return false;
		}
		if(controller.mode == 1){
			return true;
		}
		return false;
	}
	public boolean isPVP(){
		if(controller == null){
			return false;
		}
		if(controller.mode == 2){
			return true;
		}
		return false;
	}	
	public boolean isMobTurret(){
		//without a controller the turret only targets mobs
		if(controller == null){
			return true;
		}
		if(controller.mode == 0){
			return true;
		}
		return false;
	}
}

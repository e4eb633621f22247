/*
 * Links stacked target-block elevators into a vertical chain and moves players between neighbours.
 * While powered and with a player close by, action() registers the elevator in a shared static set
 * and scans up to 21 blocks above and below for the nearest other elevator. It stores each find as
 * a location string, then resolves and rechecks those strings into attachedUp and attachedDown
 * every tick. useTeleporter reads only those resolved links, so it works only after action() has
 * run with a player nearby.
 */
package com.MT.xxxtrigger50xxx.Devices.Transport;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.HashSet;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class Elevator extends Device{
	private static final long serialVersionUID = 7571973330728037017L;

	/**
	 * Shared by every elevator and filled by action() the first time each instance ticks; nothing
	 * shown removes entries.
	 */
	private static HashSet<Elevator> elevators = new HashSet<Elevator>();
	
	/**
	 * Action power 7 is the amount useTeleporter draws from the grid for each trip; idle power 1
	 * is the standing cost.
	 */
	public Elevator(Location loc) {
		super(loc);
		this.setMaterial("TARGET");
		this.deviceName = "Elevator";
		this.setActionTimer(1);
		this.setGridRange(5);
		this.setUseUI(true);
		this.setRefreshInv(false);
		this.setIdlePower(1);
		this.setActionPower(7);
		this.useAutoSlots();
		this.setModuleSlots(3);
		this.setUseProdModules(false);
		this.setUseSpeedModules(false);
	}
	
	 @Override
	 public void updateUI() {
		 useAutoUI();
	 }
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		
	}
	
	/**
	 * Transient, so a reloaded elevator starts false and adds itself to the static set again on
	 * its next tick.
	 */
	private transient boolean added = false;
	/**
	 * Only these strings persist; the transient Location and Elevator fields below are rebuilt
	 * from them in action(). Null means no link yet, which starts a scan.
	 */
	private String upElevator = null; 
	private String downElevator = null;
    
    private transient Location upLocation = null; 
    private transient Location downLocation = null;
    private transient Elevator attachedUp; 
    private transient Elevator attachedDown;
	@Override
	public void action() {
		if(!added) {
			elevators.add(this);
			added = true;
		}
		// Scans and link checks run only when the elevator is powered and a player is within
		// MineMain.closeDistance, so otherwise attachedUp and attachedDown keep their last values.
		if(this.isPowered()) { 
			if(TUMaths.isPlayerNearby(this.getLocation(), MineMain.closeDistance)) {
				
				// Scan up to 21 blocks above for the next elevator
				if(upElevator == null) {
					Location start = this.getLocation();
					// i runs from 0 to 20, so offsets +1 through +21 are probed. The first TARGET
					// block that is a registered Elevator wins, so the nearest one above is linked
					// even if others sit higher.
					for(int i = 0; i <= 20; i++) {
						start.setY(start.getY() + 1);
						if(start.getBlock().getType().equals(Material.TARGET)) {
							if(Device.isDevice(start.getBlock().getLocation())) {
								Device device = Device.getDevice(start.getBlock().getLocation());
								if(device instanceof Elevator) {
									Elevator ele = (Elevator) device; 
									upElevator = TUMaths.locationString(ele.getLocation());
									break;
								}
							}
						}
					}
				}
				
				// Scan up to 21 blocks below for the next elevator
				if(downElevator == null) {
					Location start = this.getLocation();
					for(int i = 0; i <= 20; i++) {
						start.setY(start.getY() -1);
						if(start.getBlock().getType().equals(Material.TARGET)) {
							if(Device.isDevice(start.getBlock().getLocation())) {
								Device device = Device.getDevice(start.getBlock().getLocation());
								if(device instanceof Elevator) {
									Elevator ele = (Elevator) device; 
									downElevator = TUMaths.locationString(ele.getLocation());
									break;
								}
							}
						}
					}
				}
				
				
				
				if(upElevator != null) {
					// The string is parsed once and cached until the link is cleared.
					if(upLocation == null){
						upLocation = TUMaths.getStringLocation(upElevator);
					}
					
					// If the stored target is gone or no longer an elevator, the link is cleared
					// so the next tick rescans; attachedUp is cleared with it.
					if(Device.isDevice(upLocation)) {
						Device device = Device.getDevice(upLocation);
						if(device instanceof Elevator) {
							Elevator ele = (Elevator) device; 
							attachedUp = ele;
						} else {
							upElevator = null;
							upLocation = null;
							attachedUp = null;
						}
						
					} else {
						upElevator = null;
						upLocation = null;
						attachedUp = null;
					}
					
				}
				
				// Same check as for the up link, applied to the elevator below.
				if(downElevator != null) {
					if(downLocation == null){
						downLocation = TUMaths.getStringLocation(downElevator);
					}
					
					if(Device.isDevice(downLocation)) {
						Device device = Device.getDevice(downLocation);
						if(device instanceof Elevator) {
							Elevator ele = (Elevator) device; 
							attachedDown = ele;
						} else {
							downElevator = null;
							downLocation = null;
							attachedDown = null;
						}
						
					} else {
						downElevator = null;
						downLocation = null;
						attachedDown = null;
					}
					
				}
				
				
			}
		}
		
	}
	
	public Elevator getUpElevator() {
		return attachedUp;
	}
	
	public Elevator getDownElevator() {
		return attachedDown;
	}
	
	/**
	 * Dont Modify this hashset
	 */
	public static HashSet<Elevator> getAllElevators(){
		return elevators;
	}
	
	/**
	 * lookingDown picks the lower neighbour, otherwise the upper one. Returns true only when that
	 * neighbour is resolved; in that case power is drawn and the player is moved, otherwise
	 * nothing happens.
	 */
	public boolean useTeleporter(Player player, boolean lookingDown) {
		Location teleLoc = null;
		if(lookingDown) {
			if(this.getDownElevator() != null) {
				teleLoc = TUMaths.centerLocation(this.getDownElevator().getLocation().getBlock().getLocation(), 1.0);
			}
		} else {
			if(this.getUpElevator() != null) {
				teleLoc = TUMaths.centerLocation(this.getUpElevator().getLocation().getBlock().getLocation(), 1.0);
			}
		}
		
		if(teleLoc != null) {
			// Keeps the player's current facing at the destination.
			teleLoc.setDirection(player.getLocation().getDirection());
			this.setConsumingPower(true);
			this.getGrid().consumePower(this, this.getActionPower());
			player.teleport(teleLoc);
			final Location finalLoc = teleLoc;
			// The same teleport is repeated one server tick later through the scheduler.
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
				@Override
				public void run() {
					player.teleport(finalLoc);
				}
			}, 1L);
			
			player.playSound(player, Sound.ENTITY_ENDERMAN_TELEPORT, 0.5F, 0.8f);
		}
		
		
		if(teleLoc != null) {
			return true; 
		} else {
			return false;
		}
	}
	
	
	
}

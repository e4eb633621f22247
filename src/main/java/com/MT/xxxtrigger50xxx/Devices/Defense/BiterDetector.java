/*
 * Powered device that warns the player who placed it when a biter attack in its moving or
 * attacking stage comes within Manhattan distance 200. Each attack is reported once, and pinged
 * stores the UUIDs already reported. Only one warning is sent per action, so several attacks are
 * reported over several actions.
 */
package com.MT.xxxtrigger50xxx.Devices.Defense;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.Pollution.BiterAttack;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class BiterDetector extends Device {

	private static final long serialVersionUID = 7571974022228037011L;
	
	public BiterDetector(Location loc){
		super(loc);
		setMaterial("BAMBOO_SLAB");
		deviceName = "Biter Detector";
		setActionTimer(5);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(2);
		setActionPower(2);
		useAutoSlots();
	}
	

	@Override
	public void updateUI() {
		useAutoUI();
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.ENDER_EYE, .5);
	}
	
	private static int detectorRange = 200;
	/**
	 * Transient, so it is null after deserialization; the check at the start of action recreates
	 * it. Attacks reported before a reload can then be reported again.
	 */
	private transient ArrayList<UUID> pinged = new ArrayList<UUID>();
	@Override
	public void action() {
		
		if(pinged==null)
			pinged = new ArrayList<UUID>();
		
		if(!isPowered())
			return;
		
		updateUI();
		
		// Nothing is checked while the placer is unknown or offline, and such attacks stay
		// unreported until the placer is online.
		if(getPlacerUUIDString()==null || Bukkit.getPlayer(UUID.fromString(getPlacerUUIDString()))==null || !Bukkit.getPlayer(UUID.fromString(getPlacerUUIDString())).isOnline())
			return;
		
		Player player =  Bukkit.getPlayer(UUID.fromString(getPlacerUUIDString()));
		
		for(BiterAttack attack : BiterAttack.getAllAttacks()) {
			if(attack.getCurrentStage().equals(BiterAttack.AttackStage.MOVING) || attack.getCurrentStage().equals(BiterAttack.AttackStage.ATTACKING)) {
				if(!pinged.contains(attack.getUUID())) {
					if(TUMaths.getManhattanDistance(attack.convoyLocation, this.getLocation())<=detectorRange) {
						player.sendMessage(MineItems.goldBold()+"[Biter Detector] "+ChatColor.WHITE+ "Attack Incoming! "+"Detector - "+TUMaths.locationString(getLocation()));
						player.playSound(player, Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 2);
						pinged.add(attack.getUUID());
						// Stops after one warning, leaving any other nearby attacks for later
						// actions.
						return;
					}
					
				}
			}
		}	
		
	}
}

package com.MT.xxxtrigger50xxx.Pollution;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.PowerGrid.PowerGrid;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * Wave defense ("Use Wave Defense"): when a grid's wave countdown runs out, biters appear some
 * distance away from it and attack it. Wave biters need no nest and cost no pollution.
 */
public class BiterWaves {

	/** Seconds a wave gathers at its spawn point before it moves in. */
	private static int waveGatherTime = 10;

	/**
	 * A grid can be attacked when it has devices in a world with biters, its center is outside
	 * every no-biter zone, fewer than "Max Concurrent Attacks" attacks are running and, with
	 * "Attack Only Online", one of its devices' placers is online.
	 */
	public static boolean canBeAttacked(PowerGrid grid) {
		// The cheapest test comes first. It also stops waves once "Max Concurrent Attacks" is
		// reached.
		if (!BiterAttack.canStartAttack()) {
			return false;
		}
		Location center = getGridCenter(grid);
		if (center == null) {
			return false;
		}
		// getGridCenter returns only locations with a world, so this cannot be null here.
		String worldName = center.getWorld().getName();
		if (MineMain.disabledWorlds.contains(worldName) || MineMain.disabledBiterWorlds.contains(worldName)) {
			return false;
		}
		if (MineMain.noBiterZones.containsKey(worldName)) {
			for (Location noBiterLoc : MineMain.noBiterZones.get(worldName)) {
				// Each zone has its own range, looked up by the zone's location.
				if (TUMaths.isLocationNearby(noBiterLoc, center, MineMain.noBiterZonesRange.get(noBiterLoc))) {
					return false;
				}
			}
		}
		if (MineMain.attackOnlyOnline) {
			for (Device device : grid.getConnectedDevices().keySet()) {
				UUID placer = device.getPlacerUUID();
				if (placer != null && Bukkit.getPlayer(placer) != null) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Starts one attack on the grid from 48 to 64 blocks away in a random direction. The wave has
	 * 3 biters plus one for every 5 points of grid score, at most "Attack Biters"; their kinds
	 * follow the evolution at the grid.
	 */
	public static void createWaveAttack(PowerGrid grid) {
		Location center = getGridCenter(grid);
		if (center == null) {
			return;
		}
		// The angle is in radians, so the spawn can lie in any direction around the center.
		double angle = TUMaths.rollRange(0.0, Math.PI * 2);
		int distance = TUMaths.rollRange(48, 64);
		Location spawn = BiterAttack.surface(center.clone().add(Math.cos(angle) * distance, 0, Math.sin(angle) * distance));
		// Integer division. Example: a grid score of 37 gives 3 + 7 = 10 biters, then capped at
		// "Attack Biters".
		int biters = Math.min(MineMain.attackBitersMax, 3 + grid.getGridScore() / 5);
		// A null source means no nest owns the attack, so there is no stored pollution to pay
		// from.
		new BiterAttack(spawn, center, null, biters, waveGatherTime);
	}

	/**
	 * The grid's device nearest to the average position of its devices, so the target is always
	 * a device. Null when the grid has no device in a loaded world.
	 */
	private static Location getGridCenter(PowerGrid grid) {
		ArrayList<Location> locations = new ArrayList<Location>();
		for (Device device : grid.getConnectedDevices().keySet()) {
			if (device.isRemoved()) {
				continue;
			}
			Location loc = device.getLocation();
			if (loc != null && loc.getWorld() != null) {
				locations.add(loc);
			}
		}
		if (locations.isEmpty()) {
			return null;
		}
		double x = 0;
		double z = 0;
		for (Location loc : locations) {
			x += loc.getX();
			z += loc.getZ();
		}
		// Only x and z are averaged. The height is taken from the first device.
		Location average = new Location(locations.get(0).getWorld(), x / locations.size(), locations.get(0).getY(), z / locations.size());
		Location best = null;
		for (Location loc : locations) {
			// The average uses the first device's world. Devices in other worlds are skipped,
			// since distanceSquared throws across worlds.
			if (loc.getWorld().equals(average.getWorld()) && (best == null || loc.distanceSquared(average) < best.distanceSquared(average))) {
				best = loc;
			}
		}
		return best;
	}
}

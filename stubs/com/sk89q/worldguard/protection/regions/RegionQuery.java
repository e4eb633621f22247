// Stand-in for WorldGuard's API (com.sk89q.worldguard.protection.regions): answers region questions for a location.
package com.sk89q.worldguard.protection.regions;

import java.util.ArrayList;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;

public class RegionQuery {
	private final RegionContainer container;

	RegionQuery(RegionContainer container) {
		this.container = container;
	}

	/** Empty where the world has no region manager. */
	public ApplicableRegionSet getApplicableRegions(Location location) {
		RegionManager manager = container.get(location.getExtent());
		if (manager == null) return new ApplicableRegionSet(new ArrayList<>());
		return manager.getApplicableRegions(location.toBlockPoint());
	}

	/** See ApplicableRegionSet.testState. */
	public boolean testState(Location location, LocalPlayer player, StateFlag... flags) {
		return getApplicableRegions(location).testState(player, flags);
	}
}

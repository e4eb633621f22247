// Stand-in for WorldGuard's API (com.sk89q.worldguard.protection.managers): the regions of one world, by id.
package com.sk89q.worldguard.protection.managers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class RegionManager {
	private final Map<String, ProtectedRegion> regions = new LinkedHashMap<>();

	public void addRegion(ProtectedRegion region) {
		regions.put(region.getId(), region);
	}

	public ProtectedRegion getRegion(String id) {
		return regions.get(id.toLowerCase());
	}

	/**
	 * Matching regions keep their insertion order here, whereas WorldGuard sorts its applicable
	 * regions by priority.
	 */
	public ApplicableRegionSet getApplicableRegions(BlockVector3 position) {
		List<ProtectedRegion> found = new ArrayList<>();
		for (ProtectedRegion region : regions.values()) {
			if (region.contains(position)) found.add(region);
		}
		return new ApplicableRegionSet(found);
	}
}

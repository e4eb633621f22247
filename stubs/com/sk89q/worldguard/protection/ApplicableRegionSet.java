// Stand-in for WorldGuard's API (com.sk89q.worldguard.protection): the regions that contain one position and the
// answer to flag queries there.
package com.sk89q.worldguard.protection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class ApplicableRegionSet implements Iterable<ProtectedRegion> {
	private final List<ProtectedRegion> regions;

	public ApplicableRegionSet(List<ProtectedRegion> regions) {
		this.regions = new ArrayList<>(regions);
	}

	public int size() {
		return regions.size();
	}

	public Iterator<ProtectedRegion> iterator() {
		return regions.iterator();
	}

	/**
	 * True when every given flag allows here for the player (null: no player, only the regions' values count).
	 * Per flag: among the regions that set it, DENY wins over ALLOW. Where no region sets it, the flag's default
	 * answers; for BUILD, which has no default, a player may build only where there are no regions or where they own
	 * or are a member of one of them. A null flag is skipped.
	 */
	public boolean testState(LocalPlayer player, StateFlag... flags) {
		for (StateFlag flag : flags) {
			if (flag == null) continue;
			StateFlag.State state = queryState(flag);
			if (state == StateFlag.State.DENY) return false;
			if (state == StateFlag.State.ALLOW) continue;
			if (flag == Flags.BUILD) {
				if (!regions.isEmpty() && (player == null || !isMember(player))) return false;
				continue;
			}
			if (flag.getDefault() != StateFlag.State.ALLOW) return false;
		}
		return true;
	}

	/** The value the regions set for the flag (DENY wins over ALLOW), or null. */
	public StateFlag.State queryState(StateFlag flag) {
		StateFlag.State result = null;
		for (ProtectedRegion region : regions) {
			StateFlag.State value = region.getFlag(flag);
			if (value != null && result != StateFlag.State.DENY) result = value;
		}
		return result;
	}

	private boolean isMember(LocalPlayer player) {
		for (ProtectedRegion region : regions) {
			if (region.isMember(player.getUniqueId())) return true;
		}
		return false;
	}
}

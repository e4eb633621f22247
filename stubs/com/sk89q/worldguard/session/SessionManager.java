// Stand-in for WorldGuard's API (com.sk89q.worldguard.session): per-player region state; here only bypass.
package com.sk89q.worldguard.session;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.LocalPlayer;

public class SessionManager {

	/** A player bypasses regions in a world with the permission worldguard.region.bypass.WORLD (operators have it). */
	public boolean hasBypass(LocalPlayer player, World world) {
		return player.hasPermission("worldguard.region.bypass." + world.getName());
	}
}

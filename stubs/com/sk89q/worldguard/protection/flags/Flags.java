// Stand-in for WorldGuard's API (com.sk89q.worldguard.protection.flags): WorldGuard's own flags.
package com.sk89q.worldguard.protection.flags;

public final class Flags {
	/** Building; where regions exist and none sets it, only their owners and members may build. */
	public static final StateFlag BUILD = new StateFlag("build", false);
	public static final StateFlag OTHER_EXPLOSION = new StateFlag("other-explosion", true);

	private Flags() {
	}
}

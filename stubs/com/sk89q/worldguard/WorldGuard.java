// Stand-in for WorldGuard's API (com.sk89q.worldguard): the WorldGuard instance; its flag registry lives as long
// as the program, its regions are made fresh each time WorldGuard enables (see standin.plugins.Starters).
package com.sk89q.worldguard;

import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;

public final class WorldGuard {
	private static final WorldGuard instance = new WorldGuard();

	private final FlagRegistry flagRegistry = new FlagRegistry();
	private WorldGuardPlatform platform = new WorldGuardPlatform();

	private WorldGuard() {
	}

	public static WorldGuard getInstance() {
		return instance;
	}

	public FlagRegistry getFlagRegistry() {
		return flagRegistry;
	}

	public WorldGuardPlatform getPlatform() {
		return platform;
	}

	/** Called when WorldGuard enables: no regions yet, and the flag registry takes no new flags. */
	public void enable() {
		platform = new WorldGuardPlatform();
		flagRegistry.setInitialized(true);
	}
}

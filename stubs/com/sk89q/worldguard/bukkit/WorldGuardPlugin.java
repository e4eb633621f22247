// Stand-in for WorldGuard's API (com.sk89q.worldguard.bukkit): the game-side part of WorldGuard.
package com.sk89q.worldguard.bukkit;

import org.bukkit.entity.Player;

import com.sk89q.worldguard.LocalPlayer;

public class WorldGuardPlugin {
	private static final WorldGuardPlugin instance = new WorldGuardPlugin();

	public static WorldGuardPlugin inst() {
		return instance;
	}

	public LocalPlayer wrapPlayer(Player player) {
		return new LocalPlayer(player);
	}
}

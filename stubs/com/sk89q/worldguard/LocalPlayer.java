// Stand-in for WorldGuard's API (com.sk89q.worldguard): a game player as WorldGuard sees it.
package com.sk89q.worldguard;

import java.util.UUID;

import org.bukkit.entity.Player;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.world.World;

public class LocalPlayer {
	private final Player player;

	public LocalPlayer(Player player) {
		this.player = player;
	}

	public UUID getUniqueId() {
		return player.getUniqueId();
	}

	public String getName() {
		return player.getName();
	}

	/** The world the player is in. */
	public World getWorld() {
		return BukkitAdapter.adapt(player.getWorld());
	}

	public boolean hasPermission(String permission) {
		return player.hasPermission(permission);
	}
}

// Stand-in for the game server API (org.bukkit.event.world): a sapling or mushroom grows into a structure.
package org.bukkit.event.world;

import java.util.List;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import standin.CancellableEvent;

public class StructureGrowEvent extends CancellableEvent {
	private final Location location;
	private final Player player;
	private final List<BlockState> blocks;

	public StructureGrowEvent(Location location, Player player, List<BlockState> blocks) {
		this.location = location;
		this.player = player;
		this.blocks = blocks;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	/** The player who used bone meal, or null. */
	public Player getPlayer() {
		return player;
	}

	public List<BlockState> getBlocks() {
		return blocks;
	}

	private static final HandlerList HANDLERS = new HandlerList();

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

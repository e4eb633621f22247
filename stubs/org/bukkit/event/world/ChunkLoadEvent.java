// Stand-in for the game server API (org.bukkit.event.world): a world loaded a chunk.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Carries a loaded chunk; this stub discards newChunk, whereas Bukkit keeps it for isNewChunk().
 */
public class ChunkLoadEvent extends Event {
	private final Chunk chunk;

	public ChunkLoadEvent(Chunk chunk, boolean newChunk) {
		this.chunk = chunk;
	}

	public Chunk getChunk() {
		return chunk;
	}

	public World getWorld() {
		return chunk.getWorld();
	}

	private static final HandlerList HANDLERS = new HandlerList();

	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}

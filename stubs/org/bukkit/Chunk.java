// Stand-in for the game server API (org.bukkit): a 16x16 column of a world. It stores the blocks that were generated
// or changed in it (the rest is the world's default terrain), its biomes, plug-in tickets and persistent data.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;

import standin.persistence.DataContainer;
import standin.world.BlockStateImpl;

public class Chunk {
	private final World world;
	private final int x, z;
	/** Blocks set in this chunk, keyed by {@link #key(int, int, int)}. */
	final Map<Integer, BlockData> blocks = new HashMap<>();
	final Map<Integer, Biome> biomes = new HashMap<>();
	private final Set<Plugin> tickets = new LinkedHashSet<>();
	private final DataContainer data = new DataContainer();
	boolean loaded;
	private long inhabitedTime;

	Chunk(World world, int x, int z) {
		this.world = world;
		this.x = x;
		this.z = z;
	}

	/** Key of a block inside the chunk from its local x/z (0..15) and world y. */
	static int key(int lx, int y, int lz) {
		return ((y + 2048) << 8) | (lz << 4) | lx;
	}

	public World getWorld() { return world; }
	public int getX() { return x; }
	public int getZ() { return z; }

	/** The block at local x/z (0..15) and world y. */
	public Block getBlock(int lx, int y, int lz) {
		// Local x/z outside 0..15 wrap by &15 here; Bukkit's chunk throws for them.
		return world.getBlockAt((x << 4) + (lx & 15), y, (z << 4) + (lz & 15));
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean load() {
		return load(true);
	}

	public boolean load(boolean generate) {
		return world.loadChunk(x, z, generate);
	}

	public boolean addPluginChunkTicket(Plugin plugin) {
		load();
		return tickets.add(plugin);
	}

	public boolean removePluginChunkTicket(Plugin plugin) {
		return tickets.remove(plugin);
	}

	public Collection<Plugin> getPluginChunkTickets() {
		return new ArrayList<>(tickets);
	}

	/** Ticks players have spent in this chunk. */
	public long getInhabitedTime() {
		return inhabitedTime;
	}

	public void setInhabitedTime(long ticks) {
		inhabitedTime = ticks;
	}

	public PersistentDataContainer getPersistentDataContainer() {
		return data;
	}

	public Entity[] getEntities() {
		List<Entity> list = new ArrayList<>();
		for (Entity e : world.getEntities()) {
			Location l = e.getLocation();
			if (l.getBlockX() >> 4 == x && l.getBlockZ() >> 4 == z) list.add(e);
		}
		return list.toArray(new Entity[0]);
	}

	/** The states of the container blocks (chests, furnaces, hoppers...) in this chunk. */
	public BlockState[] getTileEntities() {
		// Only container blocks are returned here; Bukkit also returns signs, banners, beds and
		// other tile entities.
		List<BlockState> list = new ArrayList<>();
		for (Map.Entry<Integer, BlockData> e : new ArrayList<>(blocks.entrySet())) {
			if (BlockStateImpl.containerType(e.getValue().getMaterial()) == null) continue;
			int k = e.getKey();
			list.add(getBlock(k & 15, (k >> 8) - 2048, (k >> 4) & 15).getState());
		}
		return list.toArray(new BlockState[0]);
	}

	@Override
	public String toString() {
		return "Chunk{world=" + world.getName() + ",x=" + x + ",z=" + z + "}";
	}
}

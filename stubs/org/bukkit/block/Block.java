// Stand-in for the game server API (org.bukkit.block): a handle on one block position of a world; the world stores
// the block's type, data, tile state and metadata, so handles for the same position see the same block.
package org.bukkit.block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.Metadatable;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

import standin.world.Blocks;

public class Block implements Metadatable {
	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() { return world; }
	public int getX() { return x; }
	public int getY() { return y; }
	public int getZ() { return z; }

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public Chunk getChunk() {
		return world.getChunkAt(x >> 4, z >> 4);
	}

	public Material getType() {
		return world.getBlockDataAt(x, y, z).getMaterial();
	}

	public BlockData getBlockData() {
		return world.getBlockDataAt(x, y, z).clone();
	}

	public void setType(Material type) {
		setType(type, true);
	}

	public void setType(Material type, boolean applyPhysics) {
		// applyPhysics is ignored here; in Bukkit, true makes neighbouring blocks update.
		world.setBlockDataAt(x, y, z, type.createBlockData());
	}

	public void setBlockData(BlockData data) {
		setBlockData(data, true);
	}

	public void setBlockData(BlockData data, boolean applyPhysics) {
		// applyPhysics is ignored here too; Bukkit runs neighbour physics when it is true.
		world.setBlockDataAt(x, y, z, data.clone());
	}

	public boolean isEmpty() {
		return getType().isAir();
	}

	public boolean isLiquid() {
		Material m = getType();
		return m == Material.WATER || m == Material.LAVA;
	}

	public Block getRelative(int dx, int dy, int dz) {
		return world.getBlockAt(x + dx, y + dy, z + dz);
	}

	public Block getRelative(BlockFace face) {
		return getRelative(face, 1);
	}

	public Block getRelative(BlockFace face, int distance) {
		return getRelative(face.getModX() * distance, face.getModY() * distance, face.getModZ() * distance);
	}

	/** The tile state (containers, furnaces: live inventory) or a snapshot of type and data. */
	public BlockState getState() {
		return world.getBlockState(this);
	}

	public Biome getBiome() {
		return world.getBiome(x, y, z);
	}

	public void setBiome(Biome biome) {
		world.setBiome(x, y, z, biome);
	}

	public double getTemperature() {
		return Blocks.temperature(getBiome());
	}

	public double getHumidity() {
		return Blocks.humidity(getBiome());
	}

	/** 15 when no light-blocking block is above, else 0. */
	public byte getLightFromSky() {
		return (byte) (world.hasSkyAbove(x, y, z) ? 15 : 0);
	}

	/** Light from nearby light-giving blocks (level minus distance). */
	public byte getLightFromBlocks() {
		return (byte) Blocks.blockLight(world, x, y, z);
	}

	public boolean isPreferredTool(ItemStack tool) {
		return Blocks.isPreferredTool(getType(), tool == null ? null : tool.getType());
	}

	public Collection<ItemStack> getDrops() {
		return getDrops(null);
	}

	/** What breaking the block with the tool drops (nothing when the block needs a tool the item is not). */
	public Collection<ItemStack> getDrops(ItemStack tool) {
		List<ItemStack> drops = new ArrayList<>();
		Material dropped = Blocks.drop(getType(), tool == null ? null : tool.getType());
		if (dropped != null) drops.add(new ItemStack(dropped));
		return drops;
	}

	/** Drops the block's items at it and leaves air. */
	public boolean breakNaturally() {
		if (isEmpty()) return false;
		Location at = getLocation().add(0.5, 0.5, 0.5);
		for (ItemStack drop : getDrops())
			world.dropItemNaturally(at, drop);
		setType(Material.AIR);
		return true;
	}

	@Override
	public void setMetadata(String key, MetadataValue value) {
		world.blockMetadata(x, y, z, true).setMetadata(key, value);
	}

	@Override
	public List<MetadataValue> getMetadata(String key) {
		var store = world.blockMetadata(x, y, z, false);
		return store == null ? new ArrayList<>() : store.getMetadata(key);
	}

	@Override
	public boolean hasMetadata(String key) {
		var store = world.blockMetadata(x, y, z, false);
		return store != null && store.hasMetadata(key);
	}

	@Override
	public void removeMetadata(String key, Plugin owningPlugin) {
		var store = world.blockMetadata(x, y, z, false);
		if (store != null) store.removeMetadata(key, owningPlugin);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Block b && b.x == x && b.y == y && b.z == z && b.world == world;
	}

	@Override
	public int hashCode() {
		return ((y * 31 + x) * 31 + z) * 31 + (world == null ? 0 : world.hashCode());
	}

	@Override
	public String toString() {
		return "Block{world=" + world.getName() + ",x=" + x + ",y=" + y + ",z=" + z + ",type=" + getType() + "}";
	}
}

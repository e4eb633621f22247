// Stand-in server runtime (standin.world): the ChunkData a ChunkGenerator fills; writes go to the chunk's block map.
package standin.world;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.data.BlockData;
import org.bukkit.generator.ChunkGenerator;

public class ChunkDataImpl implements ChunkGenerator.ChunkData {
	private final World world;
	private final Map<Integer, BlockData> blocks;

	public ChunkDataImpl(World world, Map<Integer, BlockData> blocks) {
		this.world = world;
		this.blocks = blocks;
	}

	private static int key(int x, int y, int z) {
		return ((y + 2048) << 8) | ((z & 15) << 4) | (x & 15);
	}

	@Override public int getMinHeight() { return world.getMinHeight(); }
	@Override public int getMaxHeight() { return world.getMaxHeight(); }

	@Override
	public Biome getBiome(int x, int y, int z) {
		// Every position reports PLAINS here, whatever the generator set.
		return Biome.PLAINS;
	}

	@Override
	public void setBlock(int x, int y, int z, Material material) {
		setBlock(x, y, z, material.createBlockData());
	}

	@Override
	public void setBlock(int x, int y, int z, BlockData data) {
		if (x < 0 || x > 15 || z < 0 || z > 15 || y < getMinHeight() || y >= getMaxHeight()) return;
		if (data.getMaterial().isAir()) blocks.remove(key(x, y, z));
		else blocks.put(key(x, y, z), data.clone());
	}

	@Override
	public Material getType(int x, int y, int z) {
		return getBlockData(x, y, z).getMaterial();
	}

	@Override
	public BlockData getBlockData(int x, int y, int z) {
		BlockData d = blocks.get(key(x, y, z));
		return d != null ? d.clone() : Material.AIR.createBlockData();
	}
}

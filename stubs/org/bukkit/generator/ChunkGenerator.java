// Stand-in for the game server API (org.bukkit.generator): a plug-in's terrain generator. The world calls the steps in
// order (noise, surface, bedrock, caves) for each new chunk; each step does nothing unless overridden.
package org.bukkit.generator;

import java.util.Random;

import org.bukkit.Material;
import org.bukkit.block.Biome;
import org.bukkit.block.data.BlockData;

public abstract class ChunkGenerator {

	public void generateNoise(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData chunkData) {
	}

	public void generateSurface(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData chunkData) {
	}

	public void generateBedrock(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData chunkData) {
	}

	public void generateCaves(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData chunkData) {
	}

	/** The biome provider of the world, or null for the world's default (plains). */
	public BiomeProvider getDefaultBiomeProvider(WorldInfo worldInfo) {
		return null;
	}

	/** The blocks of one chunk being generated; x and z are 0..15 within the chunk. */
	public interface ChunkData {
		int getMinHeight();

		int getMaxHeight();

		Biome getBiome(int x, int y, int z);

		void setBlock(int x, int y, int z, Material material);

		void setBlock(int x, int y, int z, BlockData blockData);

		Material getType(int x, int y, int z);

		BlockData getBlockData(int x, int y, int z);
	}
}

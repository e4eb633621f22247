// Stand-in for TerraformGenerator's API (org.terraform.biome): the biomes its world generator makes; the constants
// are those named by the shipped config's "Dissapation Values" patterns.
package org.terraform.biome;

public enum BiomeBank {
	FOREST, JUNGLE, TAIGA, SWAMP, MANGROVE, DARK_FOREST, OCEAN, RIVER, PLAINS, SAVANNA, CHERRY_GROVE, DESERT, BADLANDS, ICE_SPIKES
}

// Stand-in for the game server API (org.bukkit.block.data): the type and properties of a block.
package org.bukkit.block.data;

import org.bukkit.Material;
import org.bukkit.block.BlockState;

public interface BlockData extends Cloneable {
	Material getMaterial();

	/** e.g. "minecraft:furnace[facing=north,lit=false]"; Bukkit.createBlockData(String) reads it back. */
	String getAsString();

	/** A detached state of this block type (e.g. a Furnace with its own inventory). */
	BlockState createBlockState();

	BlockData clone();
}

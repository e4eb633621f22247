// Stand-in for the game server API (org.bukkit.block): a block's state (type, data; tile data in sub-types).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public interface BlockState {
	Block getBlock();

	Location getLocation();

	World getWorld();

	int getX();

	int getY();

	int getZ();

	Material getType();

	void setType(Material type);

	BlockData getBlockData();

	void setBlockData(BlockData data);

	/** Writes the state's type and data back to the block; false if the block's type changed meanwhile. */
	boolean update();

	boolean update(boolean force);
}

// Stand-in for the game server API (org.bukkit.block.data): a block that can hold water.
package org.bukkit.block.data;

public interface Waterlogged extends BlockData {
	boolean isWaterlogged();

	void setWaterlogged(boolean waterlogged);
}

// Stand-in for the game server API (org.bukkit.block.data): a block with a fluid/fill level.
package org.bukkit.block.data;

public interface Levelled extends BlockData {
	int getLevel();

	void setLevel(int level);

	int getMaximumLevel();
}

// Stand-in for the game server API (org.bukkit.block.data): a block that is lit or not (furnaces, lamps).
package org.bukkit.block.data;

public interface Lightable extends BlockData {
	boolean isLit();

	void setLit(boolean lit);
}

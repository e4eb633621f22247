// Stand-in for the game server API (org.bukkit.block.data): a block that opens (trapdoors, barrels...).
package org.bukkit.block.data;

public interface Openable extends BlockData {
	boolean isOpen();

	void setOpen(boolean open);
}

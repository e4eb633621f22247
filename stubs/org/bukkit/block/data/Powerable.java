// Stand-in for the game server API (org.bukkit.block.data): a block that is powered or not.
package org.bukkit.block.data;

public interface Powerable extends BlockData {
	boolean isPowered();

	void setPowered(boolean powered);
}

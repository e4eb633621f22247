// Stand-in for the game server API (org.bukkit.block.data): a block with a redstone power level 0..15.
package org.bukkit.block.data;

public interface AnaloguePowerable extends BlockData {
	int getPower();

	void setPower(int power);
}

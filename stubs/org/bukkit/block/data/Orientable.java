// Stand-in for the game server API (org.bukkit.block.data): a block lying along an axis (logs).
package org.bukkit.block.data;

import org.bukkit.Axis;

public interface Orientable extends BlockData {
	Axis getAxis();

	void setAxis(Axis axis);
}

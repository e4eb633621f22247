// Stand-in for the game server API (org.bukkit.block.data.type): walls, with a connection height per side.
package org.bukkit.block.data.type;

import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Waterlogged;

public interface Wall extends Waterlogged {
	Height getHeight(BlockFace face);

	void setHeight(BlockFace face, Height height);

	enum Height {
		NONE, LOW, TALL
	}
}

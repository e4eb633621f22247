// Stand-in for the game server API (org.bukkit.util): what a ray trace hit.
package org.bukkit.util;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class RayTraceResult {
	private final Block hitBlock;

	public RayTraceResult(Vector hitPosition, Block hitBlock, BlockFace hitBlockFace) {
		// Drops hitPosition and hitBlockFace; Bukkit's keeps both for its getters.
		this.hitBlock = hitBlock;
	}

	public Block getHitBlock() { return hitBlock; }
}

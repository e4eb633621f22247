// Stand-in for the game server API (org.bukkit.block.data.type): redstone dust.
package org.bukkit.block.data.type;

import org.bukkit.block.data.AnaloguePowerable;

public interface RedstoneWire extends AnaloguePowerable {
}

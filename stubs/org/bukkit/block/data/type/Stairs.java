// Stand-in for the game server API (org.bukkit.block.data.type): stairs.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Waterlogged;

public interface Stairs extends Directional, Waterlogged {
}

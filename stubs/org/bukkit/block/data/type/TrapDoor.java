// Stand-in for the game server API (org.bukkit.block.data.type): trapdoors.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Openable;
import org.bukkit.block.data.Powerable;
import org.bukkit.block.data.Waterlogged;

public interface TrapDoor extends Directional, Openable, Powerable, Waterlogged {
}

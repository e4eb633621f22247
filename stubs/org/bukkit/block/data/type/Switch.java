// Stand-in for the game server API (org.bukkit.block.data.type): levers and buttons.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Powerable;

public interface Switch extends Directional, Powerable {
}

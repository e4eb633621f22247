// Stand-in for the game server API (org.bukkit.generator): what a generator may know about its world.
package org.bukkit.generator;

import java.util.UUID;

import org.bukkit.World;

public interface WorldInfo {
	String getName();

	UUID getUID();

	World.Environment getEnvironment();

	int getMinHeight();

	int getMaxHeight();
}

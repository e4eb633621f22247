// Stand-in for the game server API (org.bukkit.profile): a player's id, name and skin, as a head item stores them.
package org.bukkit.profile;

import java.util.UUID;

public interface PlayerProfile {

	UUID getUniqueId();

	String getName();

	PlayerTextures getTextures();

	PlayerProfile clone();
}

// Stand-in for the game server API (org.bukkit): a player known to the server, online or not.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {

    UUID getUniqueId();

    String getName();

    boolean isOnline();

    boolean isOp();

    /** The online player, or null when offline. */
    Player getPlayer();
}

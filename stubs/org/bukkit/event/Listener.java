// Stand-in for the game server API (org.bukkit.event): marker for classes holding @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}

// Stand-in for the game server API (org.bukkit.event): an event that a handler may cancel.
package org.bukkit.event;

public interface Cancellable {
	boolean isCancelled();

	void setCancelled(boolean cancel);
}

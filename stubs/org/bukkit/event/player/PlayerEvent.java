// Stand-in for the game server API (org.bukkit.event.player): base of the events about one player.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import standin.CancellableEvent;

public abstract class PlayerEvent extends CancellableEvent {
	protected final Player player;

	protected PlayerEvent(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}
}

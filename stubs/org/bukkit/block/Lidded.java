// Stand-in for the game server API (org.bukkit.block): a container whose lid can be held open (chests, barrels).
package org.bukkit.block;

public interface Lidded {
	void open();

	void close();

	boolean isOpen();
}

// Stand-in for the game server API (org.bukkit.block): a smoker's tile state.
package org.bukkit.block;

public interface Smoker extends Furnace {
}

// Stand-in for the game server API (org.bukkit.scoreboard): what keeps an objective's scores (dummy: only the plug-in).
package org.bukkit.scoreboard;

public interface Criteria {
	Criteria DUMMY = new Criteria() {
	};
}

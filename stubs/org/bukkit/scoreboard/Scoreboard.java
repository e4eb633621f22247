// Stand-in for the game server API (org.bukkit.scoreboard): a scoreboard and the objective shown in each display slot.
package org.bukkit.scoreboard;

import java.util.EnumMap;
import java.util.Map;

public class Scoreboard {
	final Map<DisplaySlot, Objective> shown = new EnumMap<>(DisplaySlot.class);

	public Objective registerNewObjective(String name, Criteria criteria, String displayName) {
		// Ignores name and criteria; Bukkit throws on a name already registered, this stub does
		// not.
		return new Objective(this, displayName);
	}

	/** The sidebar as a player sees it on one line: its title, then each entry with its score, highest first. */
	public String describeSidebar() {
		Objective sidebar = shown.get(DisplaySlot.SIDEBAR);
		return sidebar == null ? "(empty)" : sidebar.describe();
	}
}

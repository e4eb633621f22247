// Stand-in for the game server API (org.bukkit.scoreboard): an objective of a scoreboard, its title and the scores of its entries.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;

public class Objective {
	private final Scoreboard board;
	private final String displayName;
	final Map<String, Integer> scores = new LinkedHashMap<>();

	Objective(Scoreboard board, String displayName) {
		this.board = board;
		this.displayName = displayName;
	}

	public void setDisplaySlot(DisplaySlot slot) {
		board.shown.values().remove(this);
		if (slot != null) board.shown.put(slot, this);
	}

	public Score getScore(String entry) {
		return new Score(this, entry);
	}

	String describe() {
		return ChatColor.stripColor(displayName) + ": " + scores.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
				.map(e -> ChatColor.stripColor(e.getKey()) + " " + e.getValue()).collect(Collectors.joining(", "));
	}
}

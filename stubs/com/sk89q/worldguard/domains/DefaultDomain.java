// Stand-in for WorldGuard's API (com.sk89q.worldguard.domains): the players (by UUID) who own or are members of a region.
package com.sk89q.worldguard.domains;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class DefaultDomain {
	private final Set<UUID> players = new LinkedHashSet<>();

	public void addPlayer(UUID uuid) {
		players.add(uuid);
	}

	public boolean contains(UUID uuid) {
		return players.contains(uuid);
	}

	public int size() {
		return players.size();
	}
}

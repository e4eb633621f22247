// Stand-in for WorldGuard's API (com.sk89q.worldguard.protection.regions): a named area with owners, members and
// flag values.
package com.sk89q.worldguard.protection.regions;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.flags.Flag;

public abstract class ProtectedRegion {
	private final String id;
	private final DefaultDomain owners = new DefaultDomain();
	private final DefaultDomain members = new DefaultDomain();
	private final Map<Flag<?>, Object> flags = new LinkedHashMap<>();

	protected ProtectedRegion(String id) {
		// WorldGuard also rejects ids with invalid characters; this stub only lower-cases them.
		this.id = id.toLowerCase();
	}

	public String getId() {
		return id;
	}

	public DefaultDomain getOwners() {
		return owners;
	}

	public DefaultDomain getMembers() {
		return members;
	}

	/** True when the player (by UUID) is an owner or a member. */
	public boolean isMember(UUID uuid) {
		return owners.contains(uuid) || members.contains(uuid);
	}

	/** The value set for the flag, or null when the region does not set it. */
	@SuppressWarnings("unchecked")
	public <T extends Flag<V>, V> V getFlag(T flag) {
		return (V) flags.get(flag);
	}

	/** A null value removes the flag from the region. */
	public <T extends Flag<V>, V> void setFlag(T flag, V value) {
		if (value == null) flags.remove(flag);
		else flags.put(flag, value);
	}

	public abstract boolean contains(BlockVector3 position);
}

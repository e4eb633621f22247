// Stand-in for WorldGuard's API (com.sk89q.worldguard.protection.flags.registry): the known flags by name (names
// are not case-sensitive). New flags are accepted only until WorldGuard enables.
package com.sk89q.worldguard.protection.flags.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.Flags;

public class FlagRegistry {
	private final Map<String, Flag<?>> flags = new LinkedHashMap<>();
	private boolean locked;

	public FlagRegistry() {
		// Only these two flags exist here; WorldGuard registers many more.
		register(Flags.BUILD);
		register(Flags.OTHER_EXPLOSION);
	}

	public void register(Flag<?> flag) {
		if (locked) throw new IllegalStateException("New flags cannot be registered once WorldGuard is enabled");
		String key = flag.getName().toLowerCase();
		if (flags.containsKey(key)) throw new FlagConflictException("A flag already exists by the name " + flag.getName());
		flags.put(key, flag);
	}

	public Flag<?> get(String name) {
		return flags.get(name.toLowerCase());
	}

	/** Called when WorldGuard enables. */
	public void setInitialized(boolean initialized) {
		locked = initialized;
	}
}

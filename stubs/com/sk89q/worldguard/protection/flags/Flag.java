// Stand-in for WorldGuard's API (com.sk89q.worldguard.protection.flags): a named region flag whose values are of type T.
package com.sk89q.worldguard.protection.flags;

public abstract class Flag<T> {
	private final String name;

	protected Flag(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Reads a value from its text form (as typed in the region command), or null when it is not one. */
	public abstract T parse(String text);

	public String toString() {
		return name;
	}
}

// Stand-in for WorldGuard's API (com.sk89q.worldguard.protection.flags): a flag that allows or denies something.
package com.sk89q.worldguard.protection.flags;

public class StateFlag extends Flag<StateFlag.State> {

	public enum State {
		ALLOW, DENY
	}

	private final boolean def;

	/** def: the answer where no region sets the flag. */
	public StateFlag(String name, boolean def) {
		super(name);
		this.def = def;
	}

	public State getDefault() {
		return def ? State.ALLOW : null;
	}

	public State parse(String text) {
		if (text.equalsIgnoreCase("allow")) return State.ALLOW;
		if (text.equalsIgnoreCase("deny")) return State.DENY;
		return null;
	}
}

// Stand-in for WorldGuard's API (com.sk89q.worldguard.protection.flags.registry): a flag name is taken already.
package com.sk89q.worldguard.protection.flags.registry;

public class FlagConflictException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FlagConflictException(String message) {
		super(message);
	}
}

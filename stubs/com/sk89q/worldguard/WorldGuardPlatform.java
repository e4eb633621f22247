// Stand-in for WorldGuard's API (com.sk89q.worldguard): the platform part of WorldGuard (regions and sessions).
package com.sk89q.worldguard;

import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.session.SessionManager;

public class WorldGuardPlatform {
	private final RegionContainer regionContainer = new RegionContainer();
	private final SessionManager sessionManager = new SessionManager();

	public RegionContainer getRegionContainer() {
		return regionContainer;
	}

	public SessionManager getSessionManager() {
		return sessionManager;
	}
}

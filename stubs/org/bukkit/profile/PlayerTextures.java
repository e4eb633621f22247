// Stand-in for the game server API (org.bukkit.profile): the skin address of a player profile.
package org.bukkit.profile;

import java.net.URL;

public interface PlayerTextures {

	URL getSkin();

	void setSkin(URL skinUrl);

	boolean isEmpty();
}

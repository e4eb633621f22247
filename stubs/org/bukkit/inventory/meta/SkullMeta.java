// Stand-in for the game server API (org.bukkit.inventory.meta): the owner and skin of a player head.
package org.bukkit.inventory.meta;

import org.bukkit.profile.PlayerProfile;

public interface SkullMeta extends ItemMeta {

	void setOwnerProfile(PlayerProfile profile);

	@Override
	SkullMeta clone();
}

// Stand-in for the game server API (org.bukkit.inventory.meta): the wear of a tool or armour piece.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {

	int getDamage();

	void setDamage(int damage);

	@Override
	Damageable clone();
}

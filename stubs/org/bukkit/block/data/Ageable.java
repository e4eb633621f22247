// Stand-in for the game server API (org.bukkit.block.data): a growing block (crops).
package org.bukkit.block.data;

public interface Ageable extends BlockData {
	int getAge();

	void setAge(int age);

	int getMaximumAge();
}

// Stand-in for the game server API (org.bukkit.inventory): the slots an attribute modifier applies in.
package org.bukkit.inventory;

public final class EquipmentSlotGroup {

	public static final EquipmentSlotGroup ANY = new EquipmentSlotGroup("any");

	private final String name;

	private EquipmentSlotGroup(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}

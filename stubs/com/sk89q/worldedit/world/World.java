// Stand-in for WorldEdit's API (com.sk89q.worldedit.world): a world as WorldEdit/WorldGuard see it, named after the
// game world it adapts.
package com.sk89q.worldedit.world;

public class World {
	private final String name;

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean equals(Object o) {
		return o instanceof World && ((World) o).name.equals(name);
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return name;
	}
}

// Stand-in for the game server API (org.bukkit): the settings a new world is made with.
package org.bukkit;

import org.bukkit.generator.ChunkGenerator;

public class WorldCreator {
	private final String name;
	private ChunkGenerator generator;
	private World.Environment environment = World.Environment.NORMAL;
	private WorldType type = WorldType.NORMAL;
	private boolean generateStructures = true;
	private long seed = new java.util.Random().nextLong();

	public WorldCreator(String name) {
		// A null name is kept here, unlike Bukkit, which throws IllegalArgumentException.
		this.name = name;
	}

	public static WorldCreator name(String name) {
		return new WorldCreator(name);
	}

	public String name() { return name; }

	public WorldCreator generator(ChunkGenerator generator) {
		this.generator = generator;
		return this;
	}

	public ChunkGenerator generator() { return generator; }

	public WorldCreator environment(World.Environment environment) {
		this.environment = environment;
		return this;
	}

	public World.Environment environment() { return environment; }

	public WorldCreator type(WorldType type) {
		this.type = type;
		return this;
	}

	public WorldType type() { return type; }

	public WorldCreator generateStructures(boolean generate) {
		this.generateStructures = generate;
		return this;
	}

	public boolean generateStructures() { return generateStructures; }

	public WorldCreator seed(long seed) {
		this.seed = seed;
		return this;
	}

	public long seed() { return seed; }

	/** Makes the world through the server (or returns the loaded one of that name). */
	public World createWorld() {
		return Bukkit.createWorld(this);
	}
}

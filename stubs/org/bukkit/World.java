// Stand-in for the game server API (org.bukkit): an in-memory world. Default terrain is flat (bedrock at the bottom,
// stone, dirt, grass block at y=64, air above) unless the creator's ChunkGenerator makes the chunks. Changed blocks,
// tile states, block metadata, biomes, entities, time and weather are kept here.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Levelled;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.SpawnCategory;
import org.bukkit.event.Event;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.WorldInfo;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

import standin.entity.EntityFactory;
import standin.metadata.MetadataStore;
import standin.world.BlockChanges;
import standin.world.BlockStateImpl;
import standin.world.Blocks;
import standin.world.ChunkDataImpl;

public class World implements WorldInfo {
	public enum Environment {
		NORMAL, NETHER, THE_END
	}

	private static final int MIN_HEIGHT = -64, MAX_HEIGHT = 320, GRASS_Y = 64;
	/** Chunks kept loaded around each player, and around the spawn (0,0). */
	private static final int VIEW_RADIUS = 2, SPAWN_RADIUS = 1;
	private static final Map<Material, BlockData> DEFAULTS = new EnumMap<>(Material.class);

	private final String name;
	/**
	 * The world gets a new random UID each time it is made; Bukkit keeps a world's UID across
	 * restarts.
	 */
	private final UUID uid = UUID.randomUUID();
	private final Environment environment;
	private final long seed;
	private final ChunkGenerator generator;
	private final BiomeProvider biomeProvider;
	private final Map<Long, Chunk> chunks = new HashMap<>();
	private final Map<Long, BlockStateImpl.Tile> tiles = new HashMap<>();
	private final Map<Long, MetadataStore> blockMetadata = new HashMap<>();
	private final Set<Entity> entities = new LinkedHashSet<>();
	private final Map<SpawnCategory, Integer> spawnLimits = new EnumMap<>(SpawnCategory.class);
	private final WorldBorder border = new WorldBorder(this);
	private long fullTime;
	/** Ticks this world has run. */
	private long ticks;
	private boolean storm;

	public World(WorldCreator creator) {
		this.name = creator.name();
		this.environment = creator.environment();
		this.seed = creator.seed();
		this.generator = creator.generator();
		this.biomeProvider = generator == null ? null : generator.getDefaultBiomeProvider(this);
	}

	// --- world info ---

	@Override public String getName() { return name; }
	@Override public UUID getUID() { return uid; }
	@Override public Environment getEnvironment() { return environment; }
	/**
	 * These bounds hold for every environment here; Bukkit's nether and end worlds run from 0 to
	 * 256.
	 */
	@Override public int getMinHeight() { return MIN_HEIGHT; }
	@Override public int getMaxHeight() { return MAX_HEIGHT; }

	public NamespacedKey getKey() {
		return NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT));
	}

	public WorldBorder getWorldBorder() {
		return border;
	}

	public Location getSpawnLocation() {
		// The spawn is always the current top of column 0,0; Bukkit returns a stored spawn point
		// that setSpawnLocation can move.
		return new Location(this, 0.5, getHighestBlockYAt(0, 0) + 1, 0.5);
	}

	public void setSpawnLimit(SpawnCategory category, int limit) {
		spawnLimits.put(category, limit);
	}

	// --- time and weather ---

	/** Time of day, 0..23999. */
	public long getTime() {
		return Math.floorMod(fullTime, 24000L);
	}

	/** Sets the time of day, keeping the day count. */
	public void setTime(long time) {
		// This can move the clock back within the day: at full time 13000, setTime(1000) gives
		// 1000. Bukkit's setTime only moves forward, here to 25000.
		fullTime = fullTime - getTime() + Math.floorMod(time, 24000L);
	}

	public long getFullTime() {
		return fullTime;
	}

	public boolean hasStorm() {
		return storm;
	}

	/** Changes the weather; fires WeatherChangeEvent, which can keep the old weather. */
	public void setStorm(boolean hasStorm) {
		if (hasStorm == storm) return;
		WeatherChangeEvent event = new WeatherChangeEvent(this, hasStorm);
		fire(event);
		if (!event.isCancelled()) storm = hasStorm;
	}

	/**
	 * One server tick: time advances (unless a game rule stops the daylight cycle), entities tick, players' chunks
	 * count inhabited time; each second chunks near players load and the others unload.
	 */
	public void tick() {
		if (!"false".equals(standin.VanillaCommands.getGameRule(this, "doDaylightCycle"))
				&& !"false".equals(standin.VanillaCommands.getGameRule(this, "advance_time")))
			fullTime++;
		for (Entity e : new ArrayList<>(entities))
			if (e instanceof standin.entity.BaseEntity b && entities.contains(e)) b.tick();
		for (Player p : getPlayers()) {
			Chunk here = getChunkAt(p.getLocation());
			here.setInhabitedTime(here.getInhabitedTime() + 1);
		}
		if (++ticks % 20 == 0) keepChunksLoaded();
	}

	/** Loads the chunks near players and the spawn; unloads the rest (unless a plug-in ticket holds them). */
	private void keepChunksLoaded() {
		Set<Long> keep = new LinkedHashSet<>();
		for (int cx = -SPAWN_RADIUS; cx <= SPAWN_RADIUS; cx++)
			for (int cz = -SPAWN_RADIUS; cz <= SPAWN_RADIUS; cz++)
				keep.add(chunkKey(cx, cz));
		for (Player p : getPlayers()) {
			Location l = p.getLocation();
			int pcx = l.getBlockX() >> 4, pcz = l.getBlockZ() >> 4;
			for (int cx = pcx - VIEW_RADIUS; cx <= pcx + VIEW_RADIUS; cx++)
				for (int cz = pcz - VIEW_RADIUS; cz <= pcz + VIEW_RADIUS; cz++)
					keep.add(chunkKey(cx, cz));
		}
		for (long key : keep)
			loadChunk((int) (key >> 32), (int) key, true);
		for (Chunk c : new ArrayList<>(chunks.values()))
			if (c.loaded && !keep.contains(chunkKey(c.getX(), c.getZ()))) unloadChunk(c.getX(), c.getZ());
	}

	/** Hands the event to the server's plug-ins (none when the world is used without a server). */
	private static void fire(Event event) {
		if (Bukkit.getServer() != null) Bukkit.getPluginManager().callEvent(event);
	}

	// --- chunks ---

	private static long chunkKey(int cx, int cz) {
		return ((long) cx << 32) ^ (cz & 0xFFFFFFFFL);
	}

	private static long posKey(int x, int y, int z) {
		return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
	}

	/** Writes the blocks stored in this world, one "cx cz key data" a line (the server saves its worlds at stop). */
	public void saveBlocks(java.io.File file) throws java.io.IOException {
		file.getParentFile().mkdirs();
		List<String> lines = new ArrayList<>();
		for (Chunk c : chunks.values())
			for (Map.Entry<Integer, BlockData> e : c.blocks.entrySet())
				lines.add(c.getX() + " " + c.getZ() + " " + e.getKey() + " " + e.getValue().getAsString());
		java.nio.file.Files.write(file.toPath(), lines);
		org.bukkit.configuration.file.YamlConfiguration contents = new org.bukkit.configuration.file.YamlConfiguration();
		for (Map.Entry<Long, BlockStateImpl.Tile> e : tiles.entrySet()) {
			org.bukkit.inventory.Inventory inv = e.getValue().inventory();
			if (inv == null) continue;
			for (int slot = 0; slot < inv.getSize(); slot++)
				if (inv.getItem(slot) != null && !inv.getItem(slot).getType().isAir()) contents.set(e.getKey() + "." + slot, inv.getItem(slot));
		}
		contents.save(new java.io.File(file.getParentFile(), "contents.yml"));
	}

	/** Reads what saveBlocks wrote into chunks not loaded yet (a world loaded again at the next start). */
	public void loadBlocks(java.io.File file) throws java.io.IOException {
		for (String line : java.nio.file.Files.readAllLines(file.toPath())) {
			String[] w = line.split(" ", 4);
			int cx = Integer.parseInt(w[0]), cz = Integer.parseInt(w[1]);
			Chunk c = chunks.computeIfAbsent(chunkKey(cx, cz), k -> new Chunk(this, cx, cz));
			c.blocks.put(Integer.parseInt(w[2]), standin.world.BlockDataImpl.fromString(w[3]));
		}
		java.io.File contents = new java.io.File(file.getParentFile(), "contents.yml");
		if (!contents.exists()) return;
		org.bukkit.configuration.file.YamlConfiguration yml = org.bukkit.configuration.file.YamlConfiguration.loadConfiguration(contents);
		for (String key : yml.getKeys(false)) {
			Map<Integer, ItemStack> items = new HashMap<>();
			for (String slot : yml.getConfigurationSection(key).getKeys(false)) items.put(Integer.parseInt(slot), yml.getItemStack(key + "." + slot));
			savedContents.put(Long.parseLong(key), items);
		}
	}

	/** Container contents read by loadBlocks, put back into a container's inventory when its state is first made. */
	private final Map<Long, Map<Integer, ItemStack>> savedContents = new HashMap<>();

	/** The chunk, loading (and first generating) it if needed. */
	public Chunk getChunkAt(int cx, int cz) {
		loadChunk(cx, cz, true);
		return chunks.get(chunkKey(cx, cz));
	}

	public Chunk getChunkAt(Location loc) {
		return getChunkAt(loc.getBlockX() >> 4, loc.getBlockZ() >> 4);
	}

	public Chunk getChunkAt(Block block) {
		return getChunkAt(block.getX() >> 4, block.getZ() >> 4);
	}

	public boolean isChunkLoaded(int cx, int cz) {
		Chunk c = chunks.get(chunkKey(cx, cz));
		return c != null && c.loaded;
	}

	/** Loads the chunk (generating it when new and allowed); fires ChunkLoadEvent. False if not generated and not allowed. */
	public boolean loadChunk(int cx, int cz, boolean generate) {
		long key = chunkKey(cx, cz);
		Chunk c = chunks.get(key);
		if (c != null && c.loaded) return true;
		boolean isNew = c == null;
		if (isNew) {
			if (!generate) return false;
			c = new Chunk(this, cx, cz);
			chunks.put(key, c);
			if (generator != null) {
				ChunkDataImpl data = new ChunkDataImpl(this, c.blocks);
				Random random = new Random(seed ^ (cx * 341873128712L + cz * 132897987541L));
				generator.generateNoise(this, random, cx, cz, data);
				generator.generateSurface(this, random, cx, cz, data);
				generator.generateBedrock(this, random, cx, cz, data);
				generator.generateCaves(this, random, cx, cz, data);
			}
		}
		c.loaded = true;
		fire(new ChunkLoadEvent(c, isNew));
		return true;
	}

	public void loadChunk(int cx, int cz) {
		loadChunk(cx, cz, true);
	}

	/** Unloads the chunk unless a plug-in holds a ticket on it; fires ChunkUnloadEvent. Its blocks are kept. */
	public boolean unloadChunk(int cx, int cz) {
		Chunk c = chunks.get(chunkKey(cx, cz));
		if (c == null || !c.loaded || !c.getPluginChunkTickets().isEmpty()) return false;
		fire(new ChunkUnloadEvent(c));
		c.loaded = false;
		return true;
	}

	public void removePluginChunkTickets(Plugin plugin) {
		for (Chunk c : chunks.values())
			c.removePluginChunkTicket(plugin);
	}

	// --- blocks ---

	public Block getBlockAt(int x, int y, int z) {
		return new Block(this, x, y, z);
	}

	public Block getBlockAt(Location loc) {
		return getBlockAt(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
	}

	private static BlockData defaultData(Material m) {
		synchronized (DEFAULTS) {
			return DEFAULTS.computeIfAbsent(m, Material::createBlockData);
		}
	}

	/** The stored data of the position (not a copy: do not change it; Block hands out copies). */
	public BlockData getBlockDataAt(int x, int y, int z) {
		if (y < MIN_HEIGHT || y >= MAX_HEIGHT) return defaultData(Material.AIR);
		Chunk c = getChunkAt(x >> 4, z >> 4);
		BlockData d = c.blocks.get(Chunk.key(x & 15, y, z & 15));
		if (d != null) return d;
		return defaultData(generator != null ? Material.AIR : flatTerrain(y));
	}

	private static Material flatTerrain(int y) {
		if (y == MIN_HEIGHT) return Material.BEDROCK;
		if (y < GRASS_Y - 3) return Material.STONE;
		if (y < GRASS_Y) return Material.DIRT;
		return y == GRASS_Y ? Material.GRASS_BLOCK : Material.AIR;
	}

	/**
	 * Stores the data at the position; a change of type ends the position's tile state; walls here and around
	 * re-connect. Reports the change.
	 */
	public void setBlockDataAt(int x, int y, int z, BlockData data) {
		if (y < MIN_HEIGHT || y >= MAX_HEIGHT) return;
		Material old = getBlockDataAt(x, y, z).getMaterial();
		getChunkAt(x >> 4, z >> 4).blocks.put(Chunk.key(x & 15, y, z & 15), data);
		if (old != data.getMaterial()) {
			tiles.remove(posKey(x, y, z));
			savedContents.remove(posKey(x, y, z));
		}
		Blocks.connectWall(this, x, y, z);
		for (BlockFace f : new BlockFace[] {BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.DOWN})
			Blocks.connectWall(this, x + f.getModX(), y + f.getModY(), z + f.getModZ());
		BlockChanges.changed(getBlockAt(x, y, z));
	}

	/** Replaces the stored data without side effects (wall shapes). */
	public void putBlockData(int x, int y, int z, BlockData data) {
		getChunkAt(x >> 4, z >> 4).blocks.put(Chunk.key(x & 15, y, z & 15), data);
	}

	public BlockState getBlockState(Block block) {
		BlockData data = getBlockDataAt(block.getX(), block.getY(), block.getZ()).clone();
		BlockStateImpl.Tile tile = null;
		if (BlockStateImpl.containerType(data.getMaterial()) != null)
			tile = tiles.computeIfAbsent(posKey(block.getX(), block.getY(), block.getZ()), k -> new BlockStateImpl.Tile());
		BlockState state = BlockStateImpl.of(block, data, tile);
		Map<Integer, ItemStack> saved = tile == null ? null : savedContents.remove(posKey(block.getX(), block.getY(), block.getZ()));
		if (saved != null) saved.forEach(tile.inventory()::setItem);
		return state;
	}

	/** The metadata of a block position; created on demand when create is true, else null if none. */
	public MetadataStore blockMetadata(int x, int y, int z, boolean create) {
		long key = posKey(x, y, z);
		return create ? blockMetadata.computeIfAbsent(key, k -> new MetadataStore()) : blockMetadata.get(key);
	}

	public int getHighestBlockYAt(int x, int z) {
		for (int y = MAX_HEIGHT - 1; y > MIN_HEIGHT; y--)
			if (!getBlockDataAt(x, y, z).getMaterial().isAir()) return y;
		return MIN_HEIGHT;
	}

	public int getHighestBlockYAt(Location loc) {
		return getHighestBlockYAt(loc.getBlockX(), loc.getBlockZ());
	}

	public Block getHighestBlockAt(int x, int z) {
		return getBlockAt(x, getHighestBlockYAt(x, z), z);
	}

	public Block getHighestBlockAt(Location loc) {
		return getHighestBlockAt(loc.getBlockX(), loc.getBlockZ());
	}

	/** True when no solid block is above the position. */
	public boolean hasSkyAbove(int x, int y, int z) {
		for (int yy = Math.max(y + 1, MIN_HEIGHT); yy < MAX_HEIGHT; yy++)
			if (getBlockDataAt(x, yy, z).getMaterial().isSolid()) return false;
		return true;
	}

	public Biome getBiome(int x, int y, int z) {
		// Biomes are kept per x/z column, so y is ignored; Bukkit stores them per 4x4x4 cell, and
		// they can differ with height.
		Biome b = getChunkAt(x >> 4, z >> 4).biomes.get(((z & 15) << 4) | (x & 15));
		if (b != null) return b;
		return biomeProvider != null ? biomeProvider.getBiome(this, x, y, z) : Biome.PLAINS;
	}

	public void setBiome(int x, int y, int z, Biome biome) {
		// This sets the column at every height, unlike Bukkit, which changes only the cell holding
		// y.
		getChunkAt(x >> 4, z >> 4).biomes.put(((z & 15) << 4) | (x & 15), biome);
	}

	/** Walks the blocks along the ray and returns the first one hit (fluids per mode; passable blocks skipped if asked). */
	public RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance, FluidCollisionMode fluidMode,
			boolean ignorePassableBlocks) {
		Vector dir = direction.clone();
		if (dir.lengthSquared() == 0 || maxDistance < 0) return null;
		dir.normalize();
		double px = start.getX(), py = start.getY(), pz = start.getZ();
		int bx = start.getBlockX(), by = start.getBlockY(), bz = start.getBlockZ();
		double[] d = {dir.getX(), dir.getY(), dir.getZ()}, p = {px, py, pz};
		int[] b = {bx, by, bz}, step = new int[3];
		double[] tMax = new double[3], tDelta = new double[3];
		for (int i = 0; i < 3; i++) {
			step[i] = d[i] > 0 ? 1 : d[i] < 0 ? -1 : 0;
			tDelta[i] = d[i] == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(d[i]);
			tMax[i] = d[i] == 0 ? Double.POSITIVE_INFINITY : (d[i] > 0 ? b[i] + 1 - p[i] : p[i] - b[i]) * tDelta[i];
		}
		BlockFace[][] faces = {{BlockFace.WEST, BlockFace.EAST}, {BlockFace.DOWN, BlockFace.UP}, {BlockFace.NORTH, BlockFace.SOUTH}};
		BlockFace face = null;
		double t = 0;
		while (t <= maxDistance) {
			// A block that counts as a hit is treated as a full cube; Bukkit tests the block's
			// shape, so the hit point and face can differ.
			if (hits(getBlockDataAt(b[0], b[1], b[2]), fluidMode, ignorePassableBlocks)) {
				Vector hit = new Vector(px + d[0] * t, py + d[1] * t, pz + d[2] * t);
				return new RayTraceResult(hit, getBlockAt(b[0], b[1], b[2]), face);
			}
			int axis = tMax[0] < tMax[1] ? (tMax[0] < tMax[2] ? 0 : 2) : (tMax[1] < tMax[2] ? 1 : 2);
			t = tMax[axis];
			tMax[axis] += tDelta[axis];
			b[axis] += step[axis];
			face = faces[axis][step[axis] > 0 ? 0 : 1];
		}
		return null;
	}

	private static boolean hits(BlockData data, FluidCollisionMode mode, boolean ignorePassable) {
		Material m = data.getMaterial();
		if (m.isAir()) return false;
		if (m == Material.WATER || m == Material.LAVA) {
			return mode == FluidCollisionMode.ALWAYS || mode == FluidCollisionMode.SOURCE_ONLY && ((Levelled) data).getLevel() == 0;
		}
		return !ignorePassable || m.isSolid();
	}

	// --- entities ---

	/** Registers the entity as living in this world (EntityFactory and teleports call this); its chunk loads. */
	public void addEntity(Entity entity) {
		entities.add(entity);
		getChunkAt(entity.getLocation());
	}

	public void removeEntity(Entity entity) {
		entities.remove(entity);
	}

	public List<Entity> getEntities() {
		return new ArrayList<>(entities);
	}

	public List<LivingEntity> getLivingEntities() {
		return getEntitiesByClass(LivingEntity.class);
	}

	public List<Player> getPlayers() {
		return getEntitiesByClass(Player.class);
	}

	public <T extends Entity> List<T> getEntitiesByClass(Class<T> cls) {
		List<T> list = new ArrayList<>();
		for (Entity e : entities)
			if (cls.isInstance(e)) list.add(cls.cast(e));
		return list;
	}

	/** Entities whose position is within x/y/z of the location on each axis. */
	public Collection<Entity> getNearbyEntities(Location loc, double x, double y, double z) {
		return getNearbyEntities(loc, x, y, z, null);
	}

	public Collection<Entity> getNearbyEntities(Location loc, double x, double y, double z, Predicate<? super Entity> filter) {
		return getNearbyEntities(new BoundingBox(loc.getX() - x, loc.getY() - y, loc.getZ() - z, loc.getX() + x, loc.getY() + y,
				loc.getZ() + z), filter);
	}

	public Collection<Entity> getNearbyEntities(BoundingBox box) {
		return getNearbyEntities(box, null);
	}

	public Collection<Entity> getNearbyEntities(BoundingBox box, Predicate<? super Entity> filter) {
		List<Entity> list = new ArrayList<>();
		for (Entity e : entities) {
			Location l = e.getLocation();
			// Only the entity's position is tested; Bukkit includes an entity whose bounding box
			// overlaps the box.
			if (l.getX() >= box.getMinX() && l.getX() <= box.getMaxX() && l.getY() >= box.getMinY() && l.getY() <= box.getMaxY()
					&& l.getZ() >= box.getMinZ() && l.getZ() <= box.getMaxZ() && (filter == null || filter.test(e)))
				list.add(e);
		}
		return list;
	}

	public Entity spawnEntity(Location loc, EntityType type) {
		return EntityFactory.spawn(at(loc), type);
	}

	public <T extends Entity> T spawn(Location loc, Class<T> cls) {
		return EntityFactory.spawn(at(loc), cls);
	}

	public Item dropItem(Location loc, ItemStack stack) {
		return EntityFactory.dropItem(at(loc), stack);
	}

	/** Drops the item a little off the location, as a block breaking does. */
	public Item dropItemNaturally(Location loc, ItemStack stack) {
		Random r = new Random();
		return dropItem(at(loc).add(r.nextDouble() * 0.5 - 0.25, r.nextDouble() * 0.5 - 0.25, r.nextDouble() * 0.5 - 0.25), stack);
	}

	public Arrow spawnArrow(Location loc, Vector direction, float speed, float spread) {
		return EntityFactory.spawnArrow(at(loc), direction, speed, spread);
	}

	public FallingBlock spawnFallingBlock(Location loc, BlockData data) {
		return EntityFactory.spawnFallingBlock(at(loc), data);
	}

	/** A copy of the location placed in this world. */
	private Location at(Location loc) {
		Location l = loc.clone();
		l.setWorld(this);
		return l;
	}

	/**
	 * An explosion of the power: when it breaks blocks, every block within the power's radius that is not
	 * unbreakable or blast-proof (hardness 50 and up) becomes air; living entities within twice the radius take
	 * damage falling off with distance. Fire is not started.
	 */
	public boolean createExplosion(Location loc, float power, boolean setFire, boolean breakBlocks) {
		// No explode event fires, broken blocks drop nothing and the result is always true; Bukkit
		// fires an explode event, drops items, and returns false when the explosion is cancelled.
		double r = power;
		if (breakBlocks) {
			int cx = loc.getBlockX(), cy = loc.getBlockY(), cz = loc.getBlockZ(), ri = (int) Math.ceil(r);
			for (int x = cx - ri; x <= cx + ri; x++)
				for (int y = cy - ri; y <= cy + ri; y++)
					for (int z = cz - ri; z <= cz + ri; z++) {
						double dx = x + 0.5 - loc.getX(), dy = y + 0.5 - loc.getY(), dz = z + 0.5 - loc.getZ();
						if (dx * dx + dy * dy + dz * dz > r * r) continue;
						Material m = getBlockDataAt(x, y, z).getMaterial();
						float h = m.getHardness();
						if (!m.isAir() && h >= 0 && h < 50) setBlockDataAt(x, y, z, Material.AIR.createBlockData());
					}
		}
		for (LivingEntity e : getLivingEntities()) {
			double dist = e.getLocation().distance(loc);
			// Damage ignores cover between the entity and the blast; Bukkit scales it by how
			// exposed the entity is.
			if (dist < 2 * r) e.damage((1 - dist / (2 * r)) * 7 * 2 * r + 1);
		}
		return true;
	}

	/** Lightning is only a visual here: nothing the plug-in reads changes. */
	public void strikeLightning(Location loc) {
	}

	// --- sounds and particles: nobody hears or sees them in this stand-in ---

	public void playSound(Location loc, Sound sound, float volume, float pitch) {
	}

	public void spawnParticle(Particle particle, Location loc, int count) {
	}

	public <T> void spawnParticle(Particle particle, Location loc, int count, T data) {
	}

	public void spawnParticle(Particle particle, Location loc, int count, double offX, double offY, double offZ) {
	}

	public void spawnParticle(Particle particle, Location loc, int count, double offX, double offY, double offZ, double extra) {
	}

	public <T> void spawnParticle(Particle particle, Location loc, int count, double offX, double offY, double offZ, double extra, T data) {
	}

	public <T> void spawnParticle(Particle particle, Location loc, int count, double offX, double offY, double offZ, double extra, T data,
			boolean force) {
	}

	@Override
	public String toString() {
		return "World{name=" + name + "}";
	}
}

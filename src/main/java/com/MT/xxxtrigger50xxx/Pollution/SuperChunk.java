/*
 * Groups the world into super chunks, each centred on chunk (x*3, z*3), and gives each one
 * pollution, biome-based dissipation, foliage, ecosystem damage that rewrites blocks, biter nests
 * and land mines. Static maps hold every instance by world and by a "world:x=z" key, and
 * getSuperChunk builds missing ones on demand, so a neighbour lookup can create new super chunks.
 * tickSuperChunks rebuilds a queue of every super chunk in a loaded world, and
 * tickSuperChunksInternal works through that queue in slices, running tickSuperChunk on each. Each
 * tick runs in a fixed order: flags, first nests, the pollution steps, land mines, then the nest
 * spawn countdown, and last it clears dissapationTagged.
 */
package com.MT.xxxtrigger50xxx.Pollution;

import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.API.MTEvents.BiterNestSpawnEvent;
import com.MT.xxxtrigger50xxx.API.MTEvents.PollutionAlterBlockEvent;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.MinetorioTables;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.ResourceZone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Axis;
import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Orientable;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.terraform.biome.BiomeBank;

public class SuperChunk extends Saveable {
	
	/**
	 * Super chunks grouped by world name; tickSuperChunks reads it to fill the tick queue, and
	 * only registerSC adds to it.
	 */
	private static HashMap<String, ArrayList<SuperChunk>> superChunksByWorld = new HashMap<>();
	/**
	 * Lookup by the key from getKey; registerSC adds an instance here only if the key is free, so
	 * a second instance for the same coordinates is never registered.
	 */
	private static HashMap<String, SuperChunk> allSuperChunks = new HashMap<>();

	private static ArrayList<SuperChunk> allSupers = new ArrayList<>();
	private static final long serialVersionUID = -198119860027791643L;
	/**
	 * Number of tickSuperChunks calls that return before any queue is built.
	 */
	private static int skipTicks = 5;

	/**
	 * Transient, so initializeFlags runs again once after the object is loaded.
	 */
	private transient boolean worldChecks = false;
	private transient boolean disabledWorld = false;

	public int chunkVersion = 1;
	
	/**
	 * Holds the super chunks still due in the current pass; the slice start comes from queueIndex.
	 */
	private static final List<SuperChunk> activeSupersQueue = new ArrayList<>();
    private static int queueIndex = 0;
    	
    /**
     * Ticks the next slice of the queue and clears the queue once the end is reached, so nothing
     * runs until tickSuperChunks fills it again.
     */
    public static void tickSuperChunksInternal() {
    	if(activeSupersQueue.isEmpty()) return;
    	
        // The slice size is taken from the current queue size on each call. For example, with 45
        // entries each call ticks (45+19)/20 = 3 entries, and the queue empties after 15 calls.
        int size = activeSupersQueue.size();
        //tick 1/20th of superchunks every tick
        int chunksPerTick = (size + 19) / 20; // ceil(size/20)
        
        int end = Math.min(queueIndex + chunksPerTick, size);

        for(int i = queueIndex; i < end; i++)
            activeSupersQueue.get(i).tickSuperChunk();

        queueIndex = end;
        // Clearing the queue makes the next call return early, and queueIndex is reset only by
        // tickSuperChunks.
        if(queueIndex >= size)
            activeSupersQueue.clear(); 
    }
 	
    
	/**
	 * Starts a new pass. Calling this before the previous pass has finished drops the unticked
	 * rest of that pass and starts again from index 0.
	 */
	public static void tickSuperChunks() {
	    if(skipTicks > 0) {
	        skipTicks--;
	        return;
	    }

	    activeSupersQueue.clear();

	    // Worlds that Bukkit no longer has loaded are skipped, so their super chunks stay
	    // registered but are not ticked.
	    for(Map.Entry<String, ArrayList<SuperChunk>> entry : superChunksByWorld.entrySet()) {
	        World world = Bukkit.getWorld(entry.getKey());
	        if(world == null) continue;
	        activeSupersQueue.addAll(entry.getValue());
	    }

	    queueIndex = 0; 
	}
	
	private boolean hasBiters = false;
	private boolean hasPollution = false;
	private boolean canGenerateNests = false; 

	public int x,z; // Super chunks span 3x3 regular chunks.
	
	/**
	 * Reads the plugin settings once per instance and caches them. A setting changed later has no
	 * effect on an existing instance until it is reloaded.
	 */
	private void initializeFlags() {
		if(worldChecks) return;
    	worldChecks = true;
    	disabledWorld = MineMain.disabledBiterWorlds.contains(world) || MineMain.disabledWorlds.contains(world);
    	hasBiters = MineMain.useBiters && !disabledWorld;
    	hasPollution = MineMain.usePollution;
    	canGenerateNests = hasBiters && MineMain.generateNestsOnCreate;
	}
	
	private void tickSuperChunk() {
		initializeFlags();

    	//checks and generates initial nests if a super chunk has not been processed before.
    	if(canGenerateNests) {
    		doFirstSpawn();
    	}
    	if(hasPollution) {
    		// Biomes are sampled again only on a tagged tick, and the sample also resets the
    		// cached dissipation.
    		if(dissapationTagged) sampleBiomes(false);
    		
    		// Foliage is updated before dissipation, so a freshly computed foliage bonus already
    		// counts in this tick's dissipation.
    		updateFoliageValue();
            tickEcoSystem();
    		
			disspatePollution();
			movePollution();
    		
    	}
    	tickLandMines();
    	if(hasBiters) attemptNestSpawn(false, true);
    	// The tag lasts for one tick only; alterChunks and updateFoliageValue do nothing on
    	// untagged ticks.
    	dissapationTagged = false;
	}
	
	private int pollution = 0;
	/**
	 * Adds up every amount passed to addPollution and falls by 2 per tick; getEvolutionPercent is
	 * derived from it.
	 */
	private int lifeSpanPollution = 0;
	/**
	 * Base value scaled by getDissapation; updateDissapation never sets it below 2.
	 */
	private int dissapation = 2;
	/**
	 * Kept between 0 and 1000 by setEcoDamage and the decrement guards in adjustEcoDamage.
	 */
	private int ecoDamage = 0;
	public String world;
	public boolean debug = false;
	private ArrayList<String> sampledBiomes = new ArrayList<String>();
	
	public boolean dissapationTagged = false; // enables biome sampling, foliage updates and block alterations for the next tick only.
	
	/**
	 * Registers the new instance in the static maps and the database. It also randomises the first
	 * nest countdown between 0 and nestSpawnTimer so that super chunks created together do not all
	 * try to spawn nests on the same tick.
	 */
	public SuperChunk(int x, int z, String worldName) {
		super("Super Chunks", x + "=" + z);
		setSave(false);
		this.x = x;
		this.z = z;
		this.world = worldName;
		registerSC(worldName, x, z);
		
		if(MineMain.nestSpawnTimer > 0)
			nestAttempTick += TUMaths.rollRange(0, MineMain.nestSpawnTimer);
		
		//register with the database so the super chunk is stored upon creation.
		SuperChunkDataBase.db.addSuperChunk(this);
		
		if (MineMain.resourceZoneNaturalGeneration) {
			// Uses the centre chunk, so the world named by worldName must be loaded when this
			// runs.
			MinetorioTables.generateResourceZone(getCenterChunk().getBlock(8, 64, 8).getLocation(), 0.1);
		}
		
	}
	
	@Override
	public void onCreate(boolean isFirstTime) {
		// When the object is loaded rather than freshly built, it was never put in the static
		// maps, so it registers itself here, and a first foliage scan is queued.
		if(!isFirstTime) {
			// re-register with system;
			registerSC(world, x, z);
			
			if(!foliageFirstComplete) {
				foliageFirstComplete= true;
				foliagePendingUpdate = true;
			}
			
		}
		// Runs on every load to rebuild the transient mine map and count from the saved
		// landMineLocation entries.
		cacheLandMines();
	}
	
	
	/**
	 * Drops each stored nest location whose block holds no device, or a device not named "Biter
	 * Nest". It loops over a copy so that entries can be removed while it iterates.
	 */
	public void validateNests() {
		if(nestLocations.size() == 0) return;
		for(String locSTR : new ArrayList<String>(nestLocations)) {
			Location loc = TUMaths.getStringLocation(locSTR);
			Device device = Device.getDevice(loc);
			if(device != null) {
				if(!device.getName().equals("Biter Nest")) removeNestLocation(loc);
			} else { // if its null, remove it;
				removeNestLocation(loc);
			}
		}
		
	}
	
	public static ArrayList<SuperChunk> getAllSuperChunks() {
		return new ArrayList<>(allSuperChunks.values());
	}
	
	/**
	 * The key uses the worldName parameter but the per-world list uses the world field; the
	 * constructor sets the field first, so both agree there.
	 */
	private void registerSC(String worldName, int x, int z) {
		String key = getKey(x,z,worldName);
		if(!allSuperChunks.containsKey(key)) {
			allSuperChunks.put(key, this);
			if(!superChunksByWorld.containsKey(world)) {
				superChunksByWorld.put(world, new ArrayList<>());
			}
			superChunksByWorld.get(world).add(this);
			allSupers.add(this);
		}
	}
	
	private static String getKey(int x, int z, String worldName) {
		return worldName + ":" + x + "=" + z;
	}
	
	/**
	 * Creates and registers a super chunk when none exists for the key, so this never returns null
	 * and may trigger database and resource zone work.
	 */
	public static SuperChunk getSuperChunk(int superX, int superZ, String worldName) {
		String key = getKey(superX, superZ, worldName);
		SuperChunk sc = allSuperChunks.get(key);
		if(sc == null) {
			sc = new SuperChunk(superX, superZ, worldName); 
		}
		return sc;
	}

	public static boolean superChunkExists(Location loc) {
		// Java integer division truncates toward zero: chunk 7 maps to 2 and chunk -4 maps to -1,
		// so chunks -2 to 2 all map to super chunk 0.
		int superX = loc.getChunk().getX() / 3;
		int superZ = loc.getChunk().getZ() / 3;
		return superChunkExists(superX, superZ, loc.getWorld().getName());
	}
	
	public static boolean superChunkExists(int scX, int scZ, String worldName) {
		String key = getKey(scX,scZ,worldName);
		return allSuperChunks.containsKey(key);
	}

	public static SuperChunk getSuperChunk(Location seedLoc) {
		int superX = seedLoc.getChunk().getX() / 3;
		int superZ = seedLoc.getChunk().getZ() / 3;
		return getSuperChunk(superX, superZ, seedLoc.getWorld().getName());
	}
	
	public int getPollution() {
		return pollution;
	}
	
	/**
	 * Feeds both the live and the lifetime totals, and flags a foliage rescan for the next tagged
	 * tick.
	 */
	public void addPollution(int amount) {
		setPollution(getPollution() + amount);
		setLifeSpanPollution(getLifeSpanPollution() + amount);
		foliagePendingUpdate = true;
	}

	public void setPollution(int pollution) {
		this.pollution = pollution;
		// Clamps at zero so that dissipation and moved pollution never drive the value negative.
		if(this.pollution < 0) this.pollution = 0;
	}
	
	/**
	 * A zero here means no cached value. A computed result of 0 is therefore never cached and gets
	 * recomputed on every call.
	 */
	private transient int cacheDiss2 = 0;
	public int getDissapation() {
		if(cacheDiss2 != 0) return cacheDiss2;
		// Example: a base of 4 with a multiplier of 1.5 gives 6. If dissapationMin is 8, the
		// result is raised to 8.
		int diss = (int)(this.dissapation * MineMain.dissapationMP);
		if(diss < MineMain.dissapationMin) diss = MineMain.dissapationMin;
		if(diss < 0) diss = 0;
		cacheDiss2 = diss;
		return diss;
	}
	
	//consume cpu upon load and save data to sc.
	public boolean sampled = false;
	/**
	 * Samples the highest block at local (7,7) in each of the 9 chunks around the centre and
	 * stores its biome name in upper case. The method needs cachedWorld, which is set by
	 * cacheLandMines or the ecosystem steps.
	 */
	public void sampleBiomes(boolean force) {
		if(sampled && !force) return;
		if(cachedWorld == null) return;
		if(sampledBiomes == null) sampledBiomes = new ArrayList<String>();
		sampledBiomes.clear();
		// The list is already cleared at this point, so an unloaded area leaves it empty with
		// sampled still false, and the next call tries again.
		if(!isLoaded()) return;
		int chunkX = x * 3;
		int chunkZ = z * 3;
		
		sampled = true;
		for(int x = chunkX - 1; x <= chunkX + 1; x++) {
			for(int z = chunkZ - 1; z <= chunkZ + 1; z++) {
				Block block = cachedWorld.getHighestBlockAt(cachedWorld.getChunkAt(x, z).getBlock(7, 0, 7).getLocation());
				NamespacedKey key = block.getBiome().getKey();
				String biomeName = key.getKey();
				sampledBiomes.add(biomeName.toUpperCase());
			}
		}

		// Clears the cache so that getDissapation picks up the new base value.
		cacheDiss2 = 0;
		updateDissapation();
	}
	
	/**
	 * Biomes that have a configured value add that value, and unmatched biomes add 0.25 each. The
	 * total is halved. Example: 6 biomes worth 3 and 3 unmatched give (18 + 0.75) * 0.5 = 9.375,
	 * which becomes 9. The floor is 2.
	 */
	public void updateDissapation()  {
		int diss = 0;
		int defaults = 0;
		for(String biome : sampledBiomes) {
			int biomeDiss = getDissipationValue(biome);
			if(biomeDiss == 0) {
				defaults += 1;
			} else {
				diss += biomeDiss;
			}
		}
		
		diss = (int)((diss + defaults * 0.25) * 0.5);
		if (diss < 2) diss = 2;
		setDissapation(diss);
	}
	
	/**
	 * Maps lower-case biome names to a dissipation value; filled by loadDissipationValues.
	 */
	public static final Map<String, Integer> dissipationValues = new HashMap<>();
	
	/**
	 * Each entry is "pattern/pattern:value". A pattern that ends in * matches any biome name
	 * containing the rest of the pattern; any other pattern must match the name exactly, ignoring
	 * case. Entries without exactly one colon are skipped, and a value that is not an integer
	 * makes Integer.parseInt throw.
	 */
	public static void loadDissipationValues(List<String> entries) {
	    for(String entry : entries) {
	        String[] split = entry.split(":");
	        if(split.length != 2) continue; // invalid entry

	        String[] patterns = split[0].split("/");
	        int value = Integer.parseInt(split[1]);

	        for(String pattern : patterns) {
	            boolean wildcard = pattern.endsWith("*");
	            String check = wildcard ? pattern.substring(0, pattern.length()-1).toLowerCase() : pattern.toLowerCase();
	            
	            // Terraform biome names are written first and may overwrite earlier entries;
	            // Registry biome names are written only when they have no value yet.
	            if(MineMain.usingTerraformGenerator) {
	            	for(BiomeBank biome : BiomeBank.values()) {
	            		 String biomeName = biome.toString().toLowerCase();
	            		 
	            		 if((wildcard && biomeName.contains(check)) || (!wildcard && biomeName.equals(check))) {
	                        dissipationValues.put(biomeName, value);
	                    }
	            	}
	            }

	            for(Biome biome : Registry.BIOME) {
	                String biomeName = biome.getKey().getKey().toLowerCase();
	                
	                if(dissipationValues.containsKey(biomeName)) continue;

	                if((wildcard && biomeName.contains(check)) || (!wildcard && biomeName.equals(check))) {
	                    dissipationValues.put(biomeName, value);
	                }
	            }
	        }
	    }
	    
	}
	
	/**
	 * Returns 0 for unknown biomes, which updateDissapation counts as the default case.
	 */
	public static int getDissipationValue(String biome) {
		return dissipationValues.getOrDefault(biome.toLowerCase(), 0);
	}
	
	
	public void setDissapation(int newDiss) {
		this.dissapation = newDiss;
	}
	
	private boolean gennedFirstNests = false;
	/**
	 * Places the initial nests once the whole 3x3 area is loaded. The method returns without
	 * setting the flag while the area is unloaded, so it tries again on later ticks.
	 */
	private void doFirstSpawn() {
		if(!MineMain.generateNestsOnCreate) return;
		
		if(!gennedFirstNests) {
			if(!isLoaded()) return;
			gennedFirstNests = true;
			// Example: a nestGenChance of 0.5 gives 50, so the first nest needs a 1 to 100 roll of
			// 50 or less. With a diminish of 0.5 the next chance is 25, and so on. The loop stops
			// at the first failed roll, when the chance reaches 0, or after nestGeneMaxSize nests.
			int chance = (int) (100.0 * MineMain.nestGenChance);
			for(int i = 0; i < MineMain.nestGeneMaxSize;i++) {
				if(chance <= 0) break;
				if(TUMaths.rollRange(1, 100) <= chance) {
					attemptNestSpawn(true, false);
				} else {
					break;
				}
				chance *= MineMain.nestGenDiminish;
			}
		}
	}
	
	/**
	 * Countdown in ticks until the next unforced spawn attempt. It is reset to nestSpawnTimer
	 * whenever it runs out.
	 */
	private int nestAttempTick = 0;
	// when ignoreInhabitTime is false, chunks inhabited for 36000 ticks or more are skipped.
	public void attemptNestSpawn(boolean forced, boolean ignoreInhabitTime) {
		if(!forced) {
			nestAttempTick -= 1;
		}
		// A forced call skips the countdown, the pollution checks and the neighbour check, but it
		// still respects water, no-biter zones and event cancellation in spawnNest.
		if((nestAttempTick <= 0)|| forced) {
			
			//reset
			if(!forced) nestAttempTick = MineMain.nestSpawnTimer;
			
			// dont link biters to super chunks with pollution sources
			// biters should not spontaneously pitch tents in towns.
    		
			if(MineMain.nestSpawnTimer == -1 && !forced) return;	
			
			
			
			int factor = MineMain.nestSpawnFactor;
			// Unforced spawns need at least nestSpawnFactor pollution and no polluting location in
			// this super chunk.
			if(getPollution() < factor || hasPollutionSource()) {
				if(!forced) return;
			}
			
			// Example: 2000 pollution with a factor of 100 gives 20, so the roll passes on any
			// value from 0 to 20.
			int chance = getPollution() / factor;
			if((TUMaths.rollRange(0, 99) <= chance) || forced) {
				
				// dont spawn a nest next to something polluting.
				boolean hasSpace = true;
				if(!forced) {
					// Any of the 8 surrounding super chunks that has a polluting location blocks
					// the spawn, and this may create those neighbours.
					for(SuperChunk nsc : getNeibors(true)) {
						if(nsc.hasPollutionSource()) {
							hasSpace = false;
							break;
						}
					}
				}
				
				if(hasSpace) {
					for(Chunk chunk: getChunks()) {
						// Chunks already inhabited for 36000 ticks or more are skipped unless
						// ignoreInhabitTime is true. At most one nest is placed, because the loop
						// breaks on the first success.
						if(!ignoreInhabitTime) if(chunk.getInhabitedTime() >= 36000) continue;
						// skip chunks that already have one? this way we dont stack.
						if(getNestChunks().contains(chunk)) continue;
						
						
						Location loc = chunk.getWorld().getHighestBlockAt(chunk.getBlock(TUMaths.rollRange(3, 12), 7, TUMaths.rollRange(3, 12)).getLocation()).getLocation();
						if(spawnNest(loc, BiterNestSpawnEvent.NestSpawnReason.NEST_EXPANSION)) break;
					}
				}
			}
		}
		
	}
	
	/**
	 * Fails on water, inside any no-biter zone for this world, or when a listener cancels the
	 * event. Otherwise it builds the nest one block above loc and records where it stands.
	 */
	public boolean spawnNest(Location loc, BiterNestSpawnEvent.NestSpawnReason reason) {
		boolean spawned = false;
		if(!loc.getBlock().getType().equals(Material.WATER)) {
			boolean spawnAllowed = true;
			if(MineMain.noBiterZones.containsKey(world)) {
				for(Location noBiterLoc : MineMain.noBiterZones.get(world)) {
					if(TUMaths.isLocationNearby(noBiterLoc, loc, MineMain.noBiterZonesRange.get(noBiterLoc))) {
						spawnAllowed = false;
						break;
					}
				}
			}
			BiterNestSpawnEvent mtEvent = new BiterNestSpawnEvent(loc, reason);
    		Bukkit.getPluginManager().callEvent(mtEvent);
    		
    		if(mtEvent.isCancelled()) spawnAllowed = false;
			
			if(spawnAllowed) {
				// This moves the caller's Location object up by one.
				loc.add(0, 1, 0);
				BiterNest nest = new BiterNest(loc, true);
				nest.compute();
				nestLocations.add(TUMaths.locationString(loc));
				spawned = true;
			}
		} 
		return spawned;
	}
	
	// finds a possible nest location without spawning a nest.
	public Location getPossibleNestLocation(boolean ignoreInhabitTime) {
		// Uses the same chunk filters and random column as attemptNestSpawn but checks no zones
		// and fires no event, so a location returned here may still be refused by spawnNest.
		for(Chunk chunk: getChunks()) {
			if(!ignoreInhabitTime) if(chunk.getInhabitedTime() >= 36000) continue;
			// skip chunks that already have one? this way we dont stack.
			if(getNestChunks().contains(chunk)) continue;
			
			Location loc = chunk.getWorld().getHighestBlockAt(chunk.getBlock(TUMaths.rollRange(3, 12), 7, TUMaths.rollRange(3, 12)).getLocation()).getLocation();
			if(!loc.getBlock().getType().equals(Material.WATER)) {
				loc.add(0, 1, 0);
				return loc;
			}
		}
		return null;
	}
	
	/**
	 * Stored as location strings so that the list is saved; each entry is one nest placed by
	 * spawnNest.
	 */
	private ArrayList<String> nestLocations = new ArrayList<String>();
	
	public int getNestCount() {
		return nestLocations.size();
	}
	
	/**
	 * Converting each stored string back to its chunk loads that chunk.
	 */
	private ArrayList<Chunk> getNestChunks() {
		ArrayList<Chunk> chunks = new ArrayList<Chunk>();
		for(String strLoc : nestLocations) {
			chunks.add(TUMaths.getStringLocation(strLoc).getChunk());
		}
		return chunks;
	}
	
	public void removeNestLocation(Location loc) {
		nestLocations.remove(TUMaths.locationString(loc));
	}
	
	/**
	 * Removes the dissipation, plus foliage dissipation when enabled, from the live pollution,
	 * which the setter clamps at 0. Lifetime pollution decays by a flat 2 per tick.
	 */
	private void disspatePollution() {
		if(getPollution() > 0) {
			int diss = getDissapation();
			if (MineMain.useFoliageDissapation) diss += (int)(getFoliageDissapation() * MineMain.foliageMP);
			
			setPollution(getPollution() - diss);
		}
		if(getLifeSpanPollution() > 0) {
			setLifeSpanPollution(lifeSpanPollution - 2);
		}
	}
	
	/**
	 * Example: 1000 pollution with pollmovePCT 0.1 gives 100 to move, which is 25 for each of the
	 * 4 side neighbours. The source loses 100, and each neighbour gains 25 and is flagged for a
	 * foliage rescan.
	 */
	private void movePollution() {
		if(getPollution() > 100) {
			double pollutionToMove = getPollution() * MineMain.pollmovePCT;
			int pollutionPerMove = (int)(pollutionToMove/4.0); // 4 moves, NSEW.
			
			if(pollutionPerMove >= 1) {
				for(SuperChunk sc : getNeibors(false)) {
					sc.addPollution(pollutionPerMove);
					setPollution((getPollution()-pollutionPerMove));
				}
			}
			
		}
	}
	
	/**
	 * Transient caches of neighbour instances, rebuilt whenever they are null or empty.
	 */
	private transient HashSet<SuperChunk> neibors = new HashSet<SuperChunk>();
	private transient HashSet<SuperChunk> neiborsCorners = new HashSet<SuperChunk>();
	private transient Location centerCache;
	private transient ArrayList<Chunk> chunkCache;
	
    /**
     * With corners the set holds the 8 surrounding super chunks, and without corners the 4 side
     * ones. Missing neighbours are created through getSuperChunk.
     */
    public HashSet<SuperChunk> getNeibors(boolean includeCorners){
    	if(!includeCorners) {
	    	if(this.neibors == null || this.neibors.size() == 0) {
	    		HashSet<SuperChunk> neibors = new HashSet<>();
				neibors.add(getSuperChunk(x-1, z, world));
				neibors.add(getSuperChunk(x+1, z, world));
				neibors.add(getSuperChunk(x, z-1, world));
				neibors.add(getSuperChunk(x, z+1, world));
				this.neibors = neibors;
	    	}
	    	
	        return this.neibors;
    	} else {
	    	if(this.neiborsCorners == null || this.neiborsCorners.size() == 0) {
	    		HashSet<SuperChunk> neibors = new HashSet<>();
				neibors.add(getSuperChunk(x-1, z, world));
				neibors.add(getSuperChunk(x+1, z, world));
				neibors.add(getSuperChunk(x, z-1, world));
				neibors.add(getSuperChunk(x, z+1, world));
				neibors.add(getSuperChunk(x+1, z+1, world));
				neibors.add(getSuperChunk(x-1, z-1, world));
				neibors.add(getSuperChunk(x-1, z+1, world));
				neibors.add(getSuperChunk(x+1, z-1, world));
				
				this.neiborsCorners = neibors;
	    	}
	    	
	        return this.neiborsCorners;
    	}
    	
    	
    }
    
    public ArrayList<String> getBiomes(){
    	if(this.sampledBiomes == null) this.sampledBiomes = new ArrayList<String>();
    	return new ArrayList<String>(this.sampledBiomes);
    }

	
	/**
	 * Returns the chunk at (x*3, z*3). The world named by the world field must be loaded.
	 */
	public Chunk getCenterChunk() {
		int chunkX = x * 3;
		int chunkZ = z * 3;
		World world = Bukkit.getWorld(this.world);
		return world.getChunkAt(chunkX, chunkZ);
	}
	
	/**
	 * Cached block position (x*48, 0, z*48), the origin corner of the centre chunk. This is where
	 * the player distance check in tickLandMines is measured from.
	 */
	public Location getCenterLocation() {
		if(centerCache != null) return centerCache;
		int x = this.x * 16 * 3;
		int z = this.z * 16 * 3;
		centerCache = new Location(Bukkit.getWorld(this.world), x, 0, z);
		return centerCache;
	}
	
	/**
	 * Cached list that starts with the centre chunk, followed by every chunk of the 3x3 block in
	 * order of x then z; determineFoliageValue and the nest code iterate it.
	 */
	public ArrayList<Chunk> getChunks(){
		if(chunkCache != null) return chunkCache;
		ArrayList<Chunk> chunks = new ArrayList<Chunk>();
		Chunk center = getCenterChunk();
		chunks.add(center);
		
		for(int x = -1; x <= 1; x++) {
			for(int z = -1; z <= 1; z++) {
				chunks.add(center.getWorld().getChunkAt(center.getX() + x, center.getZ() + z));
			}
		}
		chunkCache = chunks;
		return chunks;
	}
	
	/**
	 * Transient and not saved, so it is empty after a load until addPollutingLocation is called
	 * again. It blocks unforced nest spawns here and in adjacent super chunks.
	 */
	private transient ArrayList<Location> pollutingLocations = new ArrayList<Location>();
	public void addPollutingLocation(Location loc) {
		if(pollutingLocations == null) pollutingLocations = new ArrayList<Location>();
		if(!pollutingLocations.contains(loc))
			pollutingLocations.add(loc);
	}
	
	public boolean hasPollutionSource() {
		if(pollutingLocations == null) pollutingLocations = new ArrayList<Location>();
		if(pollutingLocations.size() > 0) {
			return true;
		}
		return false;
	}
	
	public ArrayList<Location> getPollutionSources() {
		return pollutingLocations;
	}
	
	/**
	 * Saved form of the mines: a location string mapped to the placer's UUID string.
	 */
	private HashMap<String, String> landMineLocation = new HashMap<>();
	/**
	 * Runtime copy keyed by Location, rebuilt from landMineLocation by cacheLandMines.
	 */
	private transient HashMap<Location,UUID> cachedLandMines = new HashMap<>();
	private transient World cachedWorld;
	
	/**
	 * A location that already holds a mine is ignored, so the count rises only once per position.
	 */
	public void addLandMine(Location loc,UUID placer) {
		if(cachedLandMines == null) cachedLandMines = new HashMap<>();
		String strLoc = TUMaths.locationString(loc);
		if(!landMineLocation.containsKey(strLoc)) {
			landMineLocation.put(strLoc, placer.toString());
			cachedLandMines.put(loc, placer);
			landMineCount +=1;
		}
	}
	
	public HashMap<Location,UUID> getLandMines() {
		if(cachedLandMines == null) cachedLandMines = new HashMap<>();
		return new HashMap<>(cachedLandMines);
	}

	/**
	 * Transient count; tickLandMines checks it first so that super chunks without mines return at
	 * once.
	 */
	private transient int landMineCount = 0;
	public void cacheLandMines() {
		if(world == null) return;
		if(cachedWorld == null) {
			cachedWorld = Bukkit.getWorld(world);
		}
		if(landMineLocation == null) landMineLocation = new HashMap<>();
		if(cachedLandMines == null) cachedLandMines = new HashMap<>();
		for(String strLoc : new ArrayList<>(landMineLocation.keySet())) {
			cachedLandMines.put(TUMaths.getStringLocation(strLoc), UUID.fromString(landMineLocation.get(strLoc)));
			landMineCount +=1;
		}
		
		
	}
	
	/**
	 * Only a location in the runtime map counts; the saved string entry is removed alongside it.
	 */
	public void removeLandMine(Location loc) {
		if(cachedLandMines.containsKey(loc)) {
			cachedLandMines.remove(loc);
			landMineCount -=1;
			landMineLocation.remove(TUMaths.locationString(loc));
		}
	}
	
	// returns the location of a mine within a taxi distance of a given location.
	public Location getNearbyLandMine(Location loc, int distance) {
		if(cachedLandMines == null) cachedLandMines = new HashMap<>(); 
		
		// Returns a copy of the first mine found within the Manhattan distance, so callers cannot
		// move the stored key.
		for(Location landMineLoc : cachedLandMines.keySet()) {
			if(TUMaths.getManhattanDistance(landMineLoc,loc) <= distance) return landMineLoc.clone();
		}
		
		return null;
		
	}
	public boolean hasLandMine(Location loc) {
		return cachedLandMines.containsKey(loc);
	}
	
	/**
	 * The mine is removed before its effects run, so it cannot trigger twice. Sound and particles
	 * play only with a player within 32 blocks, but the 10 damage hits every living entity in the
	 * 6-block box either way.
	 */
	public void tripLandMine(Location landMine) {
		removeLandMine(landMine);
		if(TUMaths.isPlayerNearby(landMine, 32)) {
			landMine.getWorld().playSound(landMine, Sound.ENTITY_GENERIC_EXPLODE, 1, 0.75f);
			MinetorioListener.spawnRandomParticles(landMine, 1, MineMain.version.getExplosionParticle(), 2, 0, 5, -1);
			MinetorioListener.spawnRandomParticles(landMine, 3, MineMain.version.getSmokeParticle(), 30, 15, 1, 0.001);
			MinetorioListener.spawnRandomParticles(landMine, 1, MineMain.version.getSmokeParticle(), 30, 10, 1, -1);
		}
		for(Entity entity : landMine.getWorld().getNearbyEntities(landMine, 6, 6, 6)) {
			if(entity instanceof LivingEntity) {
				LivingEntity lent = (LivingEntity) entity;
				lent.damage(10);
			}
		}
		
	}
	
	/**
	 * Checks for monsters only while a player is near the centre in 2D and the mine's chunk is
	 * loaded, so mines in distant or unloaded areas stay armed but idle.
	 */
	private void tickLandMines() {
		if(landMineCount <= 0) return;
		if(world == null) return;

		if(cachedLandMines == null) cachedLandMines = new HashMap<>(); 
		if(cachedLandMines.size() == 0) return;
		if(cachedWorld == null) {
			cachedWorld = Bukkit.getWorld(world);
		}
		if(cachedWorld == null) return;
		if(getCenterLocation() != null) {
			if(TUMaths.isPlayerNearby2D(getCenterLocation(), MineMain.chunkViewDistance)) {
				for(Location landMineLoc : new ArrayList<>(cachedLandMines.keySet())) {
					
					// Shifting right by 4 turns block coordinates into chunk coordinates, which
					// lets the check avoid loading the chunk.
					int chunkX = landMineLoc.getBlockX() >> 4;
					int chunkZ = landMineLoc.getBlockZ() >> 4;
					
					if (!cachedWorld.isChunkLoaded(chunkX, chunkZ)) {
			            continue;
			        }
					// One monster within 2 blocks is enough; the break stops a second trip of the
					// same mine.
					inner:
					for(Entity entity : cachedWorld.getNearbyEntities(landMineLoc, 2, 2, 2)) {
						if(entity instanceof Monster) {
							tripLandMine(landMineLoc);
							break inner;
						}
					}
				}
			}
		}
	}
	
	public int getLifeSpanPollution() {
		return lifeSpanPollution;
	}

	public void setLifeSpanPollution(int lifeSpanPollution) {
		this.lifeSpanPollution = lifeSpanPollution;
	}

	/**
	 * Example: 250000 lifetime pollution gives 25.
	 */
	public int getEvolutionPercent() {
		return (int)(getLifeSpanPollution() / 10000D);
	}

	/**
	 * Example: eco damage 250 out of the 1000 cap gives 25.
	 */
	public int getEcoDamagePCT() {
		return (int)(getEcoDamage()/1000D  * 100D);
	}
	
	public int getEcoDamage() {
		return ecoDamage;
	}

	public void setEcoDamage(int ecoDamage) {
		if(ecoDamage > 1000) ecoDamage = 1000;
		this.ecoDamage = ecoDamage;
	}
	
	/**
	 * Counts down so that eco damage and alteration queuing run once every 5 ticks, while
	 * alterChunks is called every tick.
	 */
	private int ecoTimer = 5;
	/**
	 * Saved map from "chunkX:chunkZ" to the number of pending block alterations in that chunk.
	 */
	private HashMap<String,Integer> worldInstructions;
	public void tickEcoSystem() {
		ecoTimer -= 1;
		if(ecoTimer <= 0) {
			adjustEcoDamage();
			if(MineMain.usePollutionAltering) {
				queAlterations();
			}
			ecoTimer = 5;
		}
		if(MineMain.usePollutionAltering) alterChunks();
	}
	
	//we avoid complex math for simplicity.
	private void adjustEcoDamage() {
		
		// Above 200 pollution, damage rises by 1 when a 0 to 199 roll is at or below
		// pollution/200. At 1000 pollution the factor is 5, so rolls 0 to 5 succeed. Between 50
		// and 200 the damage does not change.
		if(getPollution() > 200) {
			double factor = getPollution() / 200D;
			if(factor >= 1) {
				if(TUMaths.rollRange(0, 199) <= factor) {
					setEcoDamage(getEcoDamage() +1);
				}
			} else {
				if(getEcoDamage() > 0) {
					if(TUMaths.rollRange(0, 99) <= 10) {
						setEcoDamage(getEcoDamage() -1);
					}
				}
			}
		} else if (getPollution() < 50) {
			// Below 50 pollution, existing damage falls by 1 when a 0 to 99 roll is 25 or less.
			if(getEcoDamage() > 0) {
				if(TUMaths.rollRange(0, 99) <= 25) {
					setEcoDamage(getEcoDamage() -1);
				}
			}
		}
		
		
		
	}
	
	/**
	 * Turns eco damage into either a queued alteration or a pending heal.
	 */
	private void queAlterations() {
		if(world == null) return;
		if(cachedWorld == null) {
			cachedWorld = Bukkit.getWorld(world);
		}
		if(cachedWorld == null) return;
		
		// Eco damage from 0 to 1000 gives a percentage chance from 0 to 100.
		int chance = getEcoDamage() / 10;
		if(chance == 0) {
			// While damage is under 10, heal actions build up one at a time, about once in six
			// runs, but never beyond the number of archived alterations that could be undone.
			if(healActions < alterationCount) {
				if(TUMaths.rollRange(0, 5) == 0) {
					healActions += 1;
				}
			}
			
			return;
		}
		// Any damage of 10 or more cancels the pending heals.
		healActions = 0;
		
		if(TUMaths.rollRange(0, 99) > chance) return;
		// Chooses one of the 9 chunks around the centre and adds one alteration to its count.
		int cx = x * 3 + TUMaths.rollRange(-1,1);
		int cz = z * 3 + TUMaths.rollRange(-1,1);
		String key = cx + ":" + cz;
		getWorldInstructions().put(key, getWorldInstructions().getOrDefault(key,0) + 1);
		
	}
	
	public HashMap<String,Integer> getWorldInstructions() {
		if(worldInstructions == null) worldInstructions = new HashMap<>();
		return worldInstructions;
	}
	
	public int healActions = 0;
	/**
	 * Runs only on tagged ticks. It first undoes pending heals, then carries out each queued chunk
	 * order and removes it.
	 */
	private void alterChunks() {
		if(!dissapationTagged) return;
		
		if(world == null) return;
		if(cachedWorld == null) {
			cachedWorld = Bukkit.getWorld(world);
		}
		if(healActions != 0) {
			undoAlteration(healActions);
			healActions = 0;
		}
		HashMap<String,Integer> alterations = getWorldInstructions();
		if(alterations.size() == 0) return;
		
		for(String order : new ArrayList<>(worldInstructions.keySet())) {
			
			// The order key holds chunk coordinates, so this may load the chunk.
			Chunk chunk= cachedWorld.getChunkAt((Integer.valueOf(order.split(":")[0])),Integer.valueOf(order.split(":")[1]));
			
			
			for(int i = 0; i < alterations.get(order); i++) {
				// Each alteration picks a random column, then changes both the topmost block and
				// the block just above it, which is often a plant.
				Block block = chunk.getBlock(TUMaths.rollRange(0, 15), 64, TUMaths.rollRange(0, 15));
				block = block.getWorld().getHighestBlockAt(block.getLocation());
				alterBlock(block.getRelative(BlockFace.UP));
				alterBlock(block);
			}
			
			alterations.remove(order);
		}
		
	}
	
	
	/**
	 * Chooses a replacement through a chain of checks, where the first match wins. If the type
	 * matches none of them, the block is left alone.
	 */
	private void alterBlock(Block block) {
		
		
    	Material newType = null;
    	if(block.getType().toString().contains("_LEAVES")) newType = Material.AIR;
    	if(newType == null) {
	    	// Logs or wood turn into pale oak. Already converted pale oak pieces are stepped over
	    	// downward first, so a repeated hit on the same tree spreads to the next unconverted
	    	// block.
	    	if(block.getType().toString().contains("_LOG") || block.getType().toString().contains("_WOOD")) {
	    		//go down past already altered logs
	    		while(block.getType().equals(Material.PALE_OAK_LOG) || block.getType().equals(Material.PALE_OAK_WOOD)) {
	    			block = block.getRelative(BlockFace.DOWN);
	    		}
	    		if(block.getType().toString().contains("_LOG")) newType = Material.PALE_OAK_LOG;
	    		if(block.getType().toString().contains("_WOOD")) newType = Material.PALE_OAK_WOOD;
	    		// About half of the non-pale leaves within 2 blocks become pale oak leaves. These
	    		// changes are archived but fire no PollutionAlterBlockEvent.
	    		for(Block near : TUMaths.getNearbyBlocks(block, 2)) {
	    			if(TUMaths.rollRange(0, 1) == 0) {
	    				if(near.getType().toString().contains("_LEAVES") && (!near.getType().equals(Material.PALE_OAK_LEAVES))) {
	    					archiveAlteration(near,Material.PALE_OAK_LEAVES);
	    			    	near.setType(Material.PALE_OAK_LEAVES);
	    			    }
	    			}
	    		}
	    	}
    	}  
    	if(newType == null) {
    		// Short grass is checked before tall grass; some short grass becomes a dead bush
    		// instead of dry grass.
    		if(block.getType().toString().contains("SHORT_GRASS")) {
    			newType  = Material.SHORT_DRY_GRASS;
    			if(TUMaths.rollRange(0, 99) <= 10) newType  = Material.DEAD_BUSH;
    		}
    	}
    	if(newType == null) {
    		if(block.getType().toString().contains("TALL_GRASS")) newType = Material.TALL_DRY_GRASS;
    	}
    	if(newType == null) {
    		// Blocks whose data has an age, such as crops, are removed.
    		if(block.getBlockData() instanceof Ageable) {
    			newType = Material.AIR;
        	}
    	}
    	if(newType == null) {
	    	if(block.getType().equals(Material.CACTUS)) newType = Material.AIR;
	    	if(block.getType().equals(Material.SUGAR_CANE))newType = Material.AIR;
	    	if(block.getType().equals(Material.PUMPKIN))newType = Material.AIR;
	    	if(block.getType().equals(Material.MELON))newType = Material.AIR;
    	}
    	
    	if(newType == null) {
	    	if(newType == null) {
	    		// Small flowers become one of 8 dead coral types, and other flowers become tall
	    		// dry grass.
	    		if(Tag.SMALL_FLOWERS.isTagged(block.getType())) {
					switch(TUMaths.rollRange(0, 7)) {
						case 0: newType = Material.DEAD_BRAIN_CORAL; break;
						case 1: newType = Material.DEAD_TUBE_CORAL; break;
						case 2: newType = Material.DEAD_BUBBLE_CORAL; break;
						case 3: newType = Material.DEAD_FIRE_CORAL; break;
						case 4: newType = Material.DEAD_HORN_CORAL_FAN; break;
						case 5: newType = Material.DEAD_TUBE_CORAL_FAN; break;
						case 6: newType = Material.DEAD_FIRE_CORAL_FAN; break;
						case 7: newType = Material.DEAD_BUBBLE_CORAL_FAN; break;
					}
				}
	    	}
	    	if(newType == null) {
	    		if(Tag.FLOWERS.isTagged(block.getType())) {
	    			newType = Material.TALL_DRY_GRASS;
	    		}
	    	}
	    	
    	}
    	if(newType == null) {
	    	// Grass blocks become coarse dirt. The gravel roll comes second, so gravel overrides
	    	// rooted dirt when both rolls pass.
	    	if(block.getType().equals(Material.GRASS_BLOCK)) {
	    		newType = Material.COARSE_DIRT;
	    		if(TUMaths.rollRange(0, 99) <= 20)
	    			newType = Material.ROOTED_DIRT;
	    		if(TUMaths.rollRange(0, 99) <= 5)
	    			newType = Material.GRAVEL;
	    	}
    	}
    	
		
    	// Listeners may cancel the change, and in that case nothing is archived or changed.
    	if(newType != null) {
    		PollutionAlterBlockEvent devicePlacedEvent = new PollutionAlterBlockEvent(block.getLocation(),this,newType, block.getType());
    		Bukkit.getPluginManager().callEvent(devicePlacedEvent);
    		if(devicePlacedEvent.isCancelled()) return;
    		
    		// Captures the axis of the original block before setType replaces its data.
    		Axis ax = null;
    		
    		BlockData blockData;
    		if((blockData = block.getBlockData()) instanceof Orientable) {
    			Orientable orig = (Orientable) blockData;
    			ax = orig.getAxis();
    		}
    		
    		
	    	// The original data is archived before setType so that undoAlteration can restore it.
	    	archiveAlteration(block,newType);
	    	block.setType(newType);
	    	
	    	// Water is cleared from the new block so that a changed waterlogged block does not
	    	// keep its water.
	    	BlockData data = block.getBlockData();
	    	if(data instanceof Waterlogged) {
	    		((Waterlogged) data).setWaterlogged(false);
	    		block.setBlockData(data,false);
	    	}
	    	
	    	// Only a new pale oak log gets the original axis back, so a converted sideways log
	    	// keeps its direction.
	    	if(ax != null && newType.equals(Material.PALE_OAK_LOG)) {
	    		if(data instanceof Orientable) {
	    			Orientable orientable = (Orientable) data;
	    			orientable.setAxis(ax);
	    			block.setBlockData(orientable, false);
	    		}
	    	}
    	}
    	
    }
	
	public void clearSampleBiomes() {
		this.sampled = false;
		this.sampledBiomes.clear();
	}
	
	/**
	 * Maps "x:y:z:NEWTYPE" to the block data the block had before its first change to that type. A
	 * repeat change at the same spot keeps the earliest saved state.
	 */
	private HashMap<String,String> superChunkBlockAlterations2 = new HashMap<String,String>();
	private int alterationCount = 0;
	private void archiveAlteration(Block alterdBlock, Material toType) {
		
		if(superChunkBlockAlterations2 == null) superChunkBlockAlterations2 = new HashMap<String,String>();
		String locationString = alterdBlock.getX() + ":" + alterdBlock.getY() + ":" + alterdBlock.getZ() + ":" + toType.toString();
		if(!superChunkBlockAlterations2.containsKey(locationString)) {
			superChunkBlockAlterations2.put(locationString, alterdBlock.getBlockData().getAsString());
			alterationCount += 1;
		}
	}
	
	/**
	 * Restores up to amount archived blocks, in hash-map order. A block is reset only if it still
	 * has the type it was changed to, but its entry is removed either way, so changes made by
	 * players later are not overwritten.
	 */
	public void undoAlteration(int amount) {
		
		World world = Bukkit.getWorld(this.world);
		if(world == null) return;
		if(superChunkBlockAlterations2 == null) superChunkBlockAlterations2 = new HashMap<String,String>();
		if(alterationCount == 0) return;
		
		for(String locStrings : new ArrayList<>(superChunkBlockAlterations2.keySet())) {
			
			String[] coords = locStrings.split(":");
			Block block = world.getBlockAt(Integer.valueOf(coords[0]), Integer.valueOf(coords[1]), Integer.valueOf(coords[2]));
			
			Material toType = Material.valueOf(coords[3]);

			if(block.getType().equals(toType)) {
				BlockData bd = Bukkit.createBlockData(superChunkBlockAlterations2.get(locStrings));
				block.setBlockData(bd);
			}
			superChunkBlockAlterations2.remove(locStrings);
			alterationCount -= 1;
			amount--;
			if(amount <= 0) break;
		}
	}
	
	 /**
	  * True only when the world exists and all 9 chunks around the centre are loaded; no chunk is
	  * loaded by this check.
	  */
	 public boolean isLoaded() {
	        World world = Bukkit.getWorld(this.world);
	        if(world == null) return false;

	        // Iterate through all 9 chunks in the 3x3 super chunk area
	        int chunkX = x * 3;
	        int chunkZ = z * 3;
	        for(int x = chunkX - 1; x <= chunkX + 1; x++) {
	            for(int z = chunkZ - 1; z <= chunkZ + 1; z++) {
	                if(!world.isChunkLoaded(x, z)) {
	                    return false; // If any chunk is not loaded, the super chunk is not loaded
	                }
	            }
	        }
	        return true; // All chunks are loaded
	    }
	 /**
	  * Scores the top surface of every column in getChunks. Example: a chunk covered only by bare
	  * grass blocks adds 256.
	  */
	 public void determineFoliageValue() {
	        World world = Bukkit.getWorld(this.world);
	        if(world == null) return;

	        int bonus = 0;
	        for(Chunk chunk : getChunks()) {
	             int chunkX = chunk.getX() << 4;
	             int chunkZ = chunk.getZ() << 4;

	            for(int x = 0; x < 16; x++) {
	                for(int z = 0; z < 16; z++) {
	                	int worldX = chunkX + x;
	                    int worldZ = chunkZ + z;
	                    int baseY = world.getHighestBlockYAt(worldX, worldZ);
	                    Block baseBlock = world.getBlockAt(worldX, baseY, worldZ);
	                    Block aboveBlock = world.getBlockAt(worldX, baseY + 1, worldZ);
	                    
	                    // The block above the highest block is used when it is not air, so plants
	                    // standing on the ground count instead of the ground under them.
	                    Block highest = (aboveBlock.getType() != Material.AIR) ? aboveBlock : baseBlock;
	                    Material type = highest.getType();

	                    if(Tag.LEAVES.isTagged(type)) {
	                        bonus += 1;
	                    } else if(Tag.SMALL_FLOWERS.isTagged(type) || Tag.FLOWERS.isTagged(type) || type == Material.TORCHFLOWER) {
	                        bonus += 5;
	                    } else if(type == Material.GRASS_BLOCK) {
	                        bonus += 1;
	                    } else if(type == Material.FERN) {
	                        bonus += 3;
	                    } else if(type == Material.SHORT_GRASS || type == Material.TALL_GRASS) {
	                        bonus += 2;
	                    }
	                }
	            }
	        }
	        setFoliageBonus(bonus);
	    }
	 
	 public int foliageUpdateTimer = 0;
	 private int foliageBonus = 0;
	 public boolean foliagePendingUpdate = true; // set when pollution is added to the sc.
	 public boolean foliageFirstComplete = false;
	 
	 /**
	  * The timer drops by 5 per tagged tick; once it reaches 0 the full scan runs and the timer
	  * resets to 3600. Pollution added in between only marks a scan as pending.
	  */
	 public void updateFoliageValue() {
		 if(!MineMain.useFoliageDissapation) return;
		 if(!dissapationTagged) return;
		 if(!foliagePendingUpdate) return;
		 
		 foliageUpdateTimer -= 5;
		 if(foliageUpdateTimer <= 0) {
			foliagePendingUpdate = false;
			determineFoliageValue();
			foliageUpdateTimer = 3600;
		 }
	 }
	 
	/**
	 * Transient set of resource zones linked to this super chunk; empty after a load until zones
	 * are added again.
	 */
	private transient HashSet<ResourceZone> zones = new HashSet<>();
	
	public HashSet<ResourceZone> getResourceZones() {
		if(zones == null) zones = new HashSet<>();
		return zones;
	}
	
	public HashSet<ResourceZone> addResourceZones(ResourceZone rz) {
		if(zones == null) zones = new HashSet<>();
		zones.add(rz);
		return zones;
	}
	
	public void removeResourceZones(ResourceZone rz ) {
		if(zones == null) zones = new HashSet<>();
		zones.remove(rz);
	}

	public int getFoliageBonus() {
		return foliageBonus;
	}

	public void setFoliageBonus(int foliageBonus) {
		this.foliageBonus = foliageBonus;
	}
	
	/**
	 * Example: a foliage bonus of 2000 gives 5, which disspatePollution scales by foliageMP and
	 * adds to the dissipation.
	 */
	public int getFoliageDissapation() {
		return getFoliageBonus() / 400;
	}
	 
	 
	
}

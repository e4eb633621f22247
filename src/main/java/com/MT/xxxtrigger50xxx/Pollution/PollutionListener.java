/*
 * Turns the Minetorio pollution model into in-game effects and builds and dismantles biter nests,
 * all through Bukkit event handlers and static helpers. A periodic ServerTimeUpdate drives the
 * timed work: it ticks biter attacks and the nest debuff, spawns particles over polluted super
 * chunks near players, and flags nearby super chunks for nest checks and dissipation. Growth,
 * breeding, spawning and drop events go through pollutionCancel, which cancels them with a chance
 * that grows with the super chunk's pollution. Foliage-affecting events only flag their super
 * chunk for a later update. Nest blocks queued for removal share the nestRemoval list, which also
 * suppresses their block drops until each block is converted.
 */
package com.MT.xxxtrigger50xxx.Pollution;

import com.MT.triggersUtility.Events.ServerTimeUpdate;
import com.MT.triggersUtility.Events.TUEvents;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.API.MTEvents.PollutionWorldEvent;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.attribute.AttributeModifier.Operation;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fish;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.entity.SheepRegrowWoolEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Registered as a Bukkit listener; every handler reads plugin-wide switches on MineMain, so
 * nothing here acts when the matching feature is off.
 */
public class PollutionListener implements Listener {

	/**
	 * Runs on each ServerTimeUpdate. Attack chunks are ticked before the individual attacks, and
	 * debuff timers count down once per call.
	 */
	@EventHandler
	public void onSecond(ServerTimeUpdate event) {
		
		// Do all attack ticking
		BiterAttack.tickAttackChunks();
		
		// Reduce Debuff timing
		tickDebuffs();
		
		// Tick all biter attacks
		for (BiterAttack ba : BiterAttack.getAllAttacks()) {
			ba.tickAttack();
		}
		
		// Spawn particles if enabled
		if (TUMaths.isMultipleOf(TUEvents.serverTimeSeconds, 5)) {
			// Particles are refreshed every fifth server second; each burst is spread over the
			// following 100 ticks by spawnParticles.
			spawnPollutionParticles();
		}
		
		// Any multiple of 60 is also a multiple of 5, so this block runs whenever the seconds
		// counter is a multiple of 5, and the 60-second work is selected again inside.
		if (TUMaths.isMultipleOf(TUEvents.serverTimeSeconds, 60) || 
				TUMaths.isMultipleOf(TUEvents.serverTimeSeconds, 5)) {
			
			ArrayList<Location> locs = new ArrayList<Location>();
			for (Player player : Bukkit.getOnlinePlayers()) {
				if (MineMain.disabledWorlds.contains(player.getWorld().getName())) {
					continue;
				}
				
				boolean add = true;
				for (Location loc : new ArrayList<Location>(locs)) {
					if (!loc.getWorld().equals(player.getWorld()) || 
							TUMaths.get2DManhattanDistance(loc, player.getLocation()) <= 32) {
						// Too close to another player or not in the right world.
					}
				}
				
				if (add) {
					locs.add(player.getLocation());
				}
			}

			ArrayList<SuperChunk> activeChunks = new ArrayList<SuperChunk>();
			
			for (Player player : Bukkit.getOnlinePlayers()) {
				
				Location loc = player.getLocation();
				
			    int playerChunkX = loc.getChunk().getX();
			    int playerChunkZ = loc.getChunk().getZ();

			    // floorDiv groups chunks in threes and rounds toward negative infinity, so chunk 7
			    // maps to super chunk 2 and chunk -1 to -1, not 0.
			    int playerSuperX = Math.floorDiv(playerChunkX, 3);
			    int playerSuperZ = Math.floorDiv(playerChunkZ, 3);

			    // A range of 1 covers a 3 by 3 block of super chunks, which is 9 by 9 chunks
			    // around each player.
			    int superRange = 1;
			    for (int sx = playerSuperX - superRange; sx <= playerSuperX + superRange; sx++) {
				    for (int sz = playerSuperZ - superRange; sz <= playerSuperZ + superRange; sz++) {
				    	SuperChunk sc = SuperChunk.getSuperChunk(sx, sz, loc.getWorld().getName());
				    	// getSuperChunk can return null here, and the contains check keeps a super
				    	// chunk shared by several players from being handled twice.
				    	if (sc != null && !activeChunks.contains(sc)) {
			    			activeChunks.add(sc);
				    	}
				    }
				}
			}
			

			for (SuperChunk sc : activeChunks) {
				// Run Anti bug code
				if (TUMaths.isMultipleOf(TUEvents.serverTimeSeconds, 60)) {
					// validateNests is heavier, so it only runs on the one-minute boundary.
					sc.validateNests();
				}
				
				// Tag the chunks for particle diss
				if (TUMaths.isMultipleOf(TUEvents.serverTimeSeconds, 5)) {
					// The flag is only set here; the dissipation work that reads it runs
					// elsewhere.
					sc.dissapationTagged = true;
				}
			}
		}
	}
	
	/**
	 * Collects the super chunks around every online player into a set so overlapping areas are
	 * drawn once, then draws grey and black smoke for pollution of 100 or more and green and olive
	 * for eco damage above 100.
	 */
	private void spawnPollutionParticles() {
		
		if (!MineMain.usePollutionParticles) {
			return;
		}
		
		HashSet<SuperChunk> chunks = new HashSet<SuperChunk>();
		
		for (Player player : Bukkit.getOnlinePlayers()) {
			chunks.addAll(getSuperChunksAround(player.getLocation()));
		}
		
		for (SuperChunk sc : chunks) {
			if (sc.getPollution() >= 100) {
				spawnParticles(sc.getPollution(), sc, Color.GRAY, Color.BLACK);
			}
			if (sc.getEcoDamage() > 100)
				spawnParticles(sc.getEcoDamage(), sc, Color.GREEN, Color.OLIVE);
		}
	}
	
	/**
	 * Schedules value / 40 particles per chunk, capped at 10, evenly over about 100 ticks. Both
	 * callers pass at least 100, so there are at least 2 particles and the increment is never
	 * zero. For a value of 250: 6 particles, increment 16, delays 16, 32, ... 96 ticks.
	 */
	private void spawnParticles(int value, SuperChunk sc, Color color1, Color color2) {
		for (Chunk chunk : sc.getChunks()) {
			int particles = value / 40;
			
			if (particles > 10) {
				particles = 10;
			}
			
			long increment = 100 / particles;
			long delay = increment;
			
			for (int i = 0; i < particles; i++) {
				// Picks a random column in the chunk and lifts the point to the highest block plus
				// up to 8 blocks, so particles float above the surface.
				Location particleLocation = chunk.getBlock(TUMaths.rollRange(0, 15), 64, TUMaths.rollRange(0, 15)).getLocation();
				particleLocation = particleLocation.getWorld().getHighestBlockAt(particleLocation).getLocation();
				particleLocation.add(0, TUMaths.rollRange(0, 8), 0);
				
				// The anonymous Runnable needs an effectively final copy of the reassigned
				// location.
				final Location fparticleLocation = particleLocation;
				
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
					public void run() {
						if (TUMaths.rollRange(0, 1) == 0) {
							chunk.getWorld().spawnParticle(Particle.ENTITY_EFFECT,
									fparticleLocation, 1, 0, 0, 0, 10000.0, color1, true);
						} else {
							chunk.getWorld().spawnParticle(Particle.ENTITY_EFFECT,
									fparticleLocation, 1, 0, 0, 0, 10000.0, color2, true);
						}
					}
				}, delay);
				delay += increment;
			}
		}
	}
	
	/**
	 * Delegates to the super chunk's neighbour lookup; the argument true is passed through
	 * unchanged.
	 */
	public HashSet<SuperChunk> getSuperChunksAround(Location location) {
		SuperChunk sc = SuperChunk.getSuperChunk(location);
		return sc.getNeibors(true);
	}

	
	/**
	 * Returns a square of (2 * chunkRadius + 1) squared chunks centred on the location's chunk, so
	 * radius 1 gives 9 chunks. A location with no world yields an empty list.
	 */
	public List<Chunk> getChunksAround(Location location, int chunkRadius) {
	    List<Chunk> chunks = new ArrayList<>();
	    World world = location.getWorld();
	    if (world == null) {
	        return chunks; // Empty List
	    }

	    int centerX = location.getChunk().getX();
	    int centerZ = location.getChunk().getZ();

	    for (int dx = -chunkRadius; dx <= chunkRadius; dx++ ) {
	        for (int dz = -chunkRadius; dz <= chunkRadius; dz++ ) {
	            Chunk chunk = world.getChunkAt(centerX + dx, centerZ + dz);
	            chunks.add(chunk);
	        }
	    }
	    
	    return chunks;
	}

	@SuppressWarnings("deprecation")
	@EventHandler
	public void onGrow(BlockGrowEvent event) {
		// A growth already cancelled by another plugin is left alone and not tagged.
		if (event.isCancelled()) {
			return;
		}
		
		if (!MineMain.stuntPlants || !MineMain.usePollution) {
			return;
		}
		
		// The warning goes only to players within 3 blocks and only when this call actually
		// cancelled the growth.
		boolean poll = pollutionCancel(event.getBlock().getLocation(), event);
		
		if (poll) {
			for (Player player : MinetorioListener.getNearbyPlayersOPT(event.getBlock().getLocation(), 3)) {
				MineUtil.sendWarning(player, "Your crops couldn't grow due to pollution levels here.");
			}
		}
		
		// Tagged whether or not the growth was cancelled, so the super chunk's foliage is
		// recounted either way.
		tagFoliageUpdate(event.getBlock().getLocation());
	}


	/**
	 * Shared pollution gate for growth, spawning and drops. Blocks carrying MT-STABLE metadata are
	 * exempt, and super chunks that do not exist yet never cancel. Above pollutionThreshold the
	 * chance is pollution / threshold percent: with the threshold at 10, pollution 350 gives a 35
	 * in 100 chance, and 1000 or more always cancels. Before cancelling, a PollutionWorldEvent is
	 * fired, and another listener can veto the cancellation by cancelling it. Returns true only
	 * when the original event was cancelled.
	 */
	private static boolean pollutionCancel(Location location, Cancellable event) {
		if (location.getBlock().hasMetadata("MT-STABLE")) {
			return false;
		}
		
		if (SuperChunk.superChunkExists(location)) {
			SuperChunk sc = SuperChunk.getSuperChunk(location);
			if (sc.getPollution() > pollutionThreshold) {
				
				if (location.getBlock().hasMetadata("MT-STABLE")) {
					return false;
				}
				
				// Integer division truncates, so pollution 19 with threshold 10 gives a chance of
				// only 1.
				int stopChance = sc.getPollution() / pollutionThreshold;
				boolean cancel = false;
				
				if (stopChance < 100) {
					if (TUMaths.rollRange(1, 100) <= stopChance) {
						cancel = true;
					}
				} else {
					cancel = true;
				}
				
				if (cancel) {
					PollutionWorldEvent pollEvent = new PollutionWorldEvent(event, location);
					Bukkit.getPluginManager().callEvent(pollEvent);
					if (pollEvent.isCancelled()) {
						return false;
					}
					
					// The original event is cancelled only after the PollutionWorldEvent has
					// passed uncancelled.
					event.setCancelled(true);
					return true;
				}
			}
		}
		
		return false;
	}

	@EventHandler
	public void onStructureGrow(StructureGrowEvent event) {
		if (event.isCancelled()) {
			return;
		}
		
		if (!MineMain.stuntPlants || !MineMain.usePollution) {
			return;
		}
		
		// Trees and other structures use the same pollution roll as single blocks, but without the
		// player warning.
		pollutionCancel(event.getLocation(), event);
		tagFoliageUpdate(event.getLocation());
	}
	
	@EventHandler
	public void onSpread(BlockSpreadEvent event) {
		
		// Fire spread is ignored
		if (event.getBlock().getType().equals(Material.FIRE)) {
			return;
		}
		
		
		// Only grass spreading from other grass is subject to pollution.
		if (event.getBlock().getType().equals(Material.GRASS_BLOCK)) {
			if (event.getSource().getType().equals(Material.GRASS_BLOCK)) {
				pollutionCancel(event.getBlock().getLocation(), event);
				tagFoliageUpdate(event.getBlock().getLocation());
			}
		}
		
	}
	
	@EventHandler
	public void onWoolGrow( SheepRegrowWoolEvent event) {
		if (event.isCancelled()) {
			return;
		}
		
		if (!MineMain.stuntAnimalStuff || !MineMain.usePollution) {
			return;
		}
		
		
		// Sheep wool regrowth is stunted like crops, under the separate animal setting.
		pollutionCancel(event.getEntity().getLocation(), event);
	}

	@EventHandler
	public void onItemSpawn( ItemSpawnEvent event) {
		if (event.isCancelled()) {
			return;
		}
		
		if (!MineMain.stuntAnimalStuff || !MineMain.usePollution) {
			return;
		}
		
		// Eggs count as laid only when a chicken is within one block of the spawned item. One
		// nearby chicken is enough, so the loop stops at the first match.
		if (event.getEntity().getItemStack().getType().equals(Material.EGG)) {
			for (Entity entity : event.getLocation().getWorld().getNearbyEntities(event.getLocation(), 1, 1, 1)) {
				if (entity.getType().equals(EntityType.CHICKEN)) {
					pollutionCancel(event.getEntity().getLocation(), event);
					break;
				}
			}
		}
	}
	
	@EventHandler
	public void onBreed(EntityBreedEvent event) {
		if (event.isCancelled()) {
			return;
		}
		
		if (!MineMain.stuntAnimalSpawns || !MineMain.usePollution) {
			return;
		}
		// Breeding is under the animal-spawn setting rather than the animal-product setting.
		pollutionCancel(event.getEntity().getLocation(), event);
	}
	
	@EventHandler
	public void onFurnaceSmelt(FurnaceSmeltEvent event) {
		if (!MineMain.usePollution) {
			return;
		}
		
		// Each smelted item adds a flat 10 pollution to the furnace's super chunk.
		SuperChunk sc = SuperChunk.getSuperChunk(event.getBlock().getLocation());
		sc.addPollution(10);
	}
	
	@EventHandler
	public void onDamage(EntityDamageEvent event) {
		if (event.isCancelled()) {
			return;
		}
		
		if (!event.getCause().equals(DamageCause.SUFFOCATION)) {
			return;
		}
		
		// Entities tagged MT-Biter, set in spawnBiter, take no suffocation damage, so biters
		// spawned inside blocks survive.
		if (event.getEntity().hasMetadata("MT-Biter")) {
			event.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onDisable(PluginDisableEvent event) {
		// Fires for every plugin disable, so the plugin comparison limits this to this plugin's
		// shutdown. Every running attack is ended then.
		if (event.getPlugin().equals(MineMain.getPlugin())) {
			for (BiterAttack ba : BiterAttack.getAllAttacks()) {
				ba.endAttack();
			}
		}
	}
	
	/**
	 * Divisor for the cancel-chance formula and the minimum pollution needed before anything is
	 * stunted. Public and static, so it can be changed at runtime for the whole server.
	 */
	public static int pollutionThreshold = 10;
	
	@EventHandler
	public void onDeath(EntityDeathEvent event) {
		// Nest-spawned and MT-Biter entities lose all drops when a 0 to 99 roll is at most 90.
		boolean reduceDrops = false;
		
		if (event.getEntity().hasMetadata("BITER-NEST")) {
			// The first BITER-NEST metadata value is cast to BiterNest, so that key must only ever
			// hold a BiterNest. The nest is told its biter died.
			BiterNest bn = (BiterNest) event.getEntity().getMetadata("BITER-NEST").get(0).value();
			bn.killSpawnedBiter(event.getEntity());
			reduceDrops = true;
		}
		
		if (event.getEntity().hasMetadata("MT-Biter")) {
			reduceDrops = true;	
		}
		
		if (reduceDrops) {
			if (TUMaths.rollRange(0, 99) <= 90) {
				event.getDrops().clear();
			}
		}
		
		// Animals and fish killed in polluted super chunks lose their drops with the same chance
		// as pollutionCancel, but without the MT-STABLE exemption or a PollutionWorldEvent.
		if (event.getEntity() instanceof Animals || event.getEntity() instanceof Fish) {
			if (SuperChunk.superChunkExists(event.getEntity().getLocation())) {
				SuperChunk sc = SuperChunk.getSuperChunk(event.getEntity().getLocation());
				if (sc.getPollution() > pollutionThreshold) {
					int stopChance = sc.getPollution() / pollutionThreshold;
					
					if (stopChance < 100) {
						if (TUMaths.rollRange(1, 100) <= stopChance) {
							event.getDrops().clear();
							Player player;
							if (event.getEntity().getKiller() != null) {
								// The warning is sent only when the killer is a player; other
								// deaths clear drops silently.
								if (event.getEntity().getKiller() instanceof Player) {
									 player = event.getEntity().getKiller();
									 MineUtil.sendWarning(player, "No drops were given due to the pollution levels.");
								}
							}
						}
					} else {
						event.getDrops().clear();
						Player player;
						if (event.getEntity().getKiller() != null) {
							if (event.getEntity().getKiller() instanceof Player) {
								 player = event.getEntity().getKiller();
								 MineUtil.sendWarning(player, "No drops were given due to the pollution levels.");
							}
						}
					}
					
				
				}
			}
		}
		
	}
	
	/**
	 * Left-clicking a block with a Repair Pack heals biter damage in a three-layer area around it:
	 * the clicked block's layer and the layers above and below.
	 */
	@EventHandler
	public void onInteract(PlayerInteractEvent event) {
		if (event.getClickedBlock() == null) {
			return;
		}
		
		if (!event.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
			return;
		}

		if (!MineItems.isIndustrialItem(event.getItem(), "Repair Pack")) {
			return;
		}
		
		 // The three getNearbyBlocks calls, with radius 1, cover the clicked layer and the layers
		 // above and below. The clicked block and its up and down neighbours are added explicitly
		 // as well, so some blocks may be healed twice.
		 ArrayList<Block> blocks = new ArrayList<Block>(TUMaths.getNearbyBlocks(event.getClickedBlock(), 1));
		 blocks.addAll(TUMaths.getNearbyBlocks(event.getClickedBlock().getLocation().add(0, 1, 0).getBlock(), 1));
		 blocks.addAll(TUMaths.getNearbyBlocks(event.getClickedBlock().getLocation().add(0, -1, 0).getBlock(), 1));
		 blocks.add(event.getClickedBlock());
		 blocks.add(event.getClickedBlock().getRelative(BlockFace.DOWN));
		 blocks.add(event.getClickedBlock().getRelative(BlockFace.UP));
		 
		 boolean repairedAnything = false;
		 
		 for (Block block : blocks) {
			 
			 boolean healed = BiterAttack.healBlock(block);
			 
			 if (healed) {
				 repairedAnything = true;
			 }
		 }
		
		 
		 if (repairedAnything) {
			 event.getPlayer().playSound(event.getPlayer(), Sound.BLOCK_ANVIL_USE, 0.2f, 0.8f);
			 // The pack loses durability once per click, however many blocks were healed.
			 MineUtil.damageItemStack(event.getItem(), event.getPlayer().getLocation(), event.getPlayer().getInventory());
		 }
	}
	
	@EventHandler
	public void onBreak(BlockBreakEvent event) {
		if (event.isCancelled()) {
			return;
		}
		
		// Creative and other non-survival players are exempt from nest effects.
		if (!event.getPlayer().getGameMode().equals(GameMode.SURVIVAL)) {
			return;
		}
		
		if (event.getPlayer().hasMetadata("NestDebuff")) {
			if (event.getBlock().getType().equals(Material.COBWEB)) {
				// A player under the nest debuff who breaks cobweb is poisoned for 100 ticks when
				// a 0 to 99 roll is at most 25.
				if (TUMaths.rollRange(0, 99) <= 25) {
					event.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.POISON, 100, 0));
					MineUtil.sendWarning(event.getPlayer(), "Some of the webs fall on you, they burn!");
				}
			}
			
			// Dome materials cannot be broken by debuffed players; they disappear only through the
			// removal routines.
			if (event.getBlock().getType().equals(Material.CRIMSON_HYPHAE) || 
					event.getBlock().getType().equals(Material.NETHER_WART_BLOCK)) {
				event.setCancelled(true);
				MineUtil.sendWarning(event.getPlayer(), "This is to strong to break!");
			}
		}
		
		tagFoliageUpdate(event.getBlock().getLocation());
	}
	
	@EventHandler
	public void onPlace(BlockPlaceEvent event) {
		if (event.isCancelled()) {
			return;
		}
		tagFoliageUpdate(event.getBlock().getLocation());
	}
	
	@EventHandler
	public void onWater(PlayerBucketEmptyEvent event) {
		if (event.isCancelled()) {
			return;
		}
		
		if (!event.getPlayer().getGameMode().equals(GameMode.SURVIVAL)) {
			return;
		}
		
		if (!event.getPlayer().hasMetadata("NestDebuff")) {
			// Buckets are blocked when the player carries the nest debuff or when a Biter Nest
			// device is within 16 blocks.
			if (Device.getNearbyDevices(event.getBlock().getLocation(), 16, false, "Biter Nest").size() == 0) {
				return;
			}	
		}
		
		event.setCancelled(true);
		MineUtil.sendWarning(event.getPlayer(), "You cannot empty buckets this close to a biter nest!");
	}

	
	@EventHandler
	public void onSpawn(CreatureSpawnEvent event) {
		if (!MineMain.usePollution) {
			return;
		}
		
		if (event.isCancelled()) {
			return;
		}
		
		// Only these aquatic mobs are stunted by pollution at spawn; other creatures always spawn.
		if (event.getEntityType().equals(EntityType.TROPICAL_FISH) || 
				event.getEntityType().equals(EntityType.PUFFERFISH) || 
				event.getEntityType().equals(EntityType.SALMON) || 
				event.getEntityType().equals(EntityType.SQUID) || 
				event.getEntityType().equals(EntityType.DOLPHIN) || 
				event.getEntityType().equals(EntityType.DOLPHIN)) {
			pollutionCancel(event.getLocation(), event);
		}
	}
	
	
	/**
	 * Maps player UUID to the number of remaining tickDebuffs calls. The NestDebuff metadata
	 * mirrors this map for the handlers that check it.
	 */
	private static HashMap<UUID, Integer> nestTags = new HashMap<UUID, Integer>();

	public static void applyNestDebuff(Player player) {
		// Each application resets the timer to 2, so the debuff fades two ticks after the last
		// application.
		nestTags.put(player.getUniqueId(), 2);
		
		if (!player.hasMetadata("NestDebuff")) {
			player.setMetadata("NestDebuff", new FixedMetadataValue(MineMain.getPlugin(), "NestDebuff"));
		}
	}
	
	public static boolean hasNestDebuff(Player player) {
		return nestTags.containsKey(player.getUniqueId());
	}
	
	/**
	 * Counts every timer down by one. A player whose timer hits zero loses the entry and, if
	 * online, the metadata. A player still timed gets the metadata restored if it is missing.
	 * Iterates a copy of the keys because entries are removed in the loop.
	 */
	public static void tickDebuffs() {
		for (UUID uuid : new ArrayList<UUID>(nestTags.keySet())) {
			Player player = Bukkit.getPlayer(uuid);
			
			int timer = nestTags.get(uuid);
			timer--;
			
			if (timer <= 0) {
				nestTags.remove(uuid);
				
				// Offline players are still counted down; their metadata is only touched while
				// they are online.
				if (player != null && player.isOnline()) {
					player.removeMetadata("NestDebuff", MineMain.getPlugin());		
				}
			} else {
				nestTags.put(uuid, timer);
				
				if (player != null && player.isOnline()) {
					if (!player.hasMetadata("NestDebuff")) {
						player.setMetadata("NestDebuff", new FixedMetadataValue(MineMain.getPlugin(), "NestDebuff"));
					}		
				}
			}
		}
	}
	
	/**
	 * Blocks scheduled for conversion by a nest removal. onBlockDropItem cancels drops for any
	 * block listed here, and removeNestBlock takes each block out once it is converted.
	 */
	private static ArrayList<Block> nestRemoval = new ArrayList<Block>();

	public static void doAllNestRemovals() {
		// removeNestBlock removes entries from nestRemoval, so iterate over a copy
		for (Block block : new ArrayList<Block>(nestRemoval)) {
			removeNestBlock(block, false);
		}
		
	}

	/**
	 * Scans a fixed box around the center for nest materials instead of using a nest's own block
	 * list. The box spans x and z from -7 to 7 and y from -6 to 11, because y is negated. Vines
	 * are cleared at once; every other nest block is shuffled and removed on a timer.
	 */
	public static void removeNestOld(Location center) {
		
		if (TUMaths.isPlayerNearby(center, 16)) {
			center.getWorld().playSound(center, Sound.BLOCK_SOUL_SOIL_BREAK, 1.0f, 1.0f);			
		}
		
		boolean deadDome = false;
		
		World world = center.getWorld();
        
        ArrayList<Block> nestBlocks = new ArrayList<Block>();
        
        for (int x = -7; x <= 7; x++) {
            for (int z = -7; z <= 7; z++) {
                for (int y = -11; y <= 6; y++) {
                    // getBlockAt gives a block at the raw offset, and adding center turns that
                    // offset into a world position.
                    Block block = world.getBlockAt(x, (y * -1),z).getLocation().add(center).getBlock();
                    
                    if (block.getType().equals(Material.WEEPING_VINES_PLANT) || block.getType().equals(Material.WEEPING_VINES)) {
                    	block.setType(Material.AIR);
                    } else if (isNestBlock(block)) {
                    	nestRemoval.add(block);
                    	nestBlocks.add(block);
                    }
                }
            }
        }
        
        long delay = 1;
        
        // Shuffling, with delays growing by 0 or 1 tick at random, makes the nest crumble in
        // scattered order instead of sweeping across it.
        Collections.shuffle(nestBlocks);
        
        for (Block block : nestBlocks) {
        	if (TUMaths.rollRange(0, 1) == 0) {
        		delay += TUMaths.rollRange(0, 1);
        	}
        	
        	Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
			 public void run() {
				 removeNestBlock(block, deadDome);
			 }
			}, delay);
        }
	}
	

	/**
	 * Dismantles a nest from its recorded block list: clears hanging vines, drops entries that are
	 * no longer nest materials, then converts the rest from the outside inward over time.
	 */
	public static void removeNest(BiterNest nest, Location center) {
		
		if (TUMaths.isPlayerNearby(center, 16)) {
			center.getWorld().playSound(center, Sound.ENTITY_SPIDER_DEATH, 1.0f, 0.5f);			
		}
		
		boolean deadDome = false;

        ArrayList<Block> nestBlocks = nest.getNestBlocks();
        
        // Drop blocks that are no longer nest blocks.
        for (Block block : new ArrayList<Block>(nestBlocks)) {
        	
        	// Remove weeping vines before removing netherack.
        	if (block.getType().equals(Material.WEEPING_VINES) || block.getType().equals(Material.WEEPING_VINES_PLANT)) {
        		// Vines are cleared from their lowest segment up, after which they are air and the
        		// isNestBlock check below drops them from the list.
        		removeWeepingVinesFromBottom(block);
        	}
        	
        	if (!isNestBlock(block)) {
        		nestBlocks.remove(block);
        		continue;
        	}
        }
        
        long delay = 10;
        
        // Negated squared distance sorts the farthest blocks first. Because delays never decrease,
        // outer blocks are converted before inner ones.
        nestBlocks.sort(Comparator.comparingDouble(block -> -block.getLocation().distanceSquared(center)));
        // Registering the blocks before scheduling ensures their drops are suppressed for the
        // whole delay.
        nestRemoval.addAll(nestBlocks);
        
        for (Block block : nestBlocks) {
        	if (TUMaths.rollRange(0, 1) == 0) {
        		delay += TUMaths.rollRange(0, 1);
        	}
        	
        	Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
			 public void run() {
				 removeNestBlock(block, deadDome);
			 }
			}, delay);
        }
	}
	
	/**
	 * Walks down from below the given block past every vine segment, steps back up to the lowest
	 * segment, then clears upward until the vine column ends. Each segment is removed while the
	 * one above it still stands.
	 */
	public static void removeWeepingVinesFromBottom(Block block) {
        Block currentBlock = block.getRelative(BlockFace.DOWN);
        
        while (currentBlock.getType() == Material.WEEPING_VINES || 
        		currentBlock.getType() == Material.WEEPING_VINES_PLANT) {
            currentBlock = currentBlock.getRelative(BlockFace.DOWN);
        }
        
        currentBlock = currentBlock.getRelative(BlockFace.UP);
        
        while (currentBlock.getType() == Material.WEEPING_VINES || 
        		currentBlock.getType() == Material.WEEPING_VINES_PLANT) {
            Block upBlock = currentBlock.getRelative(BlockFace.UP);
           
            currentBlock.setType(Material.AIR);
            currentBlock = upBlock;
        }
    }

	/**
	 * Defines the ten materials a nest is built from. It is used to filter nest lists, to find
	 * blocks in the old scan, and to keep the tube structure from overwriting existing nest
	 * blocks.
	 */
	private static boolean isNestBlock(Block block) {
		Material type = block.getType();
		
		if (type.equals(Material.CRIMSON_NYLIUM) || block.getType().equals(Material.NETHERRACK)) {
			return true;
		} else if (type.equals(Material.WARPED_FUNGUS) || block.getType().equals(Material.CRIMSON_ROOTS)) {
			return true;
		} else if (type.equals(Material.COBWEB) || block.getType().equals(Material.WEEPING_VINES)) {
			return true;
		} else if (type.equals(Material.WEEPING_VINES_PLANT) || block.getType().equals(Material.NETHER_WART_BLOCK)) {
			return true;
		} else if (type.equals(Material.CRIMSON_HYPHAE)) {
			return true;
		} else if (type.equals(Material.DEAD_TUBE_CORAL_BLOCK)) {
			return true;
		}
		
		return false;
	}
	
	
	
	
	/**
	 * Converts one block by type. Nylium and netherrack become grass or dirt, while vines, fungus,
	 * roots, cobweb and dead tube coral become air. Wart and hyphae become air, or random dead
	 * coral when deadDome is true. Non-nest blocks are left unchanged, but they are still removed
	 * from nestRemoval.
	 */
	private static void removeNestBlock(Block block, boolean deadDome) {
		boolean removed = false;  
        
       if (block.getType().equals(Material.CRIMSON_NYLIUM) || block.getType().equals(Material.NETHERRACK)) {
    	   removed = true;
			switch(TUMaths.rollRange(0, 1)) {
    		case (0):
    			block.setType(Material.GRASS_BLOCK);
    	        break;
    		case (1):
    			block.setType(Material.DIRT);
    	        break;
		}
       }
       
       // These checks run in sequence on the current type, and the earlier branches only produce
       // grass, dirt or air, so a block can match at most one branch.
       if (block.getType().equals(Material.WEEPING_VINES) || block.getType().equals(Material.WEEPING_VINES_PLANT)) {
    	   block.setType(Material.AIR);
    	   removed = true;
       }
       
       if (block.getType().equals(Material.WARPED_FUNGUS) || block.getType().equals(Material.CRIMSON_ROOTS) ||
    		   block.getType().equals(Material.COBWEB) || block.getType().equals(Material.DEAD_TUBE_CORAL_BLOCK)) {
    	   block.setType(Material.AIR);
    	   removed = true;
       }
       
       if (block.getType().equals(Material.NETHER_WART_BLOCK) || block.getType().equals(Material.CRIMSON_HYPHAE)) {
    	   if (deadDome) {
    		   switch(TUMaths.rollRange(0, 3)) {
	    		case (0):
	    	        block.setType(Material.DEAD_BRAIN_CORAL_BLOCK);
	    	        break;
	    		case (1):
	    			block.setType(Material.DEAD_TUBE_CORAL_BLOCK);
	    	        break;
	    		case (2):
	    			block.setType(Material.DEAD_BUBBLE_CORAL_BLOCK);
	    	        break;
	    		case (3):
	    			block.setType(Material.DEAD_HORN_CORAL_BLOCK);
	    	        break;
    		   }
    	   } else {
    		   removed = true;
    		   block.setType(Material.AIR);
    	   }
       }
       
       // The break sound plays on average for one in three converted blocks, and only when a
       // player is within 16 blocks.
       if (TUMaths.isPlayerNearby(block.getLocation(), 16) && removed && TUMaths.rollRange(0, 2) == 0) {
    	   block.getWorld().playSound(block.getLocation(), Sound.BLOCK_WEEPING_VINES_BREAK, 1.0f, 0.5f);
       }
       
       nestRemoval.remove(block);
	}

	@EventHandler
	public void onBlockDropItem(BlockDropItemEvent event) {
		// Any drop from a block still queued for nest removal is cancelled, so converting nest
		// blocks yields no items.
		if (nestRemoval.contains(event.getBlock())) {
			event.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onBonemealUse(PlayerInteractEvent event) {
		if (!event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
			return;
		}
		
		if (event.getClickedBlock() == null) {
			return;
		}
		
		ItemStack item = event.getItem();
		
		if (item == null) {
			return;
		}
		
		if (!item.getType().equals(Material.BONE_MEAL)) {
			return;
		}
		
		// Bonemeal can grow plants without a grow event at this block, so the clicked block's
		// super chunk is tagged directly.
		tagFoliageUpdate(event.getClickedBlock().getLocation());
	}
	
	
	/**
	 * Only marks the super chunk; the foliage recount happens wherever foliagePendingUpdate is
	 * read.
	 */
	public static void tagFoliageUpdate(Location location) {
		
		if (!MineMain.useFoliageDissapation) {
			return;
		}
		
		SuperChunk sc = SuperChunk.getSuperChunk(location);
		sc.foliagePendingUpdate = true;
	}
	
	/**
	 * Converts the exposed surface around the center into nest ground, then builds the radius-5
	 * dome. The box spans 15 by 15 blocks horizontally and 5 blocks up and down. Every block
	 * converted is recorded on the nest so removeNest can undo it.
	 */
	public static void spawnNest(BiterNest nest, Location center) {
		
		World world = center.getWorld();
        
        for (int x = -7; x <= 7; x++) {
            for (int z = -7; z <= 7; z++) {
                for (int y = -5; y <= 5; y++) {
                    Block block = world.getBlockAt(x, (y * -1),z).getLocation().add(center).getBlock();
                    
                    // Skips the center block itself, which is at squared distance zero.
                    if (block.getLocation().distanceSquared(center) <= 0) {
                    	continue;
                    }
                    
                    // Only blocks with a non-solid block above and a non-air type are considered,
                    // which limits changes to the exposed surface.
                    if (block.getRelative(BlockFace.UP).getType().isSolid() || block.getType().isAir()) {
                    	continue;
                    }
                    
                    int distance = TUMaths.getManhattanDistance(block.getLocation(), center);
                    
                    if (distance > 3) {
                    	// Beyond Manhattan distance 3, the skip chance is distance / 21 as a
                    	// percentage. Distance 7 gives 33, so a 0 to 99 roll of 33 or less skips
                    	// it. The farthest corner, 7 + 7 + 5 = 19, gives 90.
                    	int distanceCancel = (int) ((double)((double) distance / 21) * 100);
                    	
                    	if (TUMaths.rollRange(0, 99) <= distanceCancel) {
                    		continue;
                    	}
                    }
                    
                    // Grass plants become crimson roots when the roll exceeds 25, otherwise warped
                    // fungus, and the ground under them becomes nylium.
                    if (block.getType().equals(Material.TALL_GRASS) || 
                    		block.getType().equals(Material.SHORT_GRASS)) {
                    	
                    	if (TUMaths.rollRange(0, 99) > 25) {
                    		block.setType(Material.CRIMSON_ROOTS);	
                    	} else {
                    		block.setType(Material.WARPED_FUNGUS);
                    	}
                    	block.getRelative(BlockFace.DOWN).setType(Material.CRIMSON_NYLIUM);
                    	nest.addNestBlock(block);
                    	nest.addNestBlock(block.getRelative(BlockFace.DOWN));
                    }
                    
                    if (block.getType().equals(Material.FERN)) {
                    	
                    	if (TUMaths.rollRange(0, 99) > 25) {
                    		block.setType(Material.CRIMSON_ROOTS);	
                    	} else {
                    		block.setType(Material.WARPED_FUNGUS);
                    	}
                    	
                    	block.getRelative(BlockFace.DOWN).setType(Material.CRIMSON_NYLIUM);
                    	nest.addNestBlock(block);
                    	nest.addNestBlock(block.getRelative(BlockFace.DOWN));
                    }
                   
					// Already converted plants no longer match these ground types, so each block
					// is converted by at most one branch.
					if (block.getType().equals(Material.GRASS_BLOCK) ||
							block.getType().equals(Material.DIRT) || block.getType().equals(Material.STONE) ||
							block.getType().equals(Material.SAND)) {
						block.setType(Material.CRIMSON_NYLIUM);
						nest.addNestBlock(block);
						
						// Cobweb is placed on about one in three converted ground blocks that have
						// air above.
						if (TUMaths.rollRange(0, 2) == 0 && block.getRelative(BlockFace.UP).getType().isAir()) {
							block.getRelative(BlockFace.UP).setType(Material.COBWEB);
							nest.addNestBlock(block.getRelative(BlockFace.UP));
						}
					}
                   
                }
            }
        }
		
		createBiterDome(nest, center, 5);
	}
	
	/**
	 * Builds a hollow sphere shell one block thick, with radius - 1 < distance <= radius, around
	 * the center. Shell positions that are not solid become hyphae or nether wart, decorated with
	 * cobwebs and hanging vines. Tube clusters are added near the top, and 1 to 4 door openings
	 * are cut into the sides. Every block placed is recorded on the nest.
	 */
	public static void createBiterDome(BiterNest nest, Location center, int radius) {
        World world = center.getWorld();
        int centerX = center.getBlockX();
        int centerY = center.getBlockY();
        int centerZ = center.getBlockZ();
        
        for (int x = centerX - radius; x <= centerX + radius; x++) {
            for (int y = centerY - radius; y <= centerY + radius; y++) {
                for (int z = centerZ - radius; z <= centerZ + radius; z++) {
                    double distance = Math.sqrt(Math.pow(centerX - x, 2) + Math.pow(centerY - y, 2) + Math.pow(centerZ - z, 2));
                    
                    if (distance <= radius && distance > (radius - 1)) {
                        Block block = world.getBlockAt(x, y, z);
                        if (!block.getType().isSolid()) {
                        	
                        	if (TUMaths.rollRange(0, 99) <= 25) {
                        		block.setType(Material.CRIMSON_HYPHAE);
                        	} else {
                        		block.setType(Material.NETHER_WART_BLOCK);
                        	}
                        	
                        	nest.addNestBlock(block);
                        	
	                        if (TUMaths.rollRange(0, 3) == 0 && block.getRelative(BlockFace.UP).getType().isAir()) {
								block.getRelative(BlockFace.UP).setType(Material.COBWEB);
								nest.addNestBlock(block.getRelative(BlockFace.UP));
							}
	                        
	                        // Vines hang up to three blocks below a shell block and stop at the
	                        // first non-air block or failed roll, so each vine column stays
	                        // continuous.
	                        for (int i = 1; i <= 3; i++) {
		                        if (block.getRelative(0, i * -1, 0).getType().isAir() && TUMaths.rollRange(0, 3) != 0) {
		                        	block.getRelative(0, i * -1, 0).setType(Material.WEEPING_VINES);
		                        	nest.addNestBlock(block.getRelative(0, i * -1, 0));
		                        } else {
		                        	break;
		                        }
	                        }
	                        
	                        // Scattered cobwebs land only in air, so they never replace the vines
	                        // placed just above.
	                        for (int i = 1; i <= 5; i++) {
		                        if (block.getRelative(0, i * -1, 0).getType().isAir() && TUMaths.rollRange(0, 3) == 0) {
		                        	block.getRelative(0, i * -1, 0).setType(Material.COBWEB);
		                        	nest.addNestBlock(block.getRelative(0, i * -1, 0));
		                        }
	                        }
	                        
                        }
                        
                        
                        // Tubular Structure
                        
                        int bubbleChance = 5;
                        
                        if (TUMaths.rollRange(0, 99) <= 99) {
                        	bubbleChance = 10;
                        }   
                        
                        // Tube clusters are skipped for y values below (centerY + radius) / 2 and
                        // for rolls above bubbleChance. This check also runs for solid shell
                        // positions, since it sits outside the non-solid branch.
                        if (y < (centerY + radius) / 2 || TUMaths.rollRange(0, 99) > bubbleChance) {
                        	continue;
                        }
                        
                        ArrayList<Block> blocks = new ArrayList<Block>();
                        blocks.add(block);
                        blocks.add(block.getRelative(BlockFace.UP));
                        blocks.add(block.getRelative(BlockFace.NORTH));
                        blocks.add(block.getRelative(BlockFace.NORTH).getRelative(BlockFace.UP));
                        
                        // Iterating a copy while adding the east neighbour of each of the four
                        // starting blocks produces a 2 by 2 by 2 cube of eight blocks.
                        for (Block block2 : new ArrayList<Block>(blocks)) {
                        	blocks.add(block2.getRelative(BlockFace.EAST));
                        }
                        
                        for (Block block2 : blocks) {
                        	// Solid blocks and existing nest blocks are kept, so tubes only fill
                        	// open space.
                        	if (block2.getType().isSolid() || isNestBlock(block2)) {
                        		continue;
                        	}
                        	block2.setType(Material.DEAD_TUBE_CORAL_BLOCK);
                        	nest.addNestBlock(block2);
                        }
                    }
                }
            }
        }
        
        // Each door picks one of the four sides at random, so the same side can be chosen more
        // than once. The offsets are fixed at 4 blocks whatever radius is passed.
        int doors = TUMaths.rollRange(1, 4);
        
        for (int i = 1; i <= doors; i++) {
        	
        	switch(TUMaths.rollRange(1, 4)) {
    		case(1):
    	        addBiterDoor(nest, center, -4, 0);
    	        break;
    		case(2):
    			addBiterDoor(nest, center, 4, 0);
    			break;
    		case(3):
    			addBiterDoor(nest, center, 0, 4);
    			break;
    		case(4):
    			addBiterDoor(nest, center, 0, -4);
    			break;
        	}
        }
    }
	
	/**
	 * Cuts an opening at the given x and z offset from the center. It places cobweb at the base
	 * and two above with air between, then clears or webs the surrounding blocks.
	 */
	private static void addBiterDoor(BiterNest nest, Location center, int x, int z) {
		// Location.add changes the location it is called on, so cloning first keeps the caller's
		// center unchanged for later doors.
		center = center.clone();
		Location offset = center.add(x, 0, z);
		
		offset.getBlock().setType(Material.COBWEB);
		nest.addNestBlock(offset.getBlock());
		
		offset.getBlock().getRelative(0, 1, 0).setType(Material.AIR);
		nest.addNestBlock(offset.getBlock().getRelative(0, 1, 0));
		
		offset.getBlock().getRelative(0, 2, 0).setType(Material.COBWEB);
		nest.addNestBlock(offset.getBlock().getRelative(0, 2, 0));
		
		// Solid neighbours of the base block become air or cobweb with equal weight. Only the
		// cobwebs are recorded as nest blocks.
		for (Block block : TUMaths.getNearbyBlocks(offset.getBlock(), 1)) {
			if (block.getType().isSolid()) {
				if (TUMaths.rollRange(0, 1) == 0) {
					block.setType(Material.AIR);
				} else {
					block.setType(Material.COBWEB);
					nest.addNestBlock(block);
				}
			}
		}
		
		// Every block around the middle of the door, solid or not, becomes cobweb unless a 0 to 8
		// roll hits 0, in which case it becomes air.
		for (Block block : TUMaths.getNearbyBlocks(offset.getBlock().getRelative(0, 1, 0), 1)) {
			if (TUMaths.rollRange(0, 8) == 0) {
				block.setType(Material.AIR);
			} else {
				block.setType(Material.COBWEB);
				nest.addNestBlock(block);
			}
		}
	}

	/**
	 * Spawns a spider, or a cave spider when the type contains "Spitter". It tags the entity
	 * MT-Biter with the type name, which onDamage and onDeath check, and applies that type's stat
	 * bonuses. Types matching none of the wrapBiter names get no modifiers.
	 */
	public static LivingEntity spawnBiter(Location spawnLocation, String biterType) {
		EntityType spawnType = EntityType.SPIDER;
	
		if (biterType.contains("Spitter")) {
			spawnType = EntityType.CAVE_SPIDER;
		}
		
		LivingEntity lent = (LivingEntity) spawnLocation.getWorld().spawnEntity(spawnLocation, spawnType);
		
		lent.setMetadata("MT-Biter", new FixedMetadataValue(MineMain.getPlugin(), biterType));
		lent.setRemoveWhenFarAway(false);
		// Not persistent, so biters are not saved with their chunk, and they do not despawn by
		// distance while loaded.
		lent.setPersistent(false);
		
		wrapBiter(lent, biterType, "Medium Biter", 8, 2, 0.25);
		wrapBiter(lent, biterType, "Big Biter", 16, 4, 0.5);
		wrapBiter(lent, biterType, "Behemoth Biter", 32, 4, 1);
		
		wrapBiter(lent, biterType, "Small Spitter", 0, 0, 0.1);
		wrapBiter(lent, biterType, "Medium Spitter", 4, 1, 0.2);
		wrapBiter(lent, biterType, "Big Spitter", 8, 2, 0.3);
		wrapBiter(lent, biterType, "Behemoth Spitter", 20, 3, 1);
				
		// The modifiers raise maximum health only, so current health is set to the new maximum. A
		// Big Biter ends with 16 more health than a plain spider.
		lent.setHealth(lent.getAttribute(MineMain.version.getMaxHealthAttribute()).getValue());
		
		return lent;
	}
	
	/**
	 * Fixed keys mean a biter can carry only one modifier of each kind. These keys are built when
	 * the class loads, so the plugin instance must already exist then.
	 */
	private static NamespacedKey hpKey = new NamespacedKey(MineMain.getPlugin(), "BITER-HP");
	private static NamespacedKey dmgKey = new NamespacedKey(MineMain.getPlugin(), "BITER-DMG");
	private static NamespacedKey scaleKey = new NamespacedKey(MineMain.getPlugin(), "BITER-SCALE");
	
	/**
	 * Applies the bonuses only when type equals targetType exactly, so calling it for every tier
	 * in a row leaves one set. Zero values are skipped, and scale is applied only when the server
	 * version supports entity size.
	 */
	private static void wrapBiter(LivingEntity lent, String type, String targetType, int bonusHP, int bonusDNG, double scale) {
		if (type.equals(targetType)) {
			if (bonusHP != 0) {
				AttributeModifier am = new AttributeModifier(hpKey, bonusHP, Operation.ADD_NUMBER, EquipmentSlotGroup.ANY);
				lent.getAttribute(MineMain.version.getMaxHealthAttribute()).addModifier(am);
			}
			
			if (bonusDNG != 0) {
				AttributeModifier dm = new AttributeModifier(dmgKey, bonusDNG, Operation.ADD_NUMBER, EquipmentSlotGroup.ANY);
				lent.getAttribute(MineMain.version.getAttackAttribute()).addModifier(dm);
			}
			
			if (MineMain.version.canModifyEntitySize()) {
				if (scale != 0) {
					AttributeModifier ga = new AttributeModifier(scaleKey, scale, Operation.ADD_NUMBER, EquipmentSlotGroup.ANY);
					lent.getAttribute(MineMain.version.getScaleAttribute()).addModifier(ga);
				}
			}
		}
	}
}

package com.MT.xxxtrigger50xxx.Pollution;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.API.MTEvents.BiterNestSpawnEvent;
import com.MT.xxxtrigger50xxx.API.MTEvents.BiterSpawnEvent;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;

/**
 * One biter attack. Biters gather at a spawn point, move as a convoy to a target and tear blocks
 * down there. Attacks only live while the plugin runs (every attack is ended on disable), so
 * nothing here is saved. Blocks broken by biters are remembered: device blocks come back by
 * themselves once their chunk has been quiet for a while (vanilla blocks too with "Biters Regen
 * Vanilla Blocks"), and a Repair Pack restores any of them at once.
 */
public class BiterAttack {

	/**
	 * GATHERING: biters spawn at the gather point. MOVING: the convoy walks to the target.
	 * ATTACKING: biters break blocks at the target. FINISHED: ended and unregistered.
	 */
	public enum AttackStage {
		GATHERING, MOVING, ATTACKING, FINISHED;
	}

	/**
	 * Holds every attack that has not ended; endAttack takes an attack out.
	 */
	private static ArrayList<BiterAttack> allAttacks = new ArrayList<BiterAttack>();

	/** Seconds an attacked chunk has to stay quiet before its broken blocks regenerate. */
	private static int regenDelay = 60;
	/** Seconds the biters spend breaking blocks at the target. */
	private static int attackTime = 120;
	/** Blocks the convoy covers per second. */
	private static double convoySpeed = 4;

	/**
	 * A block broken by biters, kept as its block data string. Device blocks regenerate even when
	 * "Biters Regen Vanilla Blocks" is off; the device itself is never removed.
	 */
	private static class DamagedBlock {
		private String blockData;
		private boolean deviceBlock;

		private DamagedBlock(String blockData, boolean deviceBlock) {
			this.blockData = blockData;
			this.deviceBlock = deviceBlock;
		}
	}

	/**
	 * One record per block location. Only the first break is recorded, so the record holds what
	 * stood there before any biter came.
	 */
	private static HashMap<Location, DamagedBlock> damagedBlocks = new HashMap<Location, DamagedBlock>();
	/** Seconds since biters last broke a block, per attacked chunk ("world,x,z"). */
	private static HashMap<String, Integer> attackedChunks = new HashMap<String, Integer>();

	private UUID uuid = UUID.randomUUID();
	private AttackStage stage = AttackStage.GATHERING;
	/** The nest that pays for the biters, or null for a wave, whose biters are free. */
	private BiterNest source;
	private Location target;
	/** Where the biter group is now: the gather point, then the moving convoy, then the target. */
	public Location convoyLocation;
	private ArrayList<LivingEntity> biters = new ArrayList<LivingEntity>();
	private int maxBiters;
	private int gatherTimer;
	private int attackTimer = attackTime;

	/**
	 * Registers a new attack in its gathering stage. Biters gather at gatherLocation for
	 * gatherTime seconds or until maxBiters have spawned, then go for target.
	 */
	public BiterAttack(Location gatherLocation, Location target, BiterNest source, int maxBiters, int gatherTime) {
		// Cloned so that moving the convoy never changes the caller's Location.
		this.convoyLocation = gatherLocation.clone();
		this.target = target.clone();
		this.source = source;
		// At least one biter, so the gathering stage always has something to wait for.
		this.maxBiters = Math.max(1, maxBiters);
		this.gatherTimer = gatherTime;
		allAttacks.add(this);
	}

	/**
	 * A copy, because ticking or ending an attack removes it from the list.
	 */
	public static ArrayList<BiterAttack> getAllAttacks() {
		return new ArrayList<BiterAttack>(allAttacks);
	}

	/**
	 * False once "Max Concurrent Attacks" attacks are running.
	 */
	public static boolean canStartAttack() {
		// Attacks that are still gathering count toward the limit.
		return allAttacks.size() < MineMain.maxConcurrentBiterAttacks;
	}

	public UUID getUUID() {
		return uuid;
	}

	public AttackStage getCurrentStage() {
		return stage;
	}

	public BiterNest getSource() {
		return source;
	}

	/**
	 * Once a second.
	 */
	public void tickAttack() {
		if (stage.equals(AttackStage.FINISHED)) {
			return;
		}
		// Dead or removed biters are pruned first, so they neither count toward maxBiters nor keep
		// the attack going.
		pruneBiters();

		if (stage.equals(AttackStage.GATHERING)) {
			// A nest that is gone cannot send its attack.
			if (source != null && source.isRemoved()) {
				endAttack();
				return;
			}
			// Waves arrive quickly, five biters a second; a nest buys one biter a second while
			// its stored pollution lasts.
			int spawns = source == null ? 5 : 1;
			for (int i = 0; i < spawns && biters.size() < maxBiters; i++) {
				String type = rollBiterType(convoyLocation);
				// A nest that cannot pay stops this tick's spawns, but gatherTimer still runs
				// down.
				if (source != null && !source.payForBiter(type)) {
					break;
				}
				LivingEntity biter = spawnBiter(spreadLocation(convoyLocation, 2), type, BiterSpawnEvent.BiterSpawnReason.BITER_ATTACK);
				if (biter != null) {
					biters.add(biter);
				}
			}
			gatherTimer--;
			if (gatherTimer <= 0 || biters.size() >= maxBiters) {
				// An attack that gathered no biters ends without ever moving.
				if (biters.isEmpty()) {
					endAttack();
				} else {
					stage = AttackStage.MOVING;
				}
			}
			return;
		}

		if (biters.isEmpty()) {
			// Every biter was killed, so the attack is beaten.
			endAttack();
			return;
		}

		if (stage.equals(AttackStage.MOVING)) {
			Location flatTarget = target.clone();
			// The target is set to the convoy's height, so the distance is horizontal and the
			// height follows the ground.
			flatTarget.setY(convoyLocation.getY());
			double distance = convoyLocation.distance(flatTarget);
			// Within one step of the target, the convoy snaps onto it and starts attacking.
			if (distance <= convoySpeed) {
				convoyLocation = target.clone();
				stage = AttackStage.ATTACKING;
			} else {
				// A step of convoySpeed along the line to the target. Example: at distance 20 the
				// offset is scaled by 4 / 20 = 0.2.
				Location step = flatTarget.clone().subtract(convoyLocation).multiply(convoySpeed / distance);
				convoyLocation = surface(convoyLocation.clone().add(step));
			}
			for (LivingEntity biter : biters) {
				// Biters are teleported with the convoy rather than walking there.
				biter.teleport(spreadLocation(convoyLocation, 3));
			}
			return;
		}

		// ATTACKING
		for (LivingEntity biter : biters) {
			// Biters that stray more than 8 blocks from the target are pulled back to it.
			if (biter.getLocation().distance(target) > 8) {
				biter.teleport(spreadLocation(target, 3));
			}
			if (TUMaths.rollRange(0, 1) == 0) {
				damageNear(biter.getLocation());
			}
		}
		attackTimer--;
		if (attackTimer <= 0) {
			// The biters held the target: with "Biter Victory Nests" they settle there.
			if (MineMain.victoryNests) {
				// The victory nest goes on the highest block of the target's column.
				Location spot = target.getWorld().getHighestBlockAt(target).getLocation();
				SuperChunk.getSuperChunk(spot).spawnNest(spot, BiterNestSpawnEvent.NestSpawnReason.ATTACK_VICTORY);
			}
			endAttack();
		}
	}

	/**
	 * Removes the attack's remaining biters and unregisters it.
	 */
	public void endAttack() {
		// Set first, so any later tick on this object returns at once.
		stage = AttackStage.FINISHED;
		for (LivingEntity biter : biters) {
			if (biter.isValid()) {
				biter.remove();
			}
		}
		biters.clear();
		allAttacks.remove(this);
	}

	private void pruneBiters() {
		// isValid is also false for removed biters and biters in unloaded chunks.
		biters.removeIf(biter -> !biter.isValid() || biter.isDead());
	}

	/**
	 * Breaks one block next to a biter: a device block within 2 blocks if there is one, otherwise
	 * a solid block at or above the biter's feet (so biters chew through walls, not the floor).
	 * Bedrock and nest cores are never broken.
	 */
	private static void damageNear(Location biterLocation) {
		Block feet = biterLocation.getBlock();
		Block chosen = null;
		for (Block block : TUMaths.getNearbyBlocks(feet, 2)) {
			Device device = Device.getDevice(block);
			// Device blocks are preferred, but Biter Nest blocks are never broken.
			if (device != null && !device.getName().equals("Biter Nest") && !block.getType().isAir()) {
				chosen = block;
				break;
			}
		}
		if (chosen == null) {
			ArrayList<Block> walls = new ArrayList<Block>();
			for (Block block : TUMaths.getNearbyBlocks(feet, 1)) {
				// Only blocks at or above the feet, so the floor is never dug out. Device blocks
				// are left to the first search.
				if (block.getY() >= feet.getY() && block.getType().isSolid() && !block.getType().equals(Material.BEDROCK)
						&& Device.getDevice(block) == null) {
					walls.add(block);
				}
			}
			if (walls.isEmpty()) {
				return;
			}
			chosen = walls.get(TUMaths.rollRange(0, walls.size() - 1));
		}
		Location loc = chosen.getLocation();
		if (!damagedBlocks.containsKey(loc)) {
			damagedBlocks.put(loc, new DamagedBlock(chosen.getBlockData().getAsString(), Device.getDevice(chosen) != null));
		}
		chosen.setType(Material.AIR);
		// Each break resets the chunk's quiet time to 0.
		attackedChunks.put(chunkKey(loc), 0);
		if (TUMaths.isPlayerNearby(loc, MineMain.nearDistance)) {
			loc.getWorld().playSound(loc, Sound.ENTITY_SPIDER_DEATH, 0.5f, 1.5f);
		}
	}

	/**
	 * Once a second. A chunk that biters have left alone for regenDelay seconds gets its broken
	 * device blocks back, and its vanilla blocks too with "Biters Regen Vanilla Blocks". Blocks
	 * that are not regenerated stay on record for the Repair Pack.
	 */
	public static void tickAttackChunks() {
		for (String key : new ArrayList<String>(attackedChunks.keySet())) {
			// One count per call. With regenDelay 60, restoring happens on the 60th quiet second.
			int quiet = attackedChunks.get(key) + 1;
			if (quiet < regenDelay) {
				attackedChunks.put(key, quiet);
				continue;
			}
			// The chunk stops being tracked here. Records that are not restored stay in
			// damagedBlocks.
			attackedChunks.remove(key);
			for (Location loc : new ArrayList<Location>(damagedBlocks.keySet())) {
				DamagedBlock damaged = damagedBlocks.get(loc);
				if (chunkKey(loc).equals(key) && (damaged.deviceBlock || MineMain.regenAllVanillaFromBiters)) {
					restore(loc.getBlock());
				}
			}
		}
	}

	/**
	 * Restores the block if biters broke it. Returns true when it was put back; a record whose
	 * spot has been built over since is dropped and counts as not healed.
	 */
	public static boolean healBlock(Block block) {
		return restore(block);
	}

	private static boolean restore(Block block) {
		Location loc = block.getLocation();
		// The record is removed before the air check, so a spot that has been built over loses its
		// record.
		DamagedBlock damaged = damagedBlocks.remove(loc);
		if (damaged == null) {
			return false;
		}
		if (!block.getType().isAir()) {
			return false;
		}
		block.setBlockData(Bukkit.createBlockData(damaged.blockData));
		return true;
	}

	private static String chunkKey(Location loc) {
		// The shift by 4 rounds down for negative values too. Example: x = -1 gives chunk -1 and x
		// = 17 gives chunk 1.
		return loc.getWorld().getName() + "," + (loc.getBlockX() >> 4) + "," + (loc.getBlockZ() >> 4);
	}

	/**
	 * Fires BiterSpawnEvent and spawns the biter unless it is cancelled or the world has biters
	 * disabled. Returns null when nothing spawned.
	 */
	static LivingEntity spawnBiter(Location loc, String biterType, BiterSpawnEvent.BiterSpawnReason reason) {
		// Checked before the event, so disabled worlds fire no BiterSpawnEvent.
		if (MineMain.disabledBiterWorlds.contains(loc.getWorld().getName())) {
			return null;
		}
		BiterSpawnEvent event = new BiterSpawnEvent(loc, biterType, reason);
		Bukkit.getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			return null;
		}
		return PollutionListener.spawnBiter(loc, biterType);
	}

	/**
	 * Evolution of the super chunk, scaled by "Evolution Amount Percentage" (1000 = as is) and
	 * capped at 100.
	 */
	static int getEvolution(Location loc) {
		// The product is taken as a long so that large settings cannot overflow. Example: 40
		// percent at 1500 gives 60.
		int evolution = (int) ((long) SuperChunk.getSuperChunk(loc).getEvolutionPercent() * MineMain.evoAmount / 1000);
		return Math.max(0, Math.min(100, evolution));
	}

	/**
	 * Bigger biters become likely as evolution rises: medium from 20, big from 50 and behemoth
	 * from 90 percent. About one in three is a spitter.
	 */
	static String rollBiterType(Location loc) {
		int evolution = getEvolution(loc);
		int roll = TUMaths.rollRange(0, 99);
		String size = "Small";
		// Example at evolution 60: rolls below 10 give Big, rolls from 10 to 39 give Medium, and
		// the rest give Small. Behemoths need more than 90.
		if (roll < evolution - 90) {
			size = "Behemoth";
		} else if (roll < evolution - 50) {
			size = "Big";
		} else if (roll < evolution - 20) {
			size = "Medium";
		}
		return size + (TUMaths.rollRange(0, 2) == 0 ? " Spitter" : " Biter");
	}

	/**
	 * Pollution a nest spends on one biter, times "Biter Price Multiplier".
	 */
	static int getBiterPrice(String biterType) {
		int price = 4;
		if (biterType.startsWith("Medium")) {
			price = 20;
		} else if (biterType.startsWith("Big")) {
			price = 80;
		} else if (biterType.startsWith("Behemoth")) {
			price = 400;
		}
		// Never below 1. Example: a Big biter with multiplier 2 costs 160.
		return (int) Math.max(1, price * MineMain.biterPriceMP);
	}

	/**
	 * The standing spot on the ground at the location's column.
	 */
	static Location surface(Location loc) {
		// The 0.5 offsets centre the spot on the block, and the 1 stands it on top of the highest
		// block.
		return loc.getWorld().getHighestBlockAt(loc).getLocation().add(0.5, 1, 0.5);
	}

	private static Location spreadLocation(Location center, int spread) {
		// Moves up to spread blocks each way in x and z; the height comes from the ground there.
		return surface(center.clone().add(TUMaths.rollRange(-spread, spread), 0, TUMaths.rollRange(-spread, spread)));
	}
}

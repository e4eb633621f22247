package com.MT.xxxtrigger50xxx.Pollution;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.API.MTEvents.BiterNestSpawnEvent;
import com.MT.xxxtrigger50xxx.API.MTEvents.BiterSpawnEvent;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * A biter nest: a crimson dome around a core block. It is a device so that it is saved, found by
 * name ("Biter Nest") and ticked once a second, but it needs no power, joins no grid, has no
 * screen and no item. Each second it debuffs survival players close by, absorbs pollution from
 * its super chunk, keeps up to "Nest Defender Biters" defenders while a player is around, and
 * spends the absorbed pollution on attacks against the nearest polluting device or, failing a
 * target, on a new nest in a neighbouring super chunk. When its core block is gone (broken, or
 * cleared by /mt killnests) the nest removes itself and its dome.
 */
public class BiterNest extends Device {

	/**
	 * Kept fixed so nests saved before a change to this class can still be read back.
	 */
	private static final long serialVersionUID = -4718204719535581022L;

	/** How far (in blocks) a nest looks for polluting devices to attack. */
	private static int attackRange = 160;

	/** Nest blocks as location strings, since blocks cannot be saved. */
	private LinkedHashSet<String> nestBlocks = new LinkedHashSet<String>();
	/** Pollution absorbed and not yet spent on biters or expansion. */
	private int storedPollution = 0;
	/** The dome is built on the first compute of a new nest only. */
	private boolean buildNest;

	/**
	 * Transient, so it starts empty after a reload (see getSpawnedBiters). Only defenders spawned
	 * since then count against "Nest Defender Biters".
	 */
	private transient ArrayList<LivingEntity> spawnedBiters;
	/**
	 * Transient and counted up once per tick, so after a reload the ten and five second cycles
	 * start again from zero.
	 */
	private transient int nestTicks;

	/**
	 * buildNest: a new nest that still has to build its dome (both callers pass true).
	 */
	public BiterNest(Location loc, boolean buildNest) {
		super(loc);
		setMaterial("MAGMA_BLOCK");
		deviceName = "Biter Nest";
		setNeedsPower(false);
		setOpenable(false);
		// Anyone may break a nest.
		setPublic(true);
		this.buildNest = buildNest;
	}

	@Override
	public void postCreate(boolean isFirstTime) {
		// buildNest is cleared before the dome is built and is saved with the nest, so a later
		// postCreate never builds the dome a second time.
		if (isFirstTime && buildNest) {
			buildNest = false;
			PollutionListener.spawnNest(this, getLocation());
		}
	}

	@Override
	public boolean allowGridConnectionTick() {
		return false;
	}

	/**
	 * A nest is not an item, so breaking it drops nothing.
	 */
	@Override
	public ItemStack getDeviceStack() {
		return null;
	}

	@Override
	public void updateUI() {
	}

	@Override
	public void action() {
		tickNest();
	}

	@Override
	public void noGridTick() {
		tickNest();
	}

	public void addNestBlock(Block block) {
		nestBlocks.add(TUMaths.locationString(block));
	}

	/**
	 * A fresh list each call; the caller filters and sorts it in place.
	 */
	public ArrayList<Block> getNestBlocks() {
		ArrayList<Block> blocks = new ArrayList<Block>();
		for (String locString : nestBlocks) {
			Location loc = TUMaths.getStringLocation(locString);
			if (loc != null && loc.getWorld() != null) {
				blocks.add(loc.getBlock());
			}
		}
		return blocks;
	}

	/**
	 * A defender died; the nest will spawn a new one later.
	 */
	public void killSpawnedBiter(LivingEntity biter) {
		UUID id = biter.getUniqueId();
		// Matched by UUID, not by reference, so any handle to the same entity removes it.
		getSpawnedBiters().removeIf(b -> b.getUniqueId().equals(id));
	}

	private ArrayList<LivingEntity> getSpawnedBiters() {
		if (spawnedBiters == null) {
			spawnedBiters = new ArrayList<LivingEntity>();
		}
		return spawnedBiters;
	}

	/**
	 * Takes the price of one biter from the stored pollution; false if there is not enough.
	 */
	public boolean payForBiter(String biterType) {
		int price = BiterAttack.getBiterPrice(biterType);
		if (storedPollution < price) {
			return false;
		}
		storedPollution -= price;
		return true;
	}

	private void tickNest() {
		Location loc = getLocation();
		// The core is gone, so the nest is too.
		if (!loc.getBlock().getType().equals(materialType)) {
			removeDevice();
			return;
		}
		nestTicks++;
		// Dead or unloaded defenders are dropped first so they free their place under the defender
		// limit.
		getSpawnedBiters().removeIf(b -> !b.isValid() || b.isDead());

		// The debuff comes before the world check, so it also applies in worlds with biters
		// disabled.
		for (Player player : loc.getWorld().getPlayers()) {
			if (player.getGameMode().equals(GameMode.SURVIVAL) && player.getLocation().distance(loc) <= MineMain.nearDistance) {
				PollutionListener.applyNestDebuff(player);
			}
		}

		if (MineMain.disabledBiterWorlds.contains(loc.getWorld().getName())) {
			return;
		}
		absorbPollution(loc);
		// With one tick a second, this spawns a defender every 10 seconds and spends pollution
		// every 5 seconds.
		if (nestTicks % 10 == 0) {
			spawnDefender(loc);
		}
		if (nestTicks % 5 == 0) {
			spendPollution(loc);
		}
	}

	/**
	 * Takes a twentieth (at least 1) of the super chunk's pollution each second.
	 */
	private void absorbPollution(Location loc) {
		SuperChunk sc = SuperChunk.getSuperChunk(loc);
		int pollution = sc.getPollution();
		if (pollution <= 0) {
			return;
		}
		// Example: 1000 pollution gives 50. Below 20 the division gives 0, so the minimum of 1 is
		// what drains a small pool to zero.
		int absorbed = Math.max(1, pollution / 20);
		sc.setPollution(pollution - absorbed);
		storedPollution += absorbed;
	}

	/**
	 * One defender every ten seconds up to "Nest Defender Biters", only while a player is within
	 * the distant distance. Defenders carry BITER-NEST so their death reaches this nest.
	 */
	private void spawnDefender(Location loc) {
		if (getSpawnedBiters().size() >= MineMain.defenderBiters) {
			return;
		}
		if (!TUMaths.isPlayerNearby(loc, MineMain.distantDistance)) {
			return;
		}
		// The +0.5 puts the spot in the middle of a block. If that block is solid, the biter
		// appears on top of the core instead.
		Location spot = loc.clone().add(TUMaths.rollRange(-2, 2) + 0.5, 0, TUMaths.rollRange(-2, 2) + 0.5);
		if (spot.getBlock().getType().isSolid()) {
			spot = loc.clone().add(0.5, 1, 0.5);
		}
		LivingEntity biter = BiterAttack.spawnBiter(spot, BiterAttack.rollBiterType(loc), BiterSpawnEvent.BiterSpawnReason.NEST_DEFENSE);
		if (biter != null) {
			// The metadata value is this nest object itself, so a defender's death can be traced
			// back to it.
			biter.setMetadata("BITER-NEST", new FixedMetadataValue(MineMain.getPlugin(), this));
			getSpawnedBiters().add(biter);
		}
	}

	/**
	 * A nest runs one attack at a time; while it gathers, the attack draws on the stored
	 * pollution itself. Otherwise the nest starts an attack when "Use Biter Attacks" is on, a
	 * target is in range and it can afford a biter, or expands once it holds "Nest Expansion
	 * Price" pollution.
	 */
	private void spendPollution(Location loc) {
		// Identity comparison. Only an attack started by this very nest object blocks a new one.
		for (BiterAttack attack : BiterAttack.getAllAttacks()) {
			if (attack.getSource() == this) {
				return;
			}
		}
		// The Small Biter price is the least that lets an attack buy anything.
		if (MineMain.useBiterAttacks && BiterAttack.canStartAttack() && storedPollution >= BiterAttack.getBiterPrice("Small Biter")) {
			Location target = findTarget(loc);
			if (target != null) {
				new BiterAttack(loc.clone().add(0.5, 1, 0.5), target, this, MineMain.attackBitersMax, MineMain.attackGatherTime);
				return;
			}
		}
		// Example: a price of 500 with a multiplier of 1.5 gives 750. The cast drops any fraction.
		int expansionPrice = (int) (MineMain.nestExpansionPrice * MineMain.biterPriceMP);
		// The price is only taken when the new nest was placed. A failed try keeps the pollution
		// and tries again five seconds later.
		if (storedPollution >= expansionPrice && expand(loc)) {
			storedPollution -= expansionPrice;
		}
	}

	/**
	 * The nearest polluting device within attackRange in this world; with "Attack Only Online"
	 * only devices whose placer is online count.
	 */
	private Location findTarget(Location loc) {
		Location best = null;
		// Starting at attackRange limits the search to 160 blocks. A source at exactly the best
		// distance replaces the earlier one.
		double bestDistance = attackRange;
		String worldName = loc.getWorld().getName();
		for (SuperChunk sc : SuperChunk.getAllSuperChunks()) {
			if (!worldName.equals(sc.world) || !sc.hasPollutionSource()) {
				continue;
			}
			// Iterates over a copy, so the source list may change while this runs.
			for (Location source : new ArrayList<Location>(sc.getPollutionSources())) {
				// Bukkit's distance throws for locations in different worlds, so those are skipped
				// first.
				if (source.getWorld() == null || !source.getWorld().equals(loc.getWorld())) {
					continue;
				}
				double distance = source.distance(loc);
				if (distance > bestDistance) {
					continue;
				}
				Device device = Device.getDevice(source);
				if (device == null || device.isRemoved()) {
					continue;
				}
				if (MineMain.attackOnlyOnline) {
					UUID placer = device.getPlacerUUID();
					if (placer == null || Bukkit.getPlayer(placer) == null) {
						continue;
					}
				}
				best = source;
				bestDistance = distance;
			}
		}
		return best;
	}

	/**
	 * Tries a random neighbouring super chunk that has no polluting device in it.
	 */
	private boolean expand(Location loc) {
		int dx = 0;
		int dz = 0;
		// Rerolls until at least one axis moves, so the nest never picks its own super chunk. Any
		// of the eight neighbours can come up.
		while (dx == 0 && dz == 0) {
			dx = TUMaths.rollRange(-1, 1);
			dz = TUMaths.rollRange(-1, 1);
		}
		// Example: dx 1 and dz -1 look 48 blocks east and 48 blocks north.
		SuperChunk nsc = SuperChunk.getSuperChunk(loc.clone().add(dx * 48, 0, dz * 48));
		if (nsc.hasPollutionSource()) {
			return false;
		}
		Location spot = nsc.getPossibleNestLocation(false);
		if (spot == null) {
			return false;
		}
		// spawnNest raises the spot by one again.
		spot.subtract(0, 1, 0);
		return nsc.spawnNest(spot, BiterNestSpawnEvent.NestSpawnReason.NEST_EXPANSION);
	}

	/**
	 * Tears the dome down, removes the defenders, ends its attack if that is still gathering and
	 * leaves its super chunk's nest list.
	 */
	@Override
	public void onDeviceRemove() {
		Location loc = getLocation();
		// The dome is removed first. The defenders and the attack are then handled from this
		// object's own state.
		PollutionListener.removeNest(this, loc);
		for (LivingEntity biter : getSpawnedBiters()) {
			if (biter.isValid()) {
				biter.remove();
			}
		}
		getSpawnedBiters().clear();
		for (BiterAttack attack : BiterAttack.getAllAttacks()) {
			// Only gathering attacks end here. An attack already under way keeps its biters.
			if (attack.getSource() == this && attack.getCurrentStage().equals(BiterAttack.AttackStage.GATHERING)) {
				attack.endAttack();
			}
		}
		SuperChunk.getSuperChunk(loc).removeNestLocation(loc);
	}
}

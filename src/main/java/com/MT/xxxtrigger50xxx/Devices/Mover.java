/*
 * Moves items between blocks through droppers registered as movers: each Mover is keyed by its
 * block location, checked against the world, and driven by a once-per-second task from compute
 * that rebuilds neighbour IO types, takes the next output direction from a rotating queue and
 * calls move2. move2 applies owner, distance, mod and filter rules, then transfers a bounded
 * number of single items from a MoverInput to a MoverOutput, with overdrive adding extra moves
 * between runs. Filters are saved as stack strings and expanded into a cached list;
 * openMoverScreen edits filters and mods, and an ItemDisplay shows a skin on top.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.Events.TUEvents;
import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.SkullCreator;
import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.MoverIOCenter.DeviceIOType;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.LocaleUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.PlayerData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.Display;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;

public class Mover extends Saveable {

	private static final long serialVersionUID = 1048950112437837861L;
	/**
	 * World-and-coordinates string from TUMaths.locationString; getLocation parses it lazily into
	 * cacheLocation, and onCreate reads the world name from it to decide whether to load now or
	 * wait.
	 */
	private String location;
	/**
	 * Flipped after each single item moved and passed to MoverOutput.addStack, so consecutive
	 * items alternate between the two values; it is not transient, so it is kept with the mover's
	 * data.
	 */
	public boolean beltToggle = false;
	private transient Location cacheLocation;
	// cached locations
	private transient Location cachedInputLocation = null;
	/**
	 * Lazily computed neighbour locations; each getter fills its field once, and clearCache must
	 * null them after the facing, faceMod or the LONG_GRABBER and LONG_INSERTER mods change, or
	 * stale targets keep being used.
	 */
	private transient Location cachedOutputLocation = null;
	private transient Location cachedOutputLocationLeft = null;
	private transient Location cachedOutputLocationRight = null;
	private transient BlockFace cachedFacing = null;
	// filters
	public transient ArrayList<ItemStack> cachedFilters;
	/**
	 * Set by buildFilterCache when the *Damaged* group filter is stored; move2 then filters inputs
	 * by damage state, and isFilterItem returns the damage state of matching stacks.
	 */
	public boolean filterDamaged = false;
	/**
	 * Raw stored value; getEffectiveDrive caps it at 3 for scheduling and colour, and setOverDrive
	 * resets the cached arrow colour.
	 */
	private int overDrive = 0;// movers can be sped up by over driving them
	/**
	 * Registry of live movers keyed by block Location; addMover keeps only the first mover for a
	 * location, and removeMover takes out only the entry that still maps to this instance.
	 */
	private static HashMap<Location, Mover> allMovers = new HashMap<Location, Mover>();
	/**
	 * IO types found by buildMoverInfo: inType behind the dropper, outType in front, outType2 to
	 * the left and outType3 to the right; the side types stay null without the SPLITTER mod, which
	 * makes those directions invalid.
	 */
	public DeviceIOType inType, outType, outType2, outType3;
	/**
	 * Placer's UUID as text; null means no owner, which skips the offline-owner check in move2 and
	 * leaves isAuthorized to operators only.
	 */
	private String placerUUID = null;
	public boolean forcedCarpet = false;
	public int version = 1;
	/**
	 * Distance to the nearest player, written from outside this class (set to 1000 when a saved
	 * mover loads); it gates block validation, info rebuilding, air moves, sounds and the display.
	 */
	public transient double closestPlayerDistance;
	/**
	 * May be null after loading; hasMod and compute replace a null list with an empty one before
	 * use.
	 */
	private ArrayList<MoverMod> mods = new ArrayList<MoverMod>();
	/**
	 * Parsed form of placerUUID, cached by getPlacer.
	 */
	private transient UUID uuid;
	/**
	 * Round-robin queue of output directions still to serve; the head is the next target, compute
	 * removes it after any non-INVALID move and refills it from getValidOutDirections once empty.
	 */
	private ArrayList<OutDirection> outs = new ArrayList<OutDirection>();
	/**
	 * Output location per direction, filled by buildMoverInfo and read by getOutputLocation; LEFT
	 * and RIGHT are present only with SPLITTER.
	 */
	private transient HashMap<OutDirection, Location> outDirections = new HashMap<OutDirection, Location>();
	/**
	 * Cached offline operator status of the placer, null until move2 first checks it.
	 */
	private transient Boolean placerOp = null;

	/**
	 * Modifier flags stored in mods; the MODS menu view lists them in declaration order, so scroll
	 * index i maps to values()[i], and getModStack supplies each icon.
	 */
	public enum MoverMod {
		OVER_FLOW, GROUND_MOVER, SPLITTER, FORWARD_FILTER, LONG_INSERTER, LONG_GRABBER, SIDE_OVERRIDE, STACK_OVERRIDE,
		ALTERNATE_OUTPUT, BARREL_TREATMENT;
	}

	/**
	 * Output sides; getNextDeviceIOOut maps FRONT to outType, LEFT to outType2 and RIGHT to
	 * outType3, and getValidOutDirections tries them in this order.
	 */
	public enum OutDirection {
		FRONT, LEFT, RIGHT;
	}

	public boolean hasMod(MoverMod mod) {
		if (mods == null) {
			mods = new ArrayList<Mover.MoverMod>();
		}
		return mods.contains(mod);
	}

	/**
	 * Grants access to operators, to the placer, and to players the placer's PlayerData marks as
	 * shared; an unowned mover, or a placer without PlayerData, allows operators only.
	 */
	public boolean isAuthorized(Player player) {
		if (player.isOp()) {
			return true;
		}
		// check if player is owner
		if (getPlacerUUID()!=null) {
			if (getPlacerUUID().equals(player.getUniqueId().toString())) {
				return true;
			} else {
				PlayerData pd = PlayerData.getPlayerData(getPlacerUUID());
				if (pd != null) {
					return pd.isShared(player.getUniqueId());
				}
			}

		}

		return false;
	}

	/**
	 * Parses placerUUID once and caches it; UUID.fromString throws on null or malformed text, so
	 * move2 checks getPlacerUUID for null before calling this.
	 */
	public UUID getPlacer() {
		if (uuid != null) {
			return uuid;
		}
		return uuid = UUID.fromString(getPlacerUUID());
	}

	public String getPlacerUUID() {
		return placerUUID;
	}

	public void setPlacerUUID(String placerUUID) {
		this.placerUUID = placerUUID;
	}

	/**
	 * Saves under the Server Data group with the location string, slashes replaced by ==, as key;
	 * registers in allMovers (a second mover at an occupied location removes itself), turns saving
	 * off and adds itself to MoverDataBase.
	 */
	public Mover(Location loc) {
		super("Server Data", TUMaths.locationString(loc).replace("/", "=="));
		location = TUMaths.locationString(loc);
		addMover(this);
		setSave(false);
		MoverDataBase.db.addData(this);
	}

	/**
	 * Fixed cycle used by getOffsetBlockFace; the order matters because offsets count forward
	 * through this list and wrap after DOWN.
	 */
	private static ArrayList<BlockFace> cardinalDirections = new ArrayList<>();

	static {
		cardinalDirections.add(BlockFace.NORTH); // 1
		cardinalDirections.add(BlockFace.EAST); // 2
		cardinalDirections.add(BlockFace.SOUTH); // 3
		cardinalDirections.add(BlockFace.WEST); // 4
		cardinalDirections.add(BlockFace.UP); // 5
		cardinalDirections.add(BlockFace.DOWN); // 6
	}

	/**
	 * Count of movers that addMover rejected because another mover already held their location.
	 */
	public static int duplicateMovers = 0;
	/**
	 * Movers loaded while their world was not loaded, keyed by world name; onCreate adds to it
	 * when Bukkit.getWorld finds no world of that name, and loadMover is the method that starts
	 * each one.
	 */
	public static HashMap<String, HashSet<Mover>> pendingMovers = new HashMap<>();

	/**
	 * Starts the per-mover repeating task after a forced block check; each call starts another
	 * timer, so it should run once per mover. The task first runs 3 ticks later and then every 20
	 * ticks, and cancels itself once the mover is removed or fails validation.
	 */
	public void compute() {
		if (validCheck(true)) {
			if (mods == null) {
				mods = new ArrayList<Mover.MoverMod>();
			}
			buildMoverInfo();
			new BukkitRunnable() {

				@Override
				public void run() {
					// Unforced check: far movers skip the block test here, and a failure removes
					// the mover before the task cancels.
					if (!validCheck(false)|| isRemoved()) {
						cancel();
						return;
					}
					handleDisplay();
					// Neighbour IO types are refreshed only while a player is within nearDistance;
					// more distant movers keep the types from the last rebuild.
					if (closestPlayerDistance <= MineMain.nearDistance) {
						buildMoverInfo();
					}
					// An empty queue is refilled; if it is still empty no direction is valid and
					// this run does nothing.
					if (outs.size() == 0) {
						cycleOuts();
					}
					if (outs.size() == 0) {
						return;
					}

					OutDirection nextOut = outs.get(0);

					// Any result other than INVALID advances to the next direction, so
					// NOTHING_MOVED also rotates; INVALID keeps the head if still valid and only
					// drops directions that stopped qualifying. Example with SPLITTER and three
					// valid sides: [FRONT, LEFT, RIGHT] after a FRONT move becomes [LEFT, RIGHT],
					// then [RIGHT], then refills.
					MoveResult result = move2(inType, getNextDeviceIOOut(nextOut), nextOut);
					if (!result.equals(MoveResult.INVALID)) {
						cycleOuts();
					} else {
						validateOuts();
					}

					if (outs.size() == 0) {
						return;
					}

					// Overdrive adds drive extra moves spread inside the second: the delay is
					// 20/(drive+1) ticks with integer division, so drive 3 moves at 5, 10 and 15
					// ticks, drive 2 at 6 and 12, and drive 1 at 10.
					int drive = getEffectiveDrive();
					if (drive > 0) {
						for (int i = 0; i < drive; i++) {
							long delay = 20 / (drive + 1);
							Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
								@Override
								public void run() {
									// Each delayed move re-checks removal, validity and the queue,
									// because the mover can be removed or its queue emptied
									// between scheduling and running.
									if (isRemoved() || !validCheck(false)) {
										return;
									}
									if (outs.isEmpty()) {
										return;
									}
									OutDirection nextOut = outs.get(0);
									if (validCheck(false)) {
										MoveResult result = move2(inType, getNextDeviceIOOut(nextOut), nextOut);
										if (!result.equals(MoveResult.INVALID)) {
											cycleOuts();
										} else {
											validateOuts();
										}
									}
								}
							}, (delay * (i + 1)));
						}
					}

				}
			}.runTaskTimer(MineMain.getPlugin(), 3, 20);
		}
	}

	/**
	 * RIGHT, and any value other than LEFT or FRONT, falls through to outType3.
	 */
	private DeviceIOType getNextDeviceIOOut(OutDirection out) {
		if (out.equals(OutDirection.LEFT)) {
			return outType2;
		} else if (out.equals(OutDirection.FRONT)) {
			return outType;
		}
		return outType3;
	}

	/**
	 * A direction qualifies when its IO type is non-null, and an AIR type qualifies only with
	 * GROUND_MOVER; without SPLITTER only FRONT can qualify, since the side types are null.
	 */
	private ArrayList<OutDirection> getValidOutDirections() {
		ArrayList<OutDirection> outs = new ArrayList<Mover.OutDirection>();
		for (OutDirection out : OutDirection.values()) {
			DeviceIOType ioType = getNextDeviceIOOut(out);
			if (ioType != null) {
				if (ioType.equals(DeviceIOType.AIR)) {
					if (hasMod(MoverMod.GROUND_MOVER)) {
						outs.add(out);
					}
				} else {
					outs.add(out);
				}
			}
		}
		return outs;
	}

	/**
	 * Drops the head after a move, then refills with every valid direction once the queue runs
	 * dry.
	 */
	private void cycleOuts() {
		if (outs.size() > 0) {
			outs.remove(0);
		}
		if (outs.size() == 0) {
			outs = getValidOutDirections();
		}
	}

	/**
	 * Removes directions that no longer qualify while keeping the order of the rest; it iterates a
	 * copy because outs is modified in the loop.
	 */
	private void validateOuts() {
		ArrayList<OutDirection> validOuts = getValidOutDirections();
		for (OutDirection out : new ArrayList<OutDirection>(outs)) {
			if (!validOuts.contains(out)) {
				outs.remove(out);
			}
		}
	}

	/**
	 * Recomputes the IO types from the current neighbour blocks through
	 * MoverIOCenter.determineIOType; side types are reset to null first so that removing SPLITTER
	 * disables those outputs.
	 */
	public void buildMoverInfo() {
		inType = MoverIOCenter.determineIOType(getInputLocation());
		outDirections.clear();
		outType = MoverIOCenter.determineIOType(getOutputLocationFront());
		outDirections.put(OutDirection.FRONT, getOutputLocationFront());
		outType2 = null;
		outType3 = null;
		if (hasMod(MoverMod.SPLITTER)) {
			outType2 = MoverIOCenter.determineIOType(getOutputLocationLeft());
			outDirections.put(OutDirection.LEFT, getOutputLocationLeft());
			outType3 = MoverIOCenter.determineIOType(getOutputLocationRight());
			outDirections.put(OutDirection.RIGHT, getOutputLocationRight());
		}
	}

	/**
	 * Removes the mover as a side effect when the check fails, so a false return means the mover
	 * is already unregistered and deleted.
	 */
	public boolean validCheck(boolean force) {
		if (!isValidMover(force)) {
			removeMover();
			return false;
		}
		return true;
	}

	/**
	 * A missing location or an unresolved world is invalid; otherwise the block must still be a
	 * dropper, but that test is skipped for movers beyond farDistance unless force is set, so far
	 * movers count as valid.
	 */
	public boolean isValidMover(boolean force) {
		Location loc = getLocation();
		if (loc == null || (loc != null && getWorld() == null)) {
			return false;
		}

		if (closestPlayerDistance <= MineMain.farDistance || force) {
			// is it still a dropper?
			Material mat = loc.getBlock().getType();
			return mat.equals(Material.DROPPER);
		}
		return true;
	}

	/**
	 * INVALID keeps the current direction at the head of outs and prunes the queue, while
	 * MOVED_ITEM and NOTHING_MOVED advance to the next direction.
	 */
	public enum MoveResult {
		MOVED_ITEM, INVALID, NOTHING_MOVED;
	}

	public enum MotorType {
		BOTH, LEFT, RIGHT, ALTERNATE;
	}

	/**
	 * Moves up to a per-call budget of single items from the input to one output. Checks run in
	 * order: missing types, offline owner, missing ends, disallowed AIR, air beyond
	 * distantDistance and empty input; the offered stacks are then narrowed by CHAIN device
	 * inputs, damage filtering and forward-filter routing before the overflow check.
	 */
	public MoveResult move2(DeviceIOType inType, DeviceIOType outType, OutDirection outDirection) {
		if (inType == null || outType == null) {
			return MoveResult.INVALID;
		}
		// movers whose placer is offline (and not op) stop moving items
		if (MineMain.devicesDisableOffline) {
			// The owner-online check runs on every move. The offline op status is refreshed on
			// seconds that are a multiple of 600 (1 * 60 * 10). The check needs a placer, and an
			// offline op still moves.
			{
				if (getPlacerUUID()!=null) {
					UUID uuid = getPlacer();
					Player online = Bukkit.getPlayer(uuid);
					if (online == null) {
						if (placerOp == null || TUMaths.isMultipleOf(TUEvents.serverTimeSeconds, 1 * 60 * 10)) {
							OfflinePlayer off = Bukkit.getOfflinePlayer(uuid);
							placerOp = off.isOp();
						}
						if (!placerOp) {
							return MoveResult.INVALID;
						}
					}
				}
				
			}
		}
		boolean grabberOverride = hasMod(MoverMod.SIDE_OVERRIDE);
		boolean groundMover = hasMod(MoverMod.GROUND_MOVER);
		boolean forwardFilter = hasMod(MoverMod.FORWARD_FILTER);
		boolean splitter = hasMod(MoverMod.SPLITTER);
		boolean overflow = hasMod(MoverMod.OVER_FLOW);
		Location loc = getLocation();
		// SIDE_OVERRIDE is passed to both ends as grabberOverride; its effect lives inside
		// MoverInput and MoverOutput.
		MoverInput in = new MoverInput(this, inType, grabberOverride);
		MoverOutput out = new MoverOutput(this, outType, grabberOverride, outDirection);
		// no input / no output? ignore this
		if (in.getType() == null || out.getType() == null) {
			// NOTHING_MOVED here, unlike the AIR case below, so the queue still rotates to the
			// next direction.
			return MoveResult.NOTHING_MOVED;
		}
		// grounded movers can output and input from air
		if ((in.getType() == DeviceIOType.AIR && !groundMover) || (out.getType() == DeviceIOType.AIR && !groundMover)) {
			return MoveResult.INVALID;
		}
		boolean airIntake = inType == DeviceIOType.AIR;

		// Moves that pick up or drop items in air stop once the nearest player is farther than
		// distantDistance.
		if ((airIntake || outType == DeviceIOType.AIR) && closestPlayerDistance > MineMain.distantDistance) {
			return MoveResult.INVALID;
		}
		// Later steps remove entries from this list to decide which stacks may be offered; an
		// empty list ends the call with NOTHING_MOVED.
		ArrayList<ItemStack> ins = in.getStacks();
		if (ins.isEmpty()) {
			return MoveResult.NOTHING_MOVED;
		}
		// A CHAIN target that restricts its inputs keeps only stacks it accepts via
		// isSpecificInput; the device is looked up at the output location stored for this
		// direction.
		if (outType == DeviceIOType.CHAIN) {
			Device device = Device.getDevice(getOutputLocation(outDirection));
			if (device != null && device.useSpecificInputs && device.hasSpecificInputs()) {
				Iterator<ItemStack> it = ins.iterator();
				while (it.hasNext()) {
					ItemStack stack = it.next();
					if (!device.isSpecificInput(stack)) {
						it.remove();
					}
				}
			}
		}

		// filter stacks?
		if (filterDamaged) {
			// With the *Damaged* group active, a whitelist keeps only damaged stacks and a
			// blacklist keeps only undamaged ones.
			Iterator<ItemStack> it = ins.iterator();
			while (it.hasNext()) {
				ItemStack stack = it.next();
				boolean isDamaged = TUItems.isDamaged(stack);
				if ((!isDamaged && !isBlackList()) || (isDamaged && isBlackList())) {
					it.remove();
				}
			}
		}
		// With FORWARD_FILTER and SPLITTER the filters route rather than restrict: the front keeps
		// stacks isFilterItem accepts and the sides keep the rest. On a blacklist isFilterItem
		// inverts, so matches go to the sides.
		if (forwardFilter && splitter) {
			Iterator<ItemStack> it = ins.iterator();
			while (it.hasNext()) {
				ItemStack stack = it.next();
				boolean isFront = outDirection == OutDirection.FRONT;
				boolean matchesFilter = isFilterItem(stack);
				if ((isFront && !matchesFilter) || (!isFront && matchesFilter)) {
					it.remove();
				}
			}
		}
		
		// complex mod checks
		if (overflow && in.getType()!=DeviceIOType.AIR) {
			// OVER_FLOW lets items leave only when every input slot from MoverIOCenter.getInSlots
			// holds a valid item; one empty slot returns INVALID, which keeps this direction at
			// the head. Air inputs skip the test.
			boolean filled = true;
			for (int slot : MoverIOCenter.getInSlots(in)) {
				ItemStack slotItem = in.getInventory().getItem(slot);
				if (!TUItems.isValid(slotItem)) {
					filled = false;
					break;
				}
			}
			if (!filled) {
				return MoveResult.INVALID;
			}
		}

		boolean movedSomething = false;
		// Budget of single items per call: 2 plus 2 per gear, so 8 gears give 18. A LIFT input
		// while facing up or down resets it to 2, and a BELT at either end sets it to 4,
		// overriding gears.
		int moveCount = 2;// base movement

		// add mover gears
		moveCount += (getGears() * 2);

		// lifts are slower
		if (in.getType() == DeviceIOType.LIFT && (getFacing() == BlockFace.UP || getFacing() == BlockFace.DOWN)) {
			moveCount = 2;
		}
		if (in.getType() == DeviceIOType.BELT || out.getType() == DeviceIOType.BELT) {
			moveCount = 4;
		}

		// Items go one at a time while the output has room; a full output ends the current stack
		// and the loop tries the next stack until the budget runs out.
		for (ItemStack stack : ins) {
			if (moveCount <= 0) {
				break;
			}
			int amount = stack.getAmount();
			if (amount <= 0) {
				continue;
			}
			for (int i = 0; i < amount && moveCount > 0; i++) {
				if (out.hasSpace(stack, 1)) {
					// For non-air inputs the item is taken from the source before it is added to
					// the output; for air intake the add comes first and the removal after.
					if (!airIntake) {
						in.removeStack(stack, 1);
					}
					out.addStack(stack, beltToggle);
					if (airIntake) {
						in.removeStack(stack, 1);
					}
					beltToggle = !beltToggle;

					moveCount--;
					movedSomething = true;
				} else {
					break;
				}
			}
		}

		if (movedSomething) {
			// The piston sound plays only when a player is within 16 blocks.
			if (closestPlayerDistance <= 16) {
				loc.getWorld().playSound(loc, Sound.BLOCK_PISTON_EXTEND, 0.1f, 1f);
			}
			return MoveResult.MOVED_ITEM;
		}
		return MoveResult.NOTHING_MOVED;
	}

	/**
	 * Parses location once; every other location getter builds on this cached value, and they
	 * clone it before adding offsets because Location is mutable.
	 */
	public Location getLocation() {
		if (cacheLocation == null) {
			cacheLocation = TUMaths.getStringLocation(location);
		}
		return cacheLocation;
	}

	/**
	 * The input sits opposite the facing by default; a non-zero faceMod instead uses
	 * getOffsetBlockFace(facing, faceMod). LONG_GRABBER moves it two blocks out along that face.
	 * The result is cached until clearCache.
	 */
	public Location getInputLocation() {
		if (cachedInputLocation != null) {
			return cachedInputLocation;
		}
		BlockFace backwardsFace = TUMaths.getOppostieFace(getFacing());
		if (getFaceMod()!=0) {
			backwardsFace = Mover.getOffsetBlockFace(getFacing(), getFaceMod());
		}
		if (hasMod(MoverMod.LONG_GRABBER)) {
			return cachedInputLocation = getLocation().clone().add(backwardsFace.getDirection()).add(backwardsFace.getDirection());
		}
		return cachedInputLocation = getLocation().clone().add(backwardsFace.getDirection());
	}

	/**
	 * Returns null for directions buildMoverInfo did not fill, such as LEFT and RIGHT without
	 * SPLITTER.
	 */
	public Location getOutputLocation(OutDirection out) {
		return outDirections.get(out);
	}

	/**
	 * One block along the facing, or two with LONG_INSERTER; cached until clearCache.
	 */
	public Location getOutputLocationFront() {
		if (cachedOutputLocation != null) {
			return cachedOutputLocation;
		}
		BlockFace forwardFace = getFacing();
		if (hasMod(MoverMod.LONG_INSERTER)) {
			return cachedOutputLocation = getLocation().clone().add(forwardFace.getDirection()).add(forwardFace.getDirection());
		}
		return cachedOutputLocation = getLocation().clone().add(forwardFace.getDirection());
	}

	/**
	 * The left side is the facing turned by 270 through TUMaths.rotateBlockFace, extended to two
	 * blocks with LONG_INSERTER.
	 */
	public Location getOutputLocationLeft() {
		if (cachedOutputLocationLeft != null) {
			return cachedOutputLocationLeft;
		}
		BlockFace leftFace = TUMaths.rotateBlockFace(getFacing(), 270);
		if (hasMod(MoverMod.LONG_INSERTER)) {
			return cachedOutputLocationLeft = getLocation().clone().add(leftFace.getDirection()).add(leftFace.getDirection());
		}
		return cachedOutputLocationLeft = getLocation().clone().add(leftFace.getDirection());
	}

	/**
	 * The right side is the facing turned by 90, extended to two blocks with LONG_INSERTER.
	 */
	public Location getOutputLocationRight() {
		if (cachedOutputLocationRight != null) {
			return cachedOutputLocationRight;
		}
		BlockFace face = TUMaths.rotateBlockFace(getFacing(), 90);
		if (hasMod(MoverMod.LONG_INSERTER)) {
			return cachedOutputLocationRight = getLocation().clone().add(face.getDirection()).add(face.getDirection());
		}
		return cachedOutputLocationRight = getLocation().clone().add(face.getDirection());
	}

	private transient Location cachedDropLocation;

	/**
	 * Centre of the block directly in front, ignoring LONG_INSERTER and faceMod; clearCache does
	 * not reset this cache.
	 */
	public Location getOutputDropLocation() {
		if (cachedDropLocation != null) {
			return cachedDropLocation;
		}
		BlockFace forwardFace = getFacing();
		return cachedDropLocation = getLocation().getBlock().getRelative(forwardFace).getLocation().add(0.5, 0.5, 0.5);
	}

	private transient Location cachedGrabLocation;

	/**
	 * Centre of the block directly behind, ignoring LONG_GRABBER and faceMod; clearCache does not
	 * reset this cache either.
	 */
	public Location getInputPickupLocation() {
		if (cachedGrabLocation != null) {
			return cachedGrabLocation;
		}
		BlockFace backwardsFace = TUMaths.getOppostieFace(getFacing());
		return cachedGrabLocation = getLocation().getBlock().getRelative(backwardsFace).getLocation().add(0.5, 0.5, 0.5);
	}

	/**
	 * Drops the facing and neighbour location caches, the IO types and the output queue, so the
	 * next buildMoverInfo and cycleOuts start from fresh values; drop, pickup and chunk caches are
	 * kept.
	 */
	public void clearCache() {
		cachedFacing = null;
		cachedOutputLocation = null;
		cachedOutputLocationLeft = null;
		cachedOutputLocationRight = null;
		cachedInputLocation = null;
		inType = null;
		outType = null;
		outs.clear();
	}
	
	private int faceMod = 0;
	// 0-5 set face 0 as defaults
	public int getFaceMod() {
		return faceMod;
	}
	/**
	 * Steps faceMod through 0 to 5 and wraps to 0; clearCache is also needed afterwards, because
	 * getInputLocation keeps its cached result.
	 */
	public void changeFaceMod() {
		faceMod++;
		if (faceMod>5) {
			faceMod = 0;
		}
	}
	
	/**
	 * Counts offset steps forward from currentFace in cardinalDirections and wraps. Example: EAST
	 * (index 1) with offset 3 gives (1+3)%6 = 4, UP; NORTH with offset 2 gives SOUTH, the same
	 * block as the default input. Offsets outside 0 to 5 and faces not in the list throw
	 * IllegalArgumentException.
	 */
	public static BlockFace getOffsetBlockFace(BlockFace currentFace, int offset) {
		if (offset == 0) {
			return currentFace;
		}
		if (offset < 1 || offset > 5) {
			throw new IllegalArgumentException("Offset must be between 1 and 5");
		}

		// Find the current index of the BlockFace
		int currentIndex = -1;
		for (int i = 0; i < cardinalDirections.size(); i++) {
			if (cardinalDirections.get(i) == currentFace) {
				currentIndex = i;
				break;
			}
		}

		if (currentIndex == -1) {
			throw new IllegalArgumentException("Invalid BlockFace provided");
		}

		// Calculate the new index
		int newIndex = (currentIndex + offset) % cardinalDirections.size();
		return cardinalDirections.get(newIndex);
	}

	/**
	 * Reads the dropper's Directional facing and caches it; a non-directional block yields NORTH
	 * without caching, so the block is read again on the next call.
	 */
	public BlockFace getFacing() {
		if (cachedFacing != null) {
			return cachedFacing;
		}
		BlockData blockData;
		if ((blockData = getLocation().getBlock().getBlockData()) instanceof Directional) {
			Directional dir = (Directional) blockData;
			BlockFace forwardFace = dir.getFacing();
			cachedFacing = forwardFace;
			return cachedFacing;
		}
		return BlockFace.NORTH;
	}

	/**
	 * Returns the expanded list, building it on first use; later edits to storedFilters show up
	 * only after buildFilterCache runs again.
	 */
	public ArrayList<ItemStack> getFilters() {
		if (cachedFilters != null) {
			return cachedFilters;
		}
		buildFilterCache();
		return cachedFilters;
	}

	/**
	 * Expands storedFilters: a paper stack with a display name and a Group Filter lore line is
	 * replaced by clones of its group's members from filterGroups, an unknown group name adds
	 * nothing, and any other string becomes one filter stack. filterDamaged is recomputed on every
	 * build; the *Damaged* group has no members, so it only sets that flag.
	 */
	private void buildFilterCache() {
		ArrayList<ItemStack> filters = new ArrayList<ItemStack>();
		filterDamaged = false;
		for (String str : storedFilters) {
			ItemStack filterStack = TUItems.createStackFromString(str);
			if (filterStack.getType().equals(Material.PAPER) && filterStack.getItemMeta().hasDisplayName() && TUItems.hasLoreLine(filterStack, "Group Filter")) {
				// group filters are all paper
				String groupName = ChatColor.stripColor(filterStack.getItemMeta().getDisplayName());
				if (filterGroups.containsKey(groupName)) {
					// filterDamaged is set once any known group in the list is the damaged group.
					if (groupName.equals("*Damaged*")) {
						filterDamaged = true;
					}
					for (ItemStack groupStack : filterGroups.get(groupName)) {
						filters.add(groupStack.clone());
					}
				}
				continue;
			}
			filters.add(filterStack);
		}
		cachedFilters = filters;
	}

	private transient BlockData arrowColor;

	/**
	 * Caps overdrive at 3 for scheduling and arrow colour; the stored value is left unchanged.
	 */
	public int getEffectiveDrive() {
		int drive = getOverDrive();
		if (drive > 3) {
			drive = 3;
		}
		return drive;
	}

	public int getOverDrive() {
		return overDrive;
	}

	/**
	 * Clears the cached arrow colour so getArrowColor recomputes it for the new drive.
	 */
	public void setOverDrive(int overDrive) {
		arrowColor = null;
		this.overDrive = overDrive;
	}

	/**
	 * Compares a one-item repaired clone with each filter using isSimilar, so stack size and
	 * durability do not affect matching. Whitelist: a match is true (or the stack's damage state
	 * when filterDamaged), no match false. Blacklist: a match is false, no match true. With no
	 * filters a whitelist accepts all and a blacklist none. Example: filters [IRON_INGOT] on a
	 * blacklist reject iron ingots and accept copper.
	 */
	public boolean isFilterItem(ItemStack stack) {
		ItemStack compareStack = stack.clone();
		compareStack.setAmount(1);
		TUItems.repairItem(compareStack);
		if (getFilters().size() > 0) {
			for (ItemStack item : getFilters()) {
				if (compareStack.isSimilar(item)) {
					if (!isBlackList()) {
						if (!filterDamaged) {
							return true;
						}
						return TUItems.isDamaged(stack);
					} else {
						return false;
					}
				}
			}
			if (!isBlackList()) {
				return false;
			} else {
				return true;
			}
		} else {
			if (!isBlackList()) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Reports no filters in the forward-filter splitter mode, where move2 uses the filters for
	 * routing instead.
	 */
	public boolean hasFilters() {
		if (hasMod(MoverMod.FORWARD_FILTER) && hasMod(MoverMod.SPLITTER)) {
			return false;
		}
		if (getFilters().size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Unregisters and deletes everything tied to this mover: the MoverDataBase entry, the display
	 * entity, the allMovers entry if it still maps here, the save file and the Saveable record.
	 * The removed flag then stops the repeating task and any pending overdrive moves.
	 */
	public void removeMover() {
		// delete data and file
		if (MoverDataBase.db != null) {
			MoverDataBase.db.removeData(this);
		}
		removeLinkedDisplay();
		allMovers.remove(getLocation(), this);
		getFile().delete();
		remove();
		removed = true;
	}

	private boolean removed = false;

	public boolean isRemoved() {
		return removed;
	}

	/**
	 * Only droppers marked as the Mover industrial item count.
	 */
	public static boolean isMover(ItemStack stack) {
		if (!stack.getType().equals(Material.DROPPER)) {
			return false;
		}
		return MineItems.isIndustrialItem(stack, "Mover");
	}

	public static ArrayList<Mover> getMovers() {
		return new ArrayList<Mover>(allMovers.values());
	}

	/**
	 * Linear scan over a copy of all movers, keeping those whose
	 * DeviceDistanceHandler.getCubeDistance is at most distance.
	 */
	public static ArrayList<Mover> getNearbyMovers(Location loc, int distance) {
		ArrayList<Mover> movers = new ArrayList<Mover>();
		for (Mover mover : getMovers()) {
			if (DeviceDistanceHandler.getCubeDistance(loc, mover.getLocation()) <= distance) {
				movers.add(mover);
			}
		}
		return movers;
	}

	/**
	 * The first mover at a location wins; a different instance at an occupied key is removed and
	 * counted in duplicateMovers, while re-adding the same instance changes nothing.
	 */
	private static void addMover(Mover mover) {
		if (allMovers.containsKey(mover.getLocation()) == false) {
			allMovers.put(mover.getLocation(), mover);
		} else {
			if (!allMovers.get(mover.getLocation()).equals(mover)) {
				mover.removeMover();
				duplicateMovers++;
			}
		}
	}

	public static boolean isMover(Location loc) {
		return allMovers.containsKey(loc);
	}

	public static Mover getMover(Block block) {
		return getMover(block.getLocation());
	}

	/**
	 * Linear scan comparing Location.equals; getMoverByLocation returns the same result through a
	 * single map lookup.
	 */
	public static Mover getMover(Location loc) {
		for (Mover mover : getMovers()) {
			if (mover.getLocation().equals(loc)) {
				return mover;
			}
		}
		return null;
	}

	public static Mover getMoverByLocation(Location loc) {
		// direct lookup instead of searching every mover
		return allMovers.getOrDefault(loc, null);
	}

	/**
	 * Restores transient and possibly null collections, then, for a mover that is not new, sets
	 * the player distance to 1000 and either loads now or queues the mover in pendingMovers until
	 * its world exists. A new mover only schedules its skin.
	 */
	@Override
	public void onCreate(boolean isFirstTime) {
		if (outs == null) {
			outs = new ArrayList<Mover.OutDirection>();
		}
		outDirections = new HashMap<Mover.OutDirection, Location>();
		outDirections = new HashMap<Mover.OutDirection, Location>();
		if (storedFilters == null) {
			storedFilters = new ArrayList<String>();
		}
		if (!isFirstTime) {
			closestPlayerDistance = 1000;
			String worldName = TUMaths.getWorldNameFromLOCString(location);
			if (worldName != null) {
				World world = Bukkit.getWorld(worldName);
				if (world != null) {
					loadMover();
				} else {
					if (!pendingMovers.containsKey(worldName)) {
						pendingMovers.put(worldName, new HashSet<Mover>());
					}
					pendingMovers.get(worldName).add(this);
				}
			}
		} else {
			applySkin();
		}

	}

	/**
	 * Skips removed movers, runs a forced block check that removes invalid ones, then rebuilds IO
	 * types, re-registers and starts the task. applySkin runs in either case, and
	 * spawnLinkedDisplay refuses removed movers.
	 */
	public void loadMover() {
		if (isRemoved()) {
			return;
		}
		validCheck(true);
		if (isValidMover(true)) {
			buildMoverInfo();
			addMover(this);
			compute();
		}
		applySkin();
	}

	/**
	 * One tick later, sets the display stack to the Mover head texture and refreshes the display.
	 */
	public void applySkin() {
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {

			@Override
			public void run() {
				setDisplayStackString(SkullCreator.getHead(MineItems.deviceHeadTextures.get("Mover")));
				handleDisplay();
			}
		}, 1);
	}

	public boolean isBlackList() {
		return isBlackList;
	}

	public void setBlackList(boolean isBlackList) {
		this.isBlackList = isBlackList;
	}

	// mover gears
	private int gears = 0;
	private boolean isBlackList = false;

	public int getGears() {
		return gears;
	}

	public void setGears(int gears) {
		this.gears = gears;
	}

	private transient Chunk inChunk;
	private transient Chunk outChunk;

	/**
	 * Chunk of the input location, looked up once and cached.
	 */
	public Chunk getInChunk() {
		if (inChunk != null) {
			return inChunk;
		}
		return inChunk = getInputLocation().getChunk();
	}

	public Chunk getOutChunk(OutDirection out) {
		if (outChunk != null) {
			return outChunk;
		}
		return outChunk = getOutputLocation(out).getChunk();
	}

	// default filters, any mover created will need at least some custom added
	// filters, this will be used to grab any items for any keywords used
	private ArrayList<String> storedFilters = new ArrayList<String>();// storing as serialized item stacks
	/**
	 * Menu catalogue for the ADD_FILTERS view, filled once by populateFilterItems: group papers
	 * first, then ItemMenu items, then every plain item material.
	 */
	private static ArrayList<ItemStack> vanillaItems = new ArrayList<ItemStack>();
	/**
	 * Group name, asterisks included, mapped to its member stacks; buildFilterCache expands group
	 * papers through it.
	 */
	public static HashMap<String, ArrayList<ItemStack>> filterGroups = new HashMap<String, ArrayList<ItemStack>>();

	/**
	 * Builds one group: members are customItems followed by every item material whose name
	 * contains the given text (skipped when null). The paper's lore lists at most nine members,
	 * since a line is added only while the lore has 10 or fewer entries, and sums up the rest as +
	 * N more. customItems is cleared at the end so the caller can refill it for the next group.
	 */
	public static void addGroupFilters(String contains, String name, ArrayList<ItemStack> customItems) {
		ArrayList<String> ores = new ArrayList<String>();
		ores.add(ChatColor.GREEN + "Group Filter");
		ores.add(" ");
		ArrayList<ItemStack> stacks = new ArrayList<ItemStack>();
		int more = 0;
		// custom items go first
		if (customItems.size() > 0) {
			for (ItemStack stack : customItems) {
				if (ores.size() <= 10) {
					if (stack.getItemMeta().hasDisplayName()) {
						ores.add(ChatColor.WHITE + "- " + stack.getItemMeta().getDisplayName());
					} else {
						ores.add(ChatColor.WHITE + "- " + stack.getType().toString());
					}
				} else {
					more++;
				}
				stacks.add(stack);
			}
		}
		if (contains != null) {
			for (Material material : Material.values()) {
				if (material.isItem() && !material.isAir() && material.toString().contains(contains)) {
					if (ores.size() <= 10) {
						ores.add(ChatColor.WHITE + "- " + material);
					} else {
						more++;
					}
					stacks.add(new ItemStack(material));
				}
			}
		}

		if (more > 0) {
			ores.add(" ");
			ores.add(ChatColor.WHITE + "+ " + more + " more...");
		}
		ItemStack groupStack = TUItems.createItem(Material.PAPER, MineItems.whiteBold() + name, ores);
		filterGroups.put(name, stacks);
		vanillaItems.add(groupStack);
		customItems.clear();
	}

	/**
	 * Groups are added in call order, which is their order in the add-filter menu; ItemMenu items
	 * and plain materials are appended last.
	 */
	public static void populateFilterItems() {
		Material[] vanMaterials = Material.values();
		ArrayList<ItemStack> customItems = new ArrayList<ItemStack>();

		// raw Items
		addGroupFilters("RAW_", "*Raw Ores*", customItems);
		customItems.add(new ItemStack(Material.COAL));
		customItems.add(new ItemStack(Material.REDSTONE));
		customItems.add(new ItemStack(Material.EMERALD));
		customItems.add(new ItemStack(Material.LAPIS_LAZULI));
		customItems.add(new ItemStack(Material.DIAMOND));
		// Ore Drops reuses the RAW_ match and adds the non-raw drops queued above it.
		addGroupFilters("RAW_", "*Ore Drops*", customItems);

		// silktouch ores
		addGroupFilters("_ORE", "*Silktouch Ores*", customItems);

		// ingots
		addGroupFilters("INGOT", "*Ingots*", customItems);

		// common mod items
		customItems.add(MineItems.getIndustrialItem("Copper Cable"));
		customItems.add(MineItems.getIndustrialItem("Copper Plate"));
		customItems.add(MineItems.getIndustrialItem("Iron Plate"));
		customItems.add(MineItems.getIndustrialItem("Electronic Circuit"));
		customItems.add(MineItems.getIndustrialItem("Advanced Circuit"));
		customItems.add(MineItems.getIndustrialItem("Processing Unit"));
		customItems.add(MineItems.getIndustrialItem("Steel Plate"));
		customItems.add(MineItems.getIndustrialItem("Iron Gear Wheel"));
		customItems.add(MineItems.getIndustrialItem("Plastic Bar"));
		customItems.add(MineItems.getIndustrialItem("Sulfur"));
		customItems.add(MineItems.getIndustrialItem("Engine Unit"));
		customItems.add(MineItems.getIndustrialItem("Electric Engine Unit"));
		customItems.add(MineItems.getIndustrialItem("Explosive"));
		customItems.add(MineItems.getIndustrialItem("Micro Battery"));
		customItems.add(MineItems.getIndustrialItem("Flying Robot Frame"));
		customItems.add(MineItems.getIndustrialItem("Low Density Structure"));
		customItems.add(MineItems.getIndustrialItem("Solid Fuel"));
		customItems.add(MineItems.getIndustrialItem("Rocket Parts"));
		customItems.add(MineItems.getIndustrialItem("Rocket Fuel"));
		addGroupFilters(null, "*Components*", customItems);

		// any devices?
		for (ItemStack stack : ItemMenu.getAllItems()) {
			if (MineItems.isDeviceItem(stack)) {
				customItems.add(stack);
			}
		}
		addGroupFilters(null, "*Devices*", customItems);

		customItems.add(MineItems.getIndustrialItem("Automation Science Pack"));
		customItems.add(MineItems.getIndustrialItem("Logistic Science Pack"));
		customItems.add(MineItems.getIndustrialItem("Military Science Pack"));
		customItems.add(MineItems.getIndustrialItem("Chemical Science Pack"));
		customItems.add(MineItems.getIndustrialItem("Utility Science Pack"));
		customItems.add(MineItems.getIndustrialItem("Space Science Pack"));
		addGroupFilters(null, "*Science Packs*", customItems);

		// farming group
		// farming crops
		addGroupFilters("_SEEDS", "*Seeds*", customItems);
		// farming output
		customItems.add(new ItemStack(Material.WHEAT));// add in normal crops
		customItems.add(new ItemStack(Material.POTATO));
		customItems.add(new ItemStack(Material.CARROT));
		customItems.add(new ItemStack(Material.SWEET_BERRIES));
		customItems.add(new ItemStack(Material.MELON));
		customItems.add(new ItemStack(Material.BEETROOT));
		customItems.add(new ItemStack(Material.PUMPKIN));
		customItems.add(new ItemStack(Material.SUGAR_CANE));
		customItems.add(new ItemStack(Material.CACTUS));
		customItems.add(new ItemStack(Material.NETHER_WART));
		customItems.add(new ItemStack(Material.COCOA_BEANS));
		addGroupFilters(null, "*Crop Products*", customItems);

		customItems.add(new ItemStack(Material.ANDESITE));
		customItems.add(new ItemStack(Material.GRANITE));
		customItems.add(new ItemStack(Material.DIORITE));
		customItems.add(new ItemStack(Material.POLISHED_ANDESITE));
		customItems.add(new ItemStack(Material.POLISHED_GRANITE));
		customItems.add(new ItemStack(Material.POLISHED_DIORITE));
		customItems.add(new ItemStack(Material.ANDESITE_WALL));
		customItems.add(new ItemStack(Material.GRANITE_WALL));
		customItems.add(new ItemStack(Material.DIORITE_WALL));
		addGroupFilters(null, "*Pipe Material*", customItems);

		// conveyor carpet group
		for (Material material : vanMaterials) {
			if (Tag.WOOL.isTagged(material)) {
				customItems.add(new ItemStack(material));
			}
		}
		addGroupFilters("_CARPET", "*Conveyor Materials*", customItems);

		// lumber group
		addGroupFilters("_LOG", "*Logs*", customItems);

		addGroupFilters("_PLANK", "*Planks*", customItems);

		// damaged group
		addGroupFilters(null, "*Damaged*", customItems);

		// tool group
		addGroupFilters("_PICKAXE", "*Pickaxes*", customItems);

		addGroupFilters("_HOE", "*Hoes*", customItems);

		addGroupFilters("_AXE", "*Axes*", customItems);

		addGroupFilters("_SWORD", "*Swords*", customItems);

		// tool group
		for (Material material : vanMaterials) {
			if (material.isItem() && !material.isAir()
					&& (material.toString().contains("_SWORD") || material.toString().contains("_AXE") || material.toString().contains("_PICKAXE") || material.toString().contains("_HOE") || material.toString().contains("_SHOVEL") || material.equals(Material.SHIELD) || material.equals(Material.BOW) || material.equals(Material.CROSSBOW))) {
				customItems.add(new ItemStack(material));
			}
		}
		addGroupFilters(null, "*Tools*", customItems);

		// ammo group
		for (Material material : vanMaterials) {
			if (material.isItem() && !material.isAir()
					&& (Tag.ITEMS_ARROWS.isTagged(material) || material.equals(Material.BOW) || material.equals(Material.CROSSBOW))) {
				customItems.add(new ItemStack(material));
			}
		}
		addGroupFilters(null, "*Bow & Arrows*", customItems);

		// armor group
		for (Material material : vanMaterials) {
			if (material.isItem() && !material.isAir()
					&& (Tag.ITEMS_HEAD_ARMOR.isTagged(material) || Tag.ITEMS_CHEST_ARMOR.isTagged(material) || Tag.ITEMS_FOOT_ARMOR.isTagged(material) || Tag.ITEMS_LEG_ARMOR.isTagged(material))) {
				customItems.add(new ItemStack(material));
			}
		}
		addGroupFilters(null, "*Armor*", customItems);

		// food groups
		for (Material material : vanMaterials) {
			if (TUItems.isRaw(material)) {
				customItems.add(new ItemStack(material));
			}
		}
		addGroupFilters(null, "*Uncooked Food*", customItems);
		for (Material material : vanMaterials) {
			if (TUItems.isRaw(material)) {
				customItems.add(new ItemStack(material));
			}
		}
		customItems.clear();
		addGroupFilters("COOKED_", "*Cooked Food*", customItems);
		for (Material material : vanMaterials) {
			if (material.isEdible()) {
				customItems.add(new ItemStack(material));
			}
		}
		addGroupFilters(null, "*Edibles*", customItems);

		// food group
		for (Material material : vanMaterials) {
			if (TUItems.isRaw(material)) {
				customItems.add(new ItemStack(material));
			}
		}

		for (ItemStack mitem : ItemMenu.getAllItems()) {
			vanillaItems.add(mitem);
		}

		// vanilla items
		// by adding them now below we make them last in the list
		for (Material material : vanMaterials) {
			if (material.isItem() && !material.isAir()) {
				vanillaItems.add(new ItemStack(material));
			}
		}
	}

	/**
	 * Maps each mod to its icon and description text; a mod with no case here returns null.
	 */
	private ItemStack getModStack(MoverMod mod) {
		if (mod.equals(MoverMod.SIDE_OVERRIDE)) {
			return getModStack(MoverMod.SIDE_OVERRIDE, Material.LEVER, "If enabled, this makes the mover grab or dispense on both sides of a belt.");
		}
		if (mod.equals(MoverMod.OVER_FLOW)) {
			return getModStack(MoverMod.OVER_FLOW, Material.COMPARATOR, "If enabled this will make the mover only take from its input if it is full.");
		}
		if (mod.equals(MoverMod.GROUND_MOVER)) {
			return getModStack(MoverMod.GROUND_MOVER, Material.HEAVY_WEIGHTED_PRESSURE_PLATE, "If enabled this will make the mover drop items in front of it if its air and it will pickup items behind it if there is air behind it.");
		}
		if (mod.equals(MoverMod.STACK_OVERRIDE)) {
			return getModStack(MoverMod.STACK_OVERRIDE, Material.STONE_BUTTON, "When enabled the mover is allowed to output beyond its normal stack limit.");
		}
		if (mod.equals(MoverMod.SPLITTER)) {
			return getModStack(MoverMod.SPLITTER, Material.GOLD_BLOCK, "This will allow the mover to become a splitter. This will allow the mover to output in its normal direction but also left and right of it.");
		}
		if (mod.equals(MoverMod.FORWARD_FILTER)) {
			return getModStack(MoverMod.FORWARD_FILTER, Material.IRON_BLOCK, "This will only work if the Splitter Modification is enabled. This will make the mover output items out the front only if they match the items in the filters. All other items will be output to the left and right sides. Movers will lose the ability to filter their inputs when using this. This can be inverted if using a blacklist.");
		}
		if (mod.equals(MoverMod.LONG_GRABBER)) {
			return getModStack(MoverMod.LONG_GRABBER, Material.BLAZE_ROD, "The mover will output 2 blocks away instead of 1 in the direction its facing. So you could have a stone or air in front of the mover, but the following block in that direction is now the output.");

		}
		if (mod.equals(MoverMod.LONG_INSERTER)) {
			return getModStack(MoverMod.LONG_INSERTER, Material.BREEZE_ROD, "The mover will input 2 blocks behind it instead of 1 block. So you could have a stone or air behind the mover, but the following block in that direction is now the input.");

		}
		if (mod.equals(MoverMod.ALTERNATE_OUTPUT)) {
			return getModStack(MoverMod.ALTERNATE_OUTPUT, Material.CLOCK, "The mover will alternate its belt output from the left side of the belt to the right side of the belt when there isn't enough items for both sides.");

		}
		if (mod.equals(MoverMod.BARREL_TREATMENT)) {
			return getModStack(MoverMod.BARREL_TREATMENT, Material.BARREL, "When enabled the mover will treat the connected container like a barrel and use (1/9)+1 as the max stack size of any item!");

		}
		
		return null;
	}

	/**
	 * Wraps the description at 45 characters per line, adds a Mod Active line when the mod is on,
	 * and turns e.g. SIDE_OVERRIDE into the title Side Override.
	 */
	private ItemStack getModStack(MoverMod mod, Material icon, String desc) {
		ArrayList<String> modLore = new ArrayList<String>();
		for (String str : MineUtil.wrapText(desc, 45)) {
			modLore.add(ChatColor.WHITE + " " + str);
		}
		if (hasMod(mod)) {
			modLore.add(" ");
			modLore.add(ChatColor.GREEN + "" + ChatColor.BOLD + " Mod Active");
		}
		String modName = TUMaths.capitalizeWords(mod.toString().replace("_", " ").toLowerCase());
		return TUItems.createItem(icon, MineItems.whiteBold() + modName, modLore);
	}

	/**
	 * Builds a six-row menu: buttons in slots 0 to 8, gold panes in 9 to 17 and along the bottom
	 * row, 27 scrolling slots from 18 to 44, scroll arrows at 47 and 51, and slot 49 switching
	 * between lookup and mover info. stacks and stackMods link each rendered scroll item back to
	 * its filter string or mod for click handling.
	 */
	public void openMoverScreen(Player player) {
		ItemStack pane = MainMenu.createGoldPane();
		HashMap<ItemStack, String> stacks = new HashMap<ItemStack, String>();
		HashMap<ItemStack, MoverMod> stackMods = new HashMap<ItemStack, MoverMod>();
		class leaderScroller extends TUInterfaceScrolling {
			/**
			 * Per-menu copy of the catalogue, narrowed by updateDataSet; the shared static list is
			 * not changed here.
			 */
			ArrayList<ItemStack> vanillaItems = new ArrayList<ItemStack>(Mover.vanillaItems);
			private ViewType viewType = ViewType.VIEW_FILTERS;
			public String lookup = null;

			public leaderScroller(String name, int rows) {
				super(name, rows);
			}

			/**
			 * Supplies the item for scroll index i in the current view, or null past the end; in
			 * ADD_FILTERS an entry already stored as a filter renders as null.
			 */
			@Override
			public ItemStack defineScrolling(int i) {
				if (viewType.equals(ViewType.VIEW_FILTERS)) {

					if (storedFilters.size() > i) {
						String filter = storedFilters.get(i);
						ItemStack stack = TUItems.createStackFromString(filter);
						stacks.put(stack, filter);
						return stack;
					}

				}
				if (viewType.equals(ViewType.ADD_FILTERS)) {

					if (vanillaItems.size() > i) {
						ItemStack stack = vanillaItems.get(i);
						if (!storedFilters.contains(TUItems.createStackString(stack))) {
							return stack;
						}
					}
				}
				if (viewType.equals(ViewType.MODS)) {
					if (MoverMod.values().length > i) {
						MoverMod mod = MoverMod.values()[i];
						ItemStack modStack = getModStack(mod);
						stackMods.put(modStack, mod);
						return modStack;
					}
				}
				return null;
			}

			/**
			 * Clicks map back through stacks and stackMods. Filter edits change storedFilters
			 * only, and the active list follows on close through buildFilterCache. Mod toggles
			 * clear the location caches first and rebuild IO types after, so long-reach and
			 * splitter mods apply at once.
			 */
			@Override
			public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {
				if (viewType.equals(ViewType.VIEW_FILTERS)) {
					String filter = stacks.get(item);
					if (filter != null) {
						player.playSound(player.getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 0.4f, 1f);
						storedFilters.remove(filter);
						updateDataSet();
						updateScrolling();
					}
				}
				if (viewType.equals(ViewType.ADD_FILTERS)) {
					// Stored with amount 1 so the string matches the catalogue entry that
					// updateDataSet then filters out.
					ItemStack clicked = item.clone();
					clicked.setAmount(1);
					storedFilters.add(TUItems.createStackString(clicked));
					player.playSound(player.getLocation(), Sound.ENTITY_CHICKEN_EGG, 0.4f, 1f);
					updateDataSet();
					updateScrolling();
				}
				if (viewType.equals(ViewType.MODS)) {
					clearCache();
					MoverMod mod = stackMods.get(item);
					if (mods.contains(mod)) {
						mods.remove(mod);
						player.playSound(player.getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 0.4f, 1f);
					} else {
						mods.add(mod);
						player.playSound(player.getLocation(), Sound.ENTITY_CHICKEN_EGG, 0.4f, 1f);
					}
					updateScrolling();
					buildMoverInfo();
					return;
				}

			}

			/**
			 * Inventory clicks in either filter view add the clicked item as a one-count filter
			 * unless already stored, and cancel the event so the item stays in the player's
			 * inventory.
			 */
			@Override
			public void playerInventoryClick(Player player, ItemStack item, InventoryClickEvent event) {
				if (viewType.equals(ViewType.VIEW_FILTERS) || viewType.equals(ViewType.ADD_FILTERS)) {
					ItemStack clickedStack = item.clone();
					clickedStack.setAmount(1);
					String stackString = TUItems.createStackString(clickedStack);
					if (!storedFilters.contains(stackString)) {
						storedFilters.add(stackString);
					}
					updateDataSet();
					updateScrolling();
					event.setCancelled(true);
					player.playSound(player.getLocation(), Sound.ENTITY_CHICKEN_EGG, 0.4f, 1f);
				}
			}

			/**
			 * Edits to storedFilters reach getFilters only through this rebuild.
			 */
			@Override
			public void onClose(Player player, InventoryCloseEvent event) {
				buildFilterCache();
			}

			/**
			 * Strips enchantment glow from the top-row components; the clicked view button
			 * re-applies its own glow afterwards, marking the active view.
			 */
			public void clearSelected() {
				for (int i = 0; i < 9; i++) {
					if (getComponent(i) != null) {
						// selected filters
						TUIComponent comp = getComponent(i);
						ItemStack stack = comp.getLinkedStack();
						stack.removeEnchantments();
						comp.setLinkedStack(stack);
						comp.createItemStack();
					}
				}
			}

			/**
			 * Rebuilds the catalogue copy, removing entries already stored as filters and, when
			 * lookup is set, entries whose lowercase display name, or type name when unnamed, does
			 * not contain it. Example: lookup dirt keeps DIRT and COARSE_DIRT.
			 */
			public void updateDataSet() {
				vanillaItems = new ArrayList<ItemStack>(Mover.vanillaItems);
				// clear items with old Filter Data
				for (ItemStack stack : new ArrayList<ItemStack>(vanillaItems)) {
					String itemSTR = TUItems.createStackString(stack);
					if (storedFilters.contains(itemSTR)) {
						vanillaItems.remove(stack);
						continue;
					}
					// lookup
					if (lookup != null) {
						String target = stack.getType().toString().toLowerCase();
						if (stack.getItemMeta().hasDisplayName()) {
							target = stack.getItemMeta().getDisplayName().toLowerCase();
						}
						if (!target.contains(lookup)) {
							vanillaItems.remove(stack);
						}
					}
				}
			}

			public ItemStack createLookupIcon() {
				String looking = lookup;
				if (looking == null) {
					looking = "None";
				}
				ArrayList<String> lookupLore = TUItems.basicLore(MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"), "Set Lookup"), MineUtil.colon(" " + LocaleUtil.uiText("General_Right_Click"), "Clear Lookup"), " ");
				for (String str : MineUtil.wrapText("If you change this from none, items will require what you enter in its name. Searching dirt, will for example show dirt and coarse dirt. You can find any item quickly this way.", 45)) {
					lookupLore.add(ChatColor.WHITE + " " + str);
				}
				return TUItems.createItem(Material.SPYGLASS, MineItems.whiteBold() + "Lookup >> " + looking, lookupLore);
			}

			public ItemStack createListTypeIcon() {
				Material listType = Material.WHITE_CONCRETE;
				String type = "Whitelist";
				if (isBlackList()) {
					type = "Blacklist";
					listType = Material.BLACK_CONCRETE;
				}
				ArrayList<String> lookupLore = TUItems.basicLore(MineUtil.colon(" Filter Type", type), MineUtil.colon(" " + LocaleUtil.uiText("General_Click"), "Toggle Type"), " ");
				for (String str : MineUtil.wrapText("You can change the filter type of the mover by clicking this, note that you need at least 1 filter in order for this either type to apply.", 45)) {
					lookupLore.add(ChatColor.WHITE + " " + str);
				}
				return TUItems.createItem(listType, MineItems.whiteBold() + "Filter Type", lookupLore);
			}

			/**
			 * The lore shows gears out of 8; the icon's stack amount shows the gear count only
			 * when it is above one.
			 */
			public ItemStack createMoverGearsIcon() {
				ArrayList<String> lookupLore = TUItems.basicLore(MineUtil.colon(" Gears", getGears() + "/8"), " ");
				for (String str : MineUtil.wrapText("Mover gears allow movers to transfer items to their outputs much faster, however mover gears do not apply to belt outputs. A Mover that inputs from one chest to another with 8 mover gears, will move 18 items per second.", 45)) {
					lookupLore.add(ChatColor.WHITE + " " + str);
				}
				ItemStack stack = TUItems.createItem(Material.GOLD_NUGGET, MineItems.whiteBold() + "Mover Gears", lookupLore);
				if ((getGears() - 1) > 0) {
					stack.setAmount(getGears());
				}
				return stack;

			}

			/**
			 * Slot 49 shows the lookup icon in ADD_FILTERS and the info icon elsewhere; the lookup
			 * button ignores clicks outside ADD_FILTERS.
			 */
			public void updateLookupIcon() {
				TUIComponent comp = getComponent(49);
				if (viewType.equals(ViewType.ADD_FILTERS)) {
					comp.setLinkedStack(createLookupIcon());
					comp.createItemStack();
				} else {
					comp.setLinkedStack(createInfoIcon());
					comp.createItemStack();
				}
			}

			/**
			 * Reads the IO types from the last buildMoverInfo; side types are listed only with
			 * SPLITTER.
			 */
			public ItemStack createInfoIcon() {
				ArrayList<String> lore = new ArrayList<String>();
				// input
				if (inType != null) {
					lore.add(MineUtil.colon(" Input Type", inType.toString()));
				} else {
					lore.add(MineUtil.colon(" Input Type", "NONE"));
				}
				// output
				if (outType != null) {
					lore.add(MineUtil.colon(" Output Type", outType.toString()));
				} else {
					lore.add(MineUtil.colon(" Output Type", "NONE"));
				}
				if (hasMod(MoverMod.SPLITTER)) {
					if (outType2 != null) {
						lore.add(MineUtil.colon(" Left Output Type", outType2.toString()));
					} else {
						lore.add(MineUtil.colon(" Left Output Type", "NONE"));
					}
					if (outType3 != null) {
						lore.add(MineUtil.colon(" Right Output Type", outType3.toString()));
					} else {
						lore.add(MineUtil.colon(" Right Output Type", "NONE"));
					}
				}
				return TUItems.createItem(Material.DISPENSER, MineItems.whiteBold() + "Mover Info", lore);
			}
		}

		leaderScroller face = new leaderScroller(MineItems.whiteBold() + "Mover Settings", 6);
		face.updateDataSet();// builds the list of items that can be added as filters
		// Gold panes fill the second row and the bottom row, leaving the scroll arrow slots and
		// slot 49 free.
		for (int i = 9; i < 18; i++) {
			face.addComponent(new TUIComponent(i, pane));
		}
		for (int i = 45; i <= 53; i++) {
			if (i == 47 || i == 51 || i == 49) {
				continue;
			}
			face.addComponent(new TUIComponent(i, pane));
		}
		ArrayList<Integer> scrollingSlots = new ArrayList<Integer>();
		for (int j = 18; j <= 44; j++) {
			scrollingSlots.add(j);
		}
		face.setScrollingSlots(scrollingSlots);

		// create type buttons
		ArrayList<String> addLore = new ArrayList<String>();
		for (String str : MineUtil.wrapText("You can add filters from the list in here, you can also add items by clicking on them in your inventory. Minetorio items will always appear first in the list.", 45)) {
			addLore.add(ChatColor.WHITE + " " + str);
		}

		ArrayList<String> viewLore = new ArrayList<String>();
		for (String str : MineUtil.wrapText("You can remove filters from the list in here.", 45)) {
			viewLore.add(ChatColor.WHITE + " " + str);
		}
		ItemStack filterStack = TUItems.createItem(Material.HOPPER, MineItems.whiteBold() + "View/Remove Filters", viewLore);
		TUMaths.addGlow(filterStack);
		ArrayList<String> modLore = new ArrayList<String>();
		for (String str : MineUtil.wrapText("You can use this section to modifier the movers function, this can be done without this menu, but is handy for knowing what options are available.", 45)) {
			modLore.add(ChatColor.WHITE + " " + str);
		}
		ItemStack modStack = TUItems.createItem(Material.REPEATER, MineItems.whiteBold() + "Manage Modifier", modLore);

		ItemStack addFilterStack = TUItems.createItem(Material.GREEN_CONCRETE, MineItems.whiteBold() + "Add Filters", addLore);
		// Each view button switches the view, returns to page 0, redraws the list, clears top-row
		// glow and then glows itself.
		class filterButton extends TUIComponent {

			public filterButton(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}

			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
				face.viewType = ViewType.VIEW_FILTERS;
				face.setPage(0);
				face.updateScrolling();
				face.clearSelected();
				face.updateLookupIcon();
				setLinkedStack(TUMaths.addGlow(getLinkedStack()));
				createItemStack();
			}

		}
		TUIComponent filterComp = new filterButton(2, filterStack);

		class typeButton extends TUIComponent {

			public typeButton(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}

			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
				face.viewType = ViewType.MODS;
				face.setPage(0);
				face.updateScrolling();
				face.clearSelected();
				face.updateLookupIcon();
				setLinkedStack(TUMaths.addGlow(getLinkedStack()));
				createItemStack();
			}

		}
		TUIComponent typeComp = new typeButton(4, modStack);

		class addButton extends TUIComponent {

			public addButton(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}

			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
				face.viewType = ViewType.ADD_FILTERS;
				face.setPage(0);
				face.updateScrolling();
				face.clearSelected();
				face.updateLookupIcon();
				setLinkedStack(TUMaths.addGlow(getLinkedStack()));
				createItemStack();
			}

		}
		TUIComponent addFilterComp = new addButton(0, addFilterStack);

		// Toggles whitelist and blacklist at once, since isFilterItem reads the flag on every
		// call, and redraws its icon.
		class allowDenyButton extends TUIComponent {

			public allowDenyButton(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}

			@Override
			public void onLeftClick(Player player) {
				setBlackList(!isBlackList());
				setLinkedStack(face.createListTypeIcon());
				createItemStack();

				player.playSound(player.getLocation(), Sound.BLOCK_CHISELED_BOOKSHELF_PLACE, 0.4f, 1f);
			}

		}

		TUIComponent filterTypeComp = new allowDenyButton(6, face.createListTypeIcon());

		class lookupButton extends TUIComponent {

			public lookupButton(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}

			/**
			 * Closes the menu and waits for a chat message; the reply becomes the lowercase
			 * lookup, the catalogue is rebuilt and the menu reopens.
			 */
			@Override
			public void onLeftClick(Player player) {
				if (!face.viewType.equals(ViewType.ADD_FILTERS)) {
					return;
				}
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
				player.closeInventory();
				class chatInput extends ChatInput {
					public chatInput(String startMessage, boolean numbersonly) {
						super(startMessage, numbersonly);
					}

					@Override
					public void inputAction(String message) {
						face.lookup = message.toLowerCase();
						face.updateDataSet();
						face.openInterface(player);
						face.updateScrolling();
						setLinkedStack(face.createLookupIcon());
						createItemStack();

					}

				}
				;

				chatInput input = new chatInput("Enter what you want to lookup in chat now. EX DIRT, IRON", false);
				input.start(player);

			}

			/**
			 * Right click clears the lookup and restores the full catalogue.
			 */
			@Override
			public void onRightClick(Player player) {
				if (!face.viewType.equals(ViewType.ADD_FILTERS)) {
					return;
				}
				face.lookup = null;
				face.updateDataSet();
				face.updateScrolling();
				setLinkedStack(face.createLookupIcon());
				createItemStack();
			}

		}
		TUIComponent lookupComp = new lookupButton(49, face.createLookupIcon());

		TUIComponent leftScroller = MineUtil.createLeftScroll(47);
		TUIComponent rightScroller = MineUtil.createRightScroll(51);
		// The gears icon is built once when the menu opens and is not redrawn.
		face.addComponent(new TUIComponent(8, face.createMoverGearsIcon()));
		face.addComponent(filterTypeComp);
		face.addComponent(lookupComp);
		face.addComponent(addFilterComp);
		face.addComponent(filterComp);
		face.addComponent(typeComp);
		face.addComponent(leftScroller);
		face.addComponent(rightScroller);
		face.setLeftComp(leftScroller);
		face.setRightComp(rightScroller);
		face.updateScrolling();
		face.updateLookupIcon();// will set default icon
		face.openInterface(player);
	}

	private enum ViewType {
		VIEW_FILTERS, ADD_FILTERS, MODS;
	}

	/**
	 * Colour by effective drive, cached until setOverDrive: 0 yellow, 1 red, 2 blue, 3 green.
	 */
	public BlockData getArrowColor() {
		if (arrowColor != null) {
			return arrowColor;
		}
		if (getEffectiveDrive() == 1) {
			return arrowColor = Material.RED_CONCRETE.createBlockData();
		} else if (getEffectiveDrive() == 2) {
			return arrowColor = Material.BLUE_CONCRETE.createBlockData();
		} else if (getEffectiveDrive() == 3) {
			return arrowColor = Material.GREEN_CONCRETE.createBlockData();
		}
		return arrowColor = Material.YELLOW_CONCRETE.createBlockData();
	}

	/**
	 * Top centre of the block, lifted slightly above its top face.
	 */
	public Location getDisplayLocation() {
		return getLocation().clone().add(0.5, 1.002, 0.5);
	}

	private transient ItemDisplay linkedDisplay;

	public ItemDisplay getLinkedDisplay() {
		return linkedDisplay;
	}

	/**
	 * Runs only with prettyDevices: spawns the display inside adjustedHeadViewDistance and removes
	 * it beyond, so far movers hold no entity.
	 */
	public void handleDisplay() {
		if (!MineMain.prettyDevices) {
			return;
		}
		if (closestPlayerDistance <= Device.adjustedHeadViewDistance) {
			spawnLinkedDisplay();
		} else {
			removeLinkedDisplay();
		}
	}

	/**
	 * Ray-traces blocks from the eye toward the block centre over the exact distance, ignoring
	 * fluids and passable blocks; visible when nothing is hit or the first hit is the target
	 * block. Players in another world never see it.
	 */
	public static boolean canPlayerSeeBlock(Player player, Location blockLoc) {
		if (!player.getWorld().equals(blockLoc.getWorld())) {
			return false;
		}
		Location eye = player.getEyeLocation();

		// Calculate the center of the block
		Vector dir = blockLoc.clone().add(0.5, 0.5, 0.5).toVector().subtract(eye.toVector());
		double dist = dir.length();
		dir.normalize();

		RayTraceResult result = player.getWorld().rayTraceBlocks(eye, dir, dist, FluidCollisionMode.NEVER, true);

		if (result != null) {
			if (result.getHitBlock() == null || !result.getHitBlock().getLocation().equals(blockLoc.getBlock().getLocation())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Creates at most one display; height and scale get a tiny random extra from
	 * TUMaths.rollRange, so neighbouring displays differ slightly. The facing sets rotation and,
	 * for up or down, a translation shift in test. tempDisplayStack, when set, replaces the saved
	 * skin.
	 */
	public void spawnLinkedDisplay() {
		if (linkedDisplay == null && !isRemoved()) {
			ItemStack displayStack = getDisplayStack();
			if (displayStack == null) {
				return;
			}
			double rand = TUMaths.rollRange(0.001, 0.00001);
			Location loc = getDisplayLocation().add(0, 0.025 + rand, 0);
			rotateDisplay(loc);
			ItemDisplay display = loc.getWorld().spawn(loc, ItemDisplay.class);
			MineUtil.setDisposableEntity(display);
			Transformation form = display.getTransformation();
			form.getTranslation().set(form.getTranslation().x, form.getTranslation().y - 0.045, form.getTranslation().z);
			form.getScale().set(1.91 + rand, 1.91 + rand, 1.91 + rand);
			test(loc, form);

			display.setTransformation(form);
			display.setBrightness(new Display.Brightness(15, 15));
			if (tempDisplayStack == null) {
				display.setItemStack(getDisplayStack());
			} else {
				display.setItemStack(tempDisplayStack);
			}
			linkedDisplay = display;
		}
	}

	/**
	 * Extra yaw in degrees added for horizontal facings.
	 */
	public int displayRotationOffset = 0;

	/**
	 * Yaw is the offset plus 0, 90, 180 or 270 for north, east, south and west; up and down set
	 * pitch 90 or -90 and ignore the offset.
	 */
	public void rotateDisplay(Location loc) {
		if (getLocation().getBlock().getBlockData() instanceof Directional) {
			int rotateAmount = displayRotationOffset;
			if (getFacing().equals(BlockFace.UP)) {
				loc.setPitch(90);
				return;
			} else if (getFacing().equals(BlockFace.DOWN)) {
				loc.setPitch(-90);
				return;
			} else if (getFacing().equals(BlockFace.EAST)) {
				rotateAmount = rotateAmount + 90;
			} else if (getFacing().equals(BlockFace.SOUTH)) {
				rotateAmount = rotateAmount + 180;
			} else if (getFacing().equals(BlockFace.WEST)) {
				rotateAmount = rotateAmount + 270;
			}
			loc.setYaw(rotateAmount);
		}
	}

	/**
	 * For up and down facings, shifts the translation by 0.52 in y and by plus or minus 0.51 in z;
	 * horizontal facings are left unchanged.
	 */
	public void test(Location loc, Transformation form) {
		if (getLocation().getBlock().getBlockData() instanceof Directional) {
			if (getFacing().equals(BlockFace.UP)) {
				form.getTranslation().set(form.getTranslation().x, form.getTranslation().y + 0.52, form.getTranslation().z + 0.51);
				return;
			} else if (getFacing().equals(BlockFace.DOWN)) {
				form.getTranslation().set(form.getTranslation().x, form.getTranslation().y + 0.52, form.getTranslation().z - 0.51);
				return;
			}
		}
	}

	/**
	 * Removes the entity and forgets it, so spawnLinkedDisplay can create a new one.
	 */
	public void removeLinkedDisplay() {
		if (linkedDisplay != null) {
			linkedDisplay.remove();
			linkedDisplay = null;
		}
	}

	/**
	 * Serialized skin stack set by applySkin; getDisplayStack returns null until it is set, and
	 * then no display spawns.
	 */
	private String displayStackString = null;

	public String getDisplayStackString() {
		return displayStackString;
	}

	public void setDisplayStackString(ItemStack stack) {
		displayStackString = TUItems.createStackString(stack);
	}

	public ItemStack getDisplayStack() {
		if (getDisplayStackString() != null) {
			return TUItems.createStackFromString(getDisplayStackString(), true);
		}
		return null;
	}

	private transient ItemStack tempDisplayStack;

	/**
	 * Transient override; updates the live display now and is used by later spawns, but is not
	 * kept when the mover is loaded again.
	 */
	public void updateDisplayStack(ItemStack stack) {
		tempDisplayStack = stack;
		if (linkedDisplay != null) {
			linkedDisplay.setItemStack(stack);
		}
	}

	/**
	 * Replaces the filter list and rebuilds the expanded cache; clearCache also empties the output
	 * queue and IO types until buildMoverInfo restores them.
	 */
	public void setFilters(ArrayList<String> storedFilters) {
		this.storedFilters = storedFilters;
		clearCache();
		buildFilterCache();
	}

	/**
	 * Returns the live list, so changes made through it reach getFilters only after
	 * buildFilterCache runs.
	 */
	public ArrayList<String> getFilterStrings() {
		return storedFilters;
	}

	public ArrayList<MoverMod> getMods() {
		return mods;
	}

	/**
	 * Replaces the mod list without clearing location caches; mods that move inputs or outputs
	 * need clearCache before they take effect.
	 */
	public void setMods(ArrayList<MoverMod> mods) {
		this.mods = mods;
	}

	private transient World world;
	private transient int chunkX = -1;
	private transient int chunkZ = -1;

	/**
	 * Resolves the world by name once and records the chunk coordinates as block coordinates
	 * shifted right by 4 (16 blocks per chunk); they stay -1 until this runs, and a null world is
	 * looked up again next call.
	 */
	public World getWorld() {
		if (world == null) {
			world = Bukkit.getWorld(getLocation().getWorld().getName());
			chunkX = getLocation().getBlockX() >> 4;
			chunkZ = getLocation().getBlockZ() >> 4;
		}
		return world;
	}

	/**
	 * getWorld runs before the arguments are read, so the chunk coordinates are set before use.
	 */
	public boolean isChunkLoaded() {
		return getWorld().isChunkLoaded(chunkX, chunkZ);
	}
}

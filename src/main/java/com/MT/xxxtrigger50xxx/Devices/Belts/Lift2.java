/*
 * Models one transport lift on a fence block that carries up to four item stacks in a left and a
 * right lane, each with a back and a front slot. Stacks persist as strings and appear in the world
 * as Item or ItemDisplay entities. The destination lift, the slot locations and the entities are
 * transient and rebuilt after loading. determineLiftPath must run before either off-track move,
 * because the track paths are only set there. An off-track move hands a front stack to the next
 * lift's back slot, and a back-to-front move then advances a stack into a freed front slot.
 * closestPlayerDistance gates display spawning, the fence check and chunk tickets.
 */
package com.MT.xxxtrigger50xxx.Devices.Belts;

import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.PlayerData;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;

public class Lift2 extends Saveable {
	
	/**
	 * Lane a stack leaves on; determineTrackPaths sets LEFT and RIGHT when a destination exists
	 * and DEAD_END otherwise.
	 */
	private enum TrackPath {
		LEFT,
		RIGHT,
		DEAD_END
	}
	
	/**
	 * Outcome of one off-track move, used to pick where the moved entity is teleported.
	 */
	public static enum TrackMoveResult {
		FULL,
		MOVED_TO_RB,
		MOVED_TO_LB,
		MOVED_TO_RF,
		MOVED_TO_LF,
		NO_ITEM
	}
	
	/**
	 * Slot names: L or R for the lane, F or B for front (next to leave) or back (entry side).
	 */
	public static enum LiftSlot {
		LF,
		LB,
		RF,
		RB
	}

	/**
	 * Which entity kind updateItem spawns to show a stack; chosen by loadLiftConfig.
	 */
	public enum LiftEntityType {
		ITEM,
		DISPLAY
	}

	/**
	 * Every dropped Item spawned by updateItem in ITEM mode is added here.
	 */
	public static ArrayList<Item> noPickups = new ArrayList<Item>();
	
	private static final long serialVersionUID = 1L;
	
	public transient int depth;
	
	private String locString;
	private transient Entity leftDisplayF;
	private transient Entity rightDisplayF;
	private transient Entity leftDisplayB;
	private transient Entity rightDisplayB;
	private transient ItemStack leftStackF;
	private transient ItemStack rightStackF;
	private transient ItemStack leftStackB;
	private transient ItemStack rightStackB;
	/**
	 * Written by saveItemStacks and read back by loadItemStacks, since the ItemStack fields are
	 * transient and not serialized.
	 */
	private String leftStackFSTR;  //the persistent ways the itemstacks get saved
	private String leftStackBSTR;
	private String rightStackFSTR;
	private String rightStackBSTR;
	
	/**
	 * Both getLiftSlots and the slot-location getters compare this against UP and DOWN.
	 */
	private BlockFace direction;  //up or down
	private BlockFace rotation;  //which rotation it was placed at
	private int liftSpeed = 1;
	private boolean isRemoved = false;
	
	private UUID placer;
	
	public transient double closestPlayerDistance;
	
	/**
	 * Registers with LiftManager.db under the location string with each / replaced by ==, then
	 * sets the direction, which also clears the location caches and displays.
	 */
	public Lift2(Location loc, BlockFace direction, BlockFace rotation) {
		super("Lift Data", TUMaths.locationString(loc).replace("/", "=="));
		setSave(false);
		locString = TUMaths.locationString(loc);
		LiftManager.db.addData(this); //register
		setDirection(direction);
		setRotation(rotation);
	}
	
	@Override
	public void onCreate(boolean isFirstTime) {
		// On a reload the block is checked straight away with forceUpdate set, so a lift whose
		// fence is gone is removed before its stacks are restored.
		if (!isFirstTime) {
			validationCheck(true);
			closestPlayerDistance = 1000;
		}
		
		loadItemStacks();
		// closestPlayerDistance is transient, so it is reset to 1000 here; updateItemDisplays,
		// validationCheck and liftChunkUnloadPausing compare it against the configured distances.
		closestPlayerDistance = 1000;
	}

	@Override
	public void onSave() {
		saveItemStacks();
	}

	//IO

	private void loadItemStacks() {
		if (leftStackFSTR != null) {
			leftStackF = TUItems.createStackFromString(leftStackFSTR);
		}
		if (leftStackBSTR != null) {
			leftStackB = TUItems.createStackFromString(leftStackBSTR);
		}
		if (rightStackFSTR != null) {
			rightStackF = TUItems.createStackFromString(rightStackFSTR);
		}
		if (rightStackBSTR != null) {
			rightStackB = TUItems.createStackFromString(rightStackBSTR);
		}
	}

	/**
	 * Clears all four strings first so an emptied slot does not keep an old stack string from a
	 * previous save.
	 */
	private void saveItemStacks() {
		leftStackFSTR = null;  //remove old ones
		leftStackBSTR = null;
		rightStackFSTR = null;
		rightStackBSTR = null;
		if (leftStackF != null) {
			leftStackFSTR = TUItems.createStackString(leftStackF);
		}
		if (leftStackB != null) {
			leftStackBSTR = TUItems.createStackString(leftStackB);
		}
		if (rightStackF != null) {
			rightStackFSTR = TUItems.createStackString(rightStackF);
		}
		if (rightStackB != null) {
			rightStackBSTR = TUItems.createStackString(rightStackB);
		}
	}

	//for perf
	private transient Location leftForwardCache = null;
	
	/**
	 * Slot positions start at the block centre raised by .74, shift .25 sideways by rotation, and
	 * shift .25 along the travel direction for the front slots. Example: a lift at (10,64,10)
	 * facing NORTH going UP gives (10.25, 64.99, 10.5) here; the right front is (10.75, 64.99,
	 * 10.5) and the back slots sit at y 64.49.
	 */
	public Location getLeftFrontLocation() {
		// Returns a clone so callers that call add() on the result cannot move the cached point.
		if (leftForwardCache != null) return leftForwardCache.clone();
		
		Location loc = getLocation().add(.5, .74, .5);
		if (getRotation().equals(BlockFace.NORTH)) {
			loc.setX(loc.getX() - .25);
		}
		if (getRotation().equals(BlockFace.SOUTH)) {
			loc.setX(loc.getX() + .25);
		}
		if (getRotation().equals(BlockFace.EAST)) {
			loc.setZ(loc.getZ() - .25);
		}
		if (getRotation().equals(BlockFace.WEST)) {
			loc.setZ(loc.getZ() + .25);
		}
		
		
		if (getDirection().equals(BlockFace.UP)) {
			loc.setY(loc.getY() + .25);
		}
		if (getDirection().equals(BlockFace.DOWN)) {
			loc.setY(loc.getY() - .25);
		}
		leftForwardCache = loc;
		return loc.clone();
	}
	
	private transient Location leftBackCache = null;
	
	/**
	 * Same lateral shift as the left front, but offset .25 against the travel direction, so back
	 * and front are half a block apart vertically.
	 */
	public Location getLeftBackLocation() {
		if (leftBackCache != null) return leftBackCache.clone();
		
		Location loc = getLocation().add(.5, .74, .5);
		if (getRotation().equals(BlockFace.NORTH)) {
			loc.setX(loc.getX() - .25);
		}
		if (getRotation().equals(BlockFace.SOUTH)) {
			loc.setX(loc.getX() + .25);
		}
		if (getRotation().equals(BlockFace.EAST)) {
			loc.setZ(loc.getZ() - .25);
		}
		if (getRotation().equals(BlockFace.WEST)) {
			loc.setZ(loc.getZ() + .25);
		}

		

		if (getDirection().equals(BlockFace.UP)) {
			loc.setY(loc.getY() - .25);
		}
		if (getDirection().equals(BlockFace.DOWN)) {
			loc.setY(loc.getY() + .25);
		}
		leftBackCache = loc;
		return loc.clone();
	}
	
	private transient Location rightForwardCache = null;
	
	/**
	 * Lateral offset is mirrored from the left side; the vertical offset matches the left front.
	 */
	public Location getRightFrontLocation() {
		if (rightForwardCache != null) return rightForwardCache.clone();
		
		Location loc = getLocation().add(.5, .74, .5);
		if (getRotation().equals(BlockFace.NORTH)) {
			loc.setX(loc.getX() + .25);
		}
		if (getRotation().equals(BlockFace.SOUTH)) {
			loc.setX(loc.getX() - .25);
		}
		if (getRotation().equals(BlockFace.EAST)) {
			loc.setZ(loc.getZ() + .25);
		}
		if (getRotation().equals(BlockFace.WEST)) {
			loc.setZ(loc.getZ() - .25);
		}
		
		if (getDirection().equals(BlockFace.UP)) {
			loc.setY(loc.getY() + .25);
		}
		if (getDirection().equals(BlockFace.DOWN)) {
			loc.setY(loc.getY() - .25);
		}
		rightForwardCache = loc;
		return loc.clone();
	}
	
	private transient Location rightBackCache = null;
	
	public Location getRightBackLocation() {
		if (rightBackCache != null) return rightBackCache.clone();
		
		Location loc = getLocation().add(.5, .74, .5);

		if (getRotation().equals(BlockFace.NORTH)) {
			loc.setX(loc.getX() + .25);
		}
		if (getRotation().equals(BlockFace.SOUTH)) {
			loc.setX(loc.getX() - .25);
		}
		if (getRotation().equals(BlockFace.EAST)) {
			loc.setZ(loc.getZ() + .25);
		}
		if (getRotation().equals(BlockFace.WEST)) {
			loc.setZ(loc.getZ() - .25);
		}
		
		if (getDirection().equals(BlockFace.UP)) {
			loc.setY(loc.getY() - .25);
		}
		if (getDirection().equals(BlockFace.DOWN)) {
			loc.setY(loc.getY() + .25);
		}
		rightBackCache = loc;
		return loc.clone();
	}
	
	private transient Location cachedLocation;
	
	/**
	 * Parses locString once and hands out clones, so callers may mutate the result freely.
	 */
	public Location getLocation() {
		if (cachedLocation == null) {
			cachedLocation = TUMaths.getStringLocation(locString);
		}
		return cachedLocation.clone();
	}
	
	/**
	 * The destination must be resolved before the track paths, because the paths depend only on
	 * whether a destination exists.
	 */
	public void determineLiftPath() {
		determineNextLift();
		determineTrackPaths();
	}
	
	/**
	 * Set by any stack move in this lift during a step; cleared by resetMoveValues.
	 */
	public boolean movedAnything = false;
	public boolean skipSound = false;
	public TrackMoveResult leftResult;  //result of the movement
	public TrackMoveResult rightResult;
	
	/**
	 * The lift one block along this lift's direction; reused across steps until it is flagged
	 * removed or setDirection clears it.
	 */
	public transient Lift2 destination;
	private transient TrackPath leftTargetTrack;
	private transient TrackPath rightTargetTrack;
	
	public void resetMoveValues() {
		leftResult = null;
		rightResult = null;
		movedAnything = false;
	}

	/**
	 * Resets each existing display's ticks-lived counter to 1.
	 */
	public void tagDisplays() {
		if (leftDisplayF != null) leftDisplayF.setTicksLived(1);
		if (leftDisplayB != null) leftDisplayB.setTicksLived(1);

		if (rightDisplayF != null) rightDisplayF.setTicksLived(1);
		if (rightDisplayB != null) rightDisplayB.setTicksLived(1);
	}
	
	/**
	 * Precondition: determineLiftPath has run, since leftTargetTrack is null until then. The stack
	 * moves first through moveLeftTrack; only when a stack actually moved and a front entity
	 * exists is that entity handed to the matching slot field of the destination and teleported to
	 * that slot's position.
	 */
	public void moveLeftSideOffTrack() {
		if (leftTargetTrack.equals(TrackPath.DEAD_END)) return;
		
		leftResult = moveLeftTrack();
		if (leftDisplayF == null) return;
		
		if (leftResult == TrackMoveResult.FULL || leftResult == TrackMoveResult.NO_ITEM) return;
		
        Location tpLocation = null;
		if (leftTargetTrack.equals(TrackPath.LEFT)) {
			if (leftResult.equals(TrackMoveResult.MOVED_TO_LB)) {	
				tpLocation = destination.getLeftBackLocation();
				destination.leftDisplayB = leftDisplayF;
			}
			if (leftResult.equals(TrackMoveResult.MOVED_TO_LF)) {
				tpLocation = destination.getLeftFrontLocation();
				destination.leftDisplayF = leftDisplayF;
			}
		}
		if (leftTargetTrack.equals(TrackPath.RIGHT) && leftResult.equals(TrackMoveResult.MOVED_TO_RB)) {
			tpLocation = destination.getRightBackLocation();
			destination.rightDisplayB = leftDisplayF;
		}


		// With smooth movement the display gets an interpolated teleport duration, and the
		// teleport is scheduled one tick later rather than done now.
		if (BeltManager.usingSmoothMovement()) {
            Display display = (Display) leftDisplayF;
            display.setTeleportDuration(getLiftDelay());

            // tpLocation is copied into a local variable so the lambda captures a variable that is
            // never reassigned.
            Location delayedLocation = tpLocation;
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), () -> {
                display.teleport(delayedLocation);
            }, 1L);
        } else {
            leftDisplayF.teleport(tpLocation);
        }
	    // The entity now belongs to the destination, so this lift drops its reference without
	    // removing the entity.
	    leftDisplayF = null;
	}

	/**
	 * Runs only when the back slot has a stack and the front slot is empty. The stack moves even
	 * if no entity exists; the entity, if any, is reused and glided forward rather than respawned.
	 */
	public void moveLeftBackToFront() {
		if (getLeftBackStack() == null || getLeftFrontStack() != null) return;
		
		setLeftFrontStack(getLeftBackStack());
		setLeftBackStack(null);
		movedAnything = true;

		if (leftDisplayB == null) return;
		
	    leftDisplayF = leftDisplayB;
	    Location tpLocation = getLeftFrontLocation();

		if (BeltManager.usingSmoothMovement()) {
            Display display = (Display) leftDisplayF;
            display.setTeleportDuration(getLiftDelay());

            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), () -> {
                display.teleport(tpLocation);
            }, 1L);
        } else {
            leftDisplayF.teleport(tpLocation);
        }
	    leftDisplayB = null;
		// Refreshes both left slots, spawning or removing entities where the stack and entity
		// fields no longer agree.
		updateLeftItemDisplays();
	}
	
	/**
	 * Mirror of moveLeftSideOffTrack for the right lane; the same precondition on
	 * determineLiftPath applies.
	 */
	public void moveRightSideOffTrack() {
		if (rightTargetTrack.equals(TrackPath.DEAD_END)) return;
		
		rightResult = moveRightTrack();
		if (rightDisplayF == null) return;
		
		if (rightResult == TrackMoveResult.FULL || rightResult == TrackMoveResult.NO_ITEM) return;
		
        Location tpLocation = null;
		if (rightTargetTrack.equals(TrackPath.RIGHT)) {
			if (rightResult.equals(TrackMoveResult.MOVED_TO_RB)) {
				tpLocation = destination.getRightBackLocation();
				destination.rightDisplayB = rightDisplayF;
			}
			if (rightResult.equals(TrackMoveResult.MOVED_TO_RF)) {
				tpLocation = destination.getRightFrontLocation();
				destination.rightDisplayF = rightDisplayF;
			}
		}
		if (rightTargetTrack.equals(TrackPath.LEFT) && rightResult.equals(TrackMoveResult.MOVED_TO_LB)) {
			tpLocation = destination.getLeftBackLocation();
			destination.leftDisplayB = rightDisplayF;
		}

		if (BeltManager.usingSmoothMovement()) {
            Display display = (Display) rightDisplayF;
            display.setTeleportDuration(getLiftDelay());

            Location delayedLocation = tpLocation;
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), () -> {
                display.teleport(delayedLocation);
            }, 1L);
        } else {
            rightDisplayF.teleport(tpLocation);
        }
	    rightDisplayF = null;
	}

	/**
	 * Half the teleport duration, with extra ticks at the higher speeds. Speed 1: 20/2 = 10; speed
	 * 2: 10/2 = 5; speed 3: 7/2 = 3, plus 2 gives 5; speed 4: 5/2 = 2, plus 3 gives 5.
	 */
	private int getLiftDelay() {
		int delay = getTeleportDuration() / 2;

		if (getLiftSpeed() == 3) {
			delay += 2;
		}

		if (getLiftSpeed() == 4) {
			delay += 3;
		}
		
		return delay;
	}
	
	/**
	 * Mirror of moveLeftBackToFront for the right lane.
	 */
	public void moveRightBackToFront() {
		if (getRightBackStack() == null || getRightFrontStack() != null) return;
		
		setRightFrontStack(getRightBackStack());
		setRightBackStack(null);
		movedAnything = true;

		if (rightDisplayB == null) return;
		
	    rightDisplayF = rightDisplayB;
	    Location tpLocation = getRightFrontLocation();

		if (BeltManager.usingSmoothMovement()) {
            Display display = (Display) rightDisplayF;
            display.setTeleportDuration(getLiftDelay());

            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), () -> {
                display.teleport(tpLocation);
            }, 1L);
        } else {
            rightDisplayF.teleport(tpLocation);
        }
	    rightDisplayB = null;
		updateRightItemDisplays();
	}
	
	private void determineNextLift() {
		// A removed lift sets isRemoved in removeLift, which lets a neighbour drop its stale
		// reference here and look up again.
		if (destination != null && destination.isRemoved()) destination = null;
		
		if (destination == null) {
			// Looks up the lift one block away along the travel direction; if none is found,
			// destination stays null and both tracks become DEAD_END.
			Lift2 lift = LiftManager.getLift(getLocation().add(getDirection().getDirection()));
			if (lift != null) destination = lift;
		}
	}
	
	private void determineTrackPaths() {
		if (destination != null) {
			leftTargetTrack = TrackPath.LEFT;
			rightTargetTrack = TrackPath.RIGHT;
		} else {
			leftTargetTrack = TrackPath.DEAD_END;
			rightTargetTrack = TrackPath.DEAD_END;
		}
	}

	private TrackMoveResult moveLeftTrack() {
		// Moves only when this lift has a left front stack, the left track is active and the
		// destination travels the same way; otherwise NO_ITEM is returned even if a stack is
		// present.
		if (leftStackF != null && leftTargetTrack.equals(TrackPath.LEFT) && destination.getDirection().equals(getDirection())) {
			// The destination's back slot must be empty; a stack is never merged into an occupied
			// slot, and FULL leaves it in place for a later step.
			if (destination.leftStackB == null) {
				destination.leftStackB = leftStackF;
				leftStackF = null;
				movedAnything = true;
				return TrackMoveResult.MOVED_TO_LB;
			} else return TrackMoveResult.FULL;
		} else return TrackMoveResult.NO_ITEM;
	}

	private TrackMoveResult moveRightTrack() {
		// Moves the right front stack into the destination's right back slot when that slot is
		// empty.
		if (rightStackF != null && rightTargetTrack.equals(TrackPath.RIGHT)) {
			if (destination.rightStackB == null) {
				destination.rightStackB = rightStackF;
				rightStackF = null;
				movedAnything = true;
				return TrackMoveResult.MOVED_TO_RB;
			} else return TrackMoveResult.FULL;
		} else return TrackMoveResult.NO_ITEM;
	}
	
	/**
	 * Does nothing unless occlusion is enabled. Each player in the lift's world is checked against
	 * every display, using half the rail distance; when occlusion is opt-in, players who have not
	 * enabled it are skipped.
	 */
	public void displayOcclusion() {
		if (!MineMain.useOcclusion) return;
		Player[] worldPlayers = MinetorioListener.currentPlayersByWorld.get(getLocation().getWorld());
		if (worldPlayers == null) return;
		
		Location location = getLocation();
		for (Player player : worldPlayers) {
			if (MineMain.optInOcclusion && !PlayerData.getPlayerData(player.getUniqueId().toString()).usingOcclusion()) continue;
			
			if (leftDisplayF != null) MineUtil.displayOccluding(player, location, leftDisplayF, MineMain.beltRailDistance/2);
			if (leftDisplayB != null) MineUtil.displayOccluding(player, location, leftDisplayB, MineMain.beltRailDistance/2);
			
			if (rightDisplayF != null) MineUtil.displayOccluding(player, location, rightDisplayF, MineMain.beltRailDistance/2);
			if (rightDisplayB != null) MineUtil.displayOccluding(player, location, rightDisplayB, MineMain.beltRailDistance/2);
		}
	}
	
	/**
	 * left and front select one of the four slots. With a stack present, an entity that is still
	 * alive is kept; a missing or dead one is replaced by a new entity at the slot position. With
	 * no stack, the slot's entity is removed.
	 */
	public void updateItem(boolean left, boolean front) {
		ItemStack convStack = null;
		Entity entity = null;
		if (left && front) convStack = leftStackF;
		if (left && !front) convStack = leftStackB;
		if (!left && front) convStack = rightStackF;
		if (!left && !front) convStack = rightStackB;
		
		if (convStack != null) {
			if (left && front) entity = leftDisplayF;
			if (left && !front) entity = leftDisplayB;
			if (!left && front) entity = rightDisplayF;
			if (!left && !front) entity = rightDisplayB;
			if (entity != null && !entity.isDead()) return;
			
			Location loc = null;
			if (left && front) loc = getLeftFrontLocation();
			if (left && !front) loc = getLeftBackLocation();
			if (!left && front) loc = getRightFrontLocation();
			if (!left && !front) loc = getRightBackLocation();
			
			// ITEM mode drops a real item with zero velocity, no gravity and a no-pickup tag so it
			// hovers at the slot.
			if (liftType.equals(LiftEntityType.ITEM)) {
				Item item = loc.getWorld().dropItem(loc, convStack);
				item.setMetadata(MineMain.noPickupMetaValue, new FixedMetadataValue(MineMain.getPlugin(), MineMain.noPickupMetaValue));
				item.getPersistentDataContainer().set(Device.iconStackKey, PersistentDataType.BOOLEAN, true);
				item.setVelocity(new Vector());
				item.setGravity(false);
				if (left && front) leftDisplayF = item;
				if (left && !front) leftDisplayB = item;
				if (!left && front) rightDisplayF = item;
				if (!left && !front) rightDisplayB = item;
				
				noPickups.add(item);
			}

			// DISPLAY mode spawns an ItemDisplay sized by getDisplayScale and records it in
			// allDisplays.
			if (liftType.equals(LiftEntityType.DISPLAY)) {
				ItemDisplay display = loc.getWorld().spawn(loc, ItemDisplay.class);
				MineUtil.setDisposableEntity(display);

				display.setTransformation(getDisplayScale(display, convStack));
				display.setItemStack(convStack);
				display.setMetadata("MT-BELTDISPLAY",new FixedMetadataValue(MineMain.getPlugin(), true));
				display.getPersistentDataContainer().set(Device.iconStackKey, PersistentDataType.BOOLEAN, true);

				allDisplays.add(display);
				if (left && front) leftDisplayF = display;
				if (left && !front) leftDisplayB = display;
				if (!left && front) rightDisplayF = display;
				if (!left && !front) rightDisplayB = display;
			}
		} else {
			if (left && front) removeLeftFrontDisplay();
			if (left && !front) removeLeftBackDisplay();
			if (!left && front) removeRightFrontDisplay();
			if (!left && !front) removeRightBackDisplay();
		}
	}
	
	/**
	 * Within beltDistance, entities are kept in step with the stacks; beyond it, all entities are
	 * removed while the stacks stay.
	 */
	public void updateItemDisplays() {
		if (closestPlayerDistance <= MineMain.beltDistance) {
			updateLeftItemDisplays();
			updateRightItemDisplays();
		} else removeItemDisplays();
	}
	
	private void updateLeftItemDisplays() {
		updateItem(true, true);
		updateItem(true, false);
	}
	
	private void updateRightItemDisplays() {
		updateItem(false, true);
		updateItem(false, false);
	}
	
	/**
	 * The stacks stay untouched; only the entities are removed and the references nulled.
	 */
	public void removeItemDisplays() { //remove and set null
		removeLeftFrontDisplay();
		removeLeftBackDisplay();
		removeRightFrontDisplay();
		removeRightBackDisplay();
	}
	
	private void removeLeftFrontDisplay() {
		if (leftDisplayF == null) return;
		leftDisplayF.remove();
		leftDisplayF = null;
	}
	
	private void removeLeftBackDisplay() {
		if (leftDisplayB == null) return;
		leftDisplayB.remove();
		leftDisplayB = null;
	}
	
	private void removeRightFrontDisplay() {
		if (rightDisplayF == null) return;
		rightDisplayF.remove();
		rightDisplayF = null;
	}
	
	private void removeRightBackDisplay() {
		if (rightDisplayB == null) return;
		rightDisplayB.remove();
		rightDisplayB = null;
	}
	
	public void updateVisuals() {
		updateItemDisplays();
	}

	/**
	 * Speeds 2, 3 and 4 map to their named items; any other value yields the basic lift.
	 */
	public static ItemStack getLiftStack(int speed) {
		if (speed == 2) return MineItems.getIndustrialItem("Fast Transport Lift");
		if (speed == 3) return MineItems.getIndustrialItem("Express Transport Lift");
		if (speed == 4) return MineItems.getIndustrialItem("Turbo Transport Lift");
		return MineItems.getIndustrialItem("Transport Lift");
	}
	
	public static boolean isLiftStack(ItemStack stack) {
		if (MineItems.isIndustrialItem(stack, "Transport Lift")) return true;
		if (MineItems.isIndustrialItem(stack, "Fast Transport Lift")) return true;
		if (MineItems.isIndustrialItem(stack, "Express Transport Lift")) return true;
		if (MineItems.isIndustrialItem(stack, "Turbo Transport Lift")) return true;
		
		return false;
	}
	
	/**
	 * The fence check runs when a player is within beltRailDistance or forceUpdate is set. The
	 * lift is removed if the block material name does not contain _FENCE.
	 */
	public void validationCheck(boolean forceUpdate) {
		if (isRemoved()) return;
		if (closestPlayerDistance <= MineMain.beltRailDistance || forceUpdate) {
		    if (!getLocation().getBlock().getType().toString().contains("_FENCE")) {
                removeLift();
                return;
            }
		}
	}
	
	/**
	 * isRemoved is set first so neighbours holding this lift as their destination drop it; the
	 * entities are cleared and the entry leaves LiftManager.db.
	 */
	public void removeLift() {
		isRemoved = true;
		removeItemDisplays();
		remove();
		LiftManager.db.removeData(this);
	}

	//Items

	public void releaseItems(boolean popEffect) {
		if (leftStackF != null) {
			Item item = getLocation().getWorld().dropItem(getLeftFrontLocation(), leftStackF);
			leftStackF = null;
			if (!popEffect) {
				item.setVelocity(new Vector());
			}
		}
		if (leftStackB != null) {
			Item item = getLocation().getWorld().dropItem(getLeftBackLocation(), leftStackB);
			leftStackB = null;
			if (!popEffect) {
				item.setVelocity(new Vector());
			}
		}
		if (rightStackF != null) {
			Item item = getLocation().getWorld().dropItem(getRightFrontLocation(), rightStackF);
			rightStackF = null;
			if (!popEffect) {
				item.setVelocity(new Vector());
			}
		}
		if (rightStackB != null) {
			Item item = getLocation().getWorld().dropItem(getRightBackLocation(), rightStackB);
			rightStackB = null;
			if (!popEffect) {
				item.setVelocity(new Vector());
			}
		}
		
		removeItemDisplays();
	}

	private transient boolean addedTicket = false;
	/**
	 * Holds one plugin chunk ticket while a player is within beltDistance and releases it once
	 * none is. addedTicket records whether the add succeeded, so a failed add is retried on the
	 * next call.
	 */
	public void liftChunkUnloadPausing() {
		boolean inFarRange =  closestPlayerDistance <= MineMain.beltDistance;
		if (inFarRange) {
            if (!addedTicket) {
                addedTicket = getLocation().getChunk().addPluginChunkTicket(MineMain.getPlugin());
            }
        }
		else if (addedTicket) {
			getLocation().getChunk().removePluginChunkTicket(MineMain.getPlugin());
			addedTicket = false;
		}
	}

	/**
	 * Entity travel time in ticks per speed: 1 is 20, 2 is 10, 3 is 7, 4 is 5; unknown speeds fall
	 * back to 20.
	 */
	public int getTeleportDuration() {
		if (getLiftSpeed() == 1) return 20;
		if (getLiftSpeed() == 2) return 10;
		if (getLiftSpeed() == 3) return 7;
		if (getLiftSpeed() == 4) return 5;
		return 20;
	}

	/**
	 * Decides which slots accept input arriving from fromDirection, with back slots listed first.
	 * Input along the travel direction gets both back slots, and SELF or a face on the rotation
	 * axis gets all four. Input opposite the travel direction gets both front slots, and the faces
	 * 90 and 270 degrees from the rotation get the left or right pair. Any other face gets an
	 * empty list.
	 */
	public List<LiftSlot> getLiftSlots(Location fromLocation, BlockFace fromDirection) {
		List<LiftSlot> slots = new ArrayList<LiftSlot>();
		
		// The up/down check comes first, so a vertical fromDirection never reaches the rotation
		// cases.
		if (fromDirection.equals(getDirection())) { //check up/down first, then rotation
			slots.add(LiftSlot.LB);   //left back and right back
			slots.add(LiftSlot.RB);
			return slots;
		
		} if (fromDirection.equals(BlockFace.SELF) || getRotation().equals(fromDirection) || getRotation().equals(fromDirection.getOppositeFace())) {  //same rotation
			slots.add(LiftSlot.LB);
			slots.add(LiftSlot.RB);
			slots.add(LiftSlot.LF);
			slots.add(LiftSlot.RF);
			return slots;
		}
		
		if (fromDirection.equals(getDirection().getOppositeFace())) {
			slots.add(LiftSlot.LF);
			slots.add(LiftSlot.RF);
			return slots;
		}
		
		if (fromDirection.equals(TUMaths.rotateBlockFace(getRotation(), 90))) { //left of the face, back connects to left back, fr to fl
			slots.add(LiftSlot.LB);
			slots.add(LiftSlot.LF);
			return slots;
		}
		
		if (fromDirection.equals(TUMaths.rotateBlockFace(getRotation(), 270))) { //right of face
			slots.add(LiftSlot.RB);
			slots.add(LiftSlot.RF);
			return slots;
		}
		
		return slots;
	}
	
	/**
	 * Overwrites the slot without checking for an existing stack, then refreshes entities if a
	 * player is close enough.
	 */
	public void setLiftItem(ItemStack stack, LiftSlot slot) {
		if (slot.equals(LiftSlot.LB)) setLeftBackStack(stack);
		if (slot.equals(LiftSlot.LF)) setLeftFrontStack(stack);
		
		if (slot.equals(LiftSlot.RB)) setRightBackStack(stack);
		if (slot.equals(LiftSlot.RF)) setRightFrontStack(stack);
		
		if (closestPlayerDistance <= MineMain.beltDistance) updateItemDisplays();
	}
	
	public ItemStack getLiftItem(LiftSlot slot) {
		if (slot.equals(LiftSlot.LB)) return getLeftBackStack();
		if (slot.equals(LiftSlot.LF)) return getLeftFrontStack();
		
		if (slot.equals(LiftSlot.RB)) return getRightBackStack();
		if (slot.equals(LiftSlot.RF)) return getRightFrontStack();
		
		return null;
	}
	
	/**
	 * Empties the slot and, when a player is near, lets updateItem remove its now-orphaned entity.
	 */
	public void removeLiftItem(LiftSlot slot) {
		if (slot.equals(LiftSlot.LB)) setLeftBackStack(null);
		if (slot.equals(LiftSlot.LF)) setLeftFrontStack(null);
		
		if (slot.equals(LiftSlot.RB)) setRightBackStack(null);
		if (slot.equals(LiftSlot.RF)) setRightFrontStack(null);
		
		if (closestPlayerDistance <= MineMain.beltDistance) updateItemDisplays();
	}
	
	/**
	 * Registers crude recipes of one oak fence plus 1, 3 or 6 redstone, or a redstone block, for
	 * speeds 1 to 4. The ingredient list is cleared and refilled between registrations.
	 */
	public static void addDefaultLiftRecipes() {
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.OAK_FENCE));
		ings.add(new ItemStack(Material.REDSTONE));
		
		RecipeUtils.addDefaultRecipe(Lift2.getLiftStack(1), ings, MTRecipe.RecipeType.CRUDE, false);

		ings.clear();
		ings.add(new ItemStack(Material.OAK_FENCE));
		ings.add(new ItemStack(Material.REDSTONE, 3));
		
		RecipeUtils.addDefaultRecipe(Lift2.getLiftStack(2), ings, MTRecipe.RecipeType.CRUDE, false);

		ings.clear();
		ings.add(new ItemStack(Material.OAK_FENCE));
		ings.add(new ItemStack(Material.REDSTONE, 6));

		RecipeUtils.addDefaultRecipe(Lift2.getLiftStack(3), ings, MTRecipe.RecipeType.CRUDE, false);

		ings.clear();
		ings.add(new ItemStack(Material.OAK_FENCE));
		ings.add(new ItemStack(Material.REDSTONE_BLOCK));

		RecipeUtils.addDefaultRecipe(Lift2.getLiftStack(4), ings, MTRecipe.RecipeType.CRUDE, false);
	}
	
	//get/set
	public BlockFace getDirection() {
		return direction;
	}

	/**
	 * Clears the destination, the four cached slot locations and all entities, so the next step
	 * looks up the new neighbour and respawns entities at the new positions.
	 */
	public void setDirection(BlockFace direction) {
		destination = null;  //to force redetermination if the direction is changed
		leftForwardCache = null;
		leftBackCache = null;
		rightForwardCache = null;
		rightBackCache = null; //force the cached locations to update
		removeItemDisplays();
		this.direction = direction;
	}

	public int getLiftSpeed() {
		return liftSpeed;
	}

	public void setLiftSpeed(int speed) {
		this.liftSpeed = speed;
	}

	public boolean isRemoved() {
		return isRemoved;
	}
	
	public void setLeftFrontStack(ItemStack stack) {
		leftStackF = stack;
	}

	public void setLeftBackStack(ItemStack stack) {
		leftStackB = stack;
	}
	
	public void setRightFrontStack(ItemStack stack) {
		rightStackF = stack;
	}

	public void setRightBackStack(ItemStack stack) {
		rightStackB = stack;
	}

	public ItemStack getLeftFrontStack() {
		return leftStackF;
	}

	public ItemStack getLeftBackStack() {
		return leftStackB;
	}

	public ItemStack getRightFrontStack() {
		return rightStackF;
	}

	public ItemStack getRightBackStack() {
		return rightStackB;
	}

	public UUID getPlacer() {
		return placer;
	}

	public void setPlacer(UUID placer) {
		this.placer = placer;
	}
	
	/**
	 * True when any of the four slots holds a stack.
	 */
	public boolean hasItems() {
		if (leftStackF != null) return true;
		if (leftStackB != null) return true;
		if (rightStackF != null) return true;
		if (rightStackB != null) return true;
		return false;
	}
	
	/**
	 * Edits the display's current transformation and returns it for setTransformation. Scale is
	 * .225, or .5 in classic mode; most block items use .125, and a player head uses .3. Because
	 * the head check runs last, a PLAYER_HEAD gets .3 even though it is a block. Outside classic
	 * mode the item is lowered by .225 and its left rotation's x component is set to 1.
	 */
	public static Transformation getDisplayScale(ItemDisplay display, ItemStack convStack) {
		Transformation form = display.getTransformation();

		double scale = .225;
		if (Lift2.classicItems) scale = .5;

		Material type = convStack.getType();
		if (type.isBlock() && !type.equals(Material.REDSTONE_TORCH) &&
		!type.equals(Material.REPEATER) && !type.equals(Material.COMPARATOR) &&
		!type.equals(Material.REDSTONE_TORCH) && !type.equals(Material.TORCH) &&
		!type.equals(Material.LEVER)) {
			scale = .125;
		}

		if (convStack.getType().equals(Material.PLAYER_HEAD)) {
			scale = .3;
		}

		if (!Lift2.classicItems) {
			form.getTranslation().y = -.225F;
		}

		if (!Lift2.classicItems) {
			//flip item sideways to stand up
			form.getLeftRotation().x = 1;
		}

		form.getScale().set(scale);

		return form;
	}

	/**
	 * Every ItemDisplay spawned by updateItem is added here.
	 */
	public static ArrayList<ItemDisplay> allDisplays = new ArrayList<ItemDisplay>();
	
	public static boolean animateLiftMovement = true;
	public static boolean classicItems = false;

	public static LiftEntityType liftType =  LiftEntityType.DISPLAY;

	/**
	 * Item Mode must exactly match an enum name, ITEM or DISPLAY; any other value leaves liftType
	 * unchanged. Smooth Movement is read into animateLiftMovement.
	 */
	public static void loadLiftConfig(Plugin plugin) { //check config for these values
		String mode = plugin.getConfig().getString("Item Mode");
		for (LiftEntityType type: LiftEntityType.values()) {
			if (type.toString().equals(mode)) {
				liftType = type;
				break;
			}
		}
		animateLiftMovement = plugin.getConfig().getBoolean("Smooth Movement");
	}

	public BlockFace getRotation() {
		return rotation;
	}

	/**
	 * Only stores the face; the cached slot locations are not cleared here.
	 */
	public void setRotation(BlockFace rotation) {
		this.rotation = rotation;
	}
}

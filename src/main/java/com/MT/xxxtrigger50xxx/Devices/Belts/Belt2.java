/*
 * Models one conveyor belt block that carries up to four item stacks in two lanes, left and right,
 * each with a front and a back slot, and passes them to the next belt. Construction registers the
 * belt with BeltManager.db, sets its facing, precomputes rail positions and resolves its path.
 * determineBeltPath picks a destination belt and maps each lane onto one of its lanes. The move
 * methods then shift front stacks into the destination and back stacks forward, handing the
 * matching display entities along with them. Railing, item entities and speed arrows are spawned
 * only while closestPlayerDistance is within configured ranges, and are removed beyond them. The
 * four stacks are stored as strings on save and rebuilt on load.
 */
package com.MT.xxxtrigger50xxx.Devices.Belts;

import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.DeviceDistanceHandler;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Vector3f;

public class Belt2 extends Saveable {

	//A permenant list of no-pickup items on conveyors
	public static ArrayList<Item> noPickups = new ArrayList<Item>();

	private static final long serialVersionUID = 1L;

	//-------------------------------  Constructor/Setup  ----

	public Belt2(Location loc, BlockFace direction, int speed) {
		// The save key uses the location string with every "/" replaced by "==", while locString
		// at 52 keeps the unmodified form, which getLocation parses back.
		super("Belt Location", TUMaths.locationString(loc).replace("/", "=="));
		this.setSave(false);

		// Must be set before anything calls getLocation, including bakeRailingLocations and
		// determineBeltPath below.
		this.locString = TUMaths.locationString(loc);

		this.setBeltSpeed(speed);

		BeltManager.db.addData(this);

		// setDirection also clears the destination, the position caches, the item displays and the
		// arrow, so it runs before the path is resolved.
		this.setDirection(direction);

		bakeRailingLocations();

		// On a new object determinedBeltAtLeastOnce is false, so the neighbour search in
		// determineNextBelt runs here whatever the player distance.
		determineBeltPath();
	}

	@Override
	public void onCreate(boolean isFirstTime) {
		// On reload the transient rail positions are rebuilt, and validationCheck(true) removes
		// the belt if its block is no longer a carpet, whatever the player distance.
		if(!isFirstTime) {
			bakeRailingLocations();
			validationCheck(true);

			// Parks the belt far from players until its real distance is set, so distance-gated
			// visuals stay off and determineNextBelt retries only while no path has been
			// determined yet.
			this.closestPlayerDistance = 1000;
		}

		// Gives updateRailing and clearRails a list to use; updateRailing reads its size.
		this.railing = new ArrayList<Display>();

		loadItemStacks();
	}


	@Override
	public void onSave() {
		saveItemStacks();
	}

	/**
	 * Rebuilds each transient stack from its string form; a null string leaves that slot empty.
	 */
	private void loadItemStacks() {
		if(leftStackFSTR != null) {
			this.leftStackF = TUItems.createStackFromString(leftStackFSTR);
		}

		if(leftStackBSTR != null) {
			this.leftStackB = TUItems.createStackFromString(leftStackBSTR);
		}

		if(rightStackFSTR != null) {
			this.rightStackF = TUItems.createStackFromString(rightStackFSTR);
		}

		if(rightStackBSTR != null) {
			this.rightStackB = TUItems.createStackFromString(rightStackBSTR);
		}
	}

	/**
	 * All four strings are reset first, so a slot emptied since the last save does not keep its
	 * old serialized stack.
	 */
	private void saveItemStacks() {
		leftStackFSTR = null;
		leftStackBSTR = null;
		rightStackFSTR = null;
		rightStackBSTR = null;
		if(leftStackF != null) { leftStackFSTR = TUItems.createStackString(leftStackF); }
		if(leftStackB != null) { leftStackBSTR = TUItems.createStackString(leftStackB); }
		if(rightStackF != null) { rightStackFSTR = TUItems.createStackString(rightStackF); }
		if(rightStackB != null) { rightStackBSTR = TUItems.createStackString(rightStackB); }
	}

	//-------------------------------  Item Positioning  ----

	private transient Location leftForwardCache = null;
	/**
	 * Starts at TUMaths.centerLocation(location, 0.3) and moves 0.25 toward the belt's left side
	 * and 0.25 toward its facing. For NORTH, that is 0.25 toward -X (west) and 0.25 toward -Z. The
	 * result is cached and a clone is returned, so callers cannot alter the cache. A non-cardinal
	 * direction leaves the center unshifted.
	 */
	public Location getLeftFrontLocation() {
		if(leftForwardCache != null) {
			return leftForwardCache.clone();
		}

		Location loc = TUMaths.centerLocation(this.getLocation(), 0.3);

		if(this.getDirection().equals(BlockFace.NORTH)) {
			loc.setX(loc.getX() - 0.25);  // WEST
			loc.setZ(loc.getZ() - 0.25);  // NORTH
		}

		if(this.getDirection().equals(BlockFace.EAST)) {
			loc.setZ(loc.getZ() - 0.25);  // NORTH
			loc.setX(loc.getX() + 0.25);  // EAST
		}

		if(this.getDirection().equals(BlockFace.SOUTH)) {
			loc.setX(loc.getX() + 0.25);  // EAST
			loc.setZ(loc.getZ() + 0.25);  // SOUTH
		}

		if(this.getDirection().equals(BlockFace.WEST)) {
			loc.setZ(loc.getZ() + 0.25);  // SOUTH
			loc.setX(loc.getX() - 0.25);  // WEST
		}

		leftForwardCache = loc;

		return loc.clone();
	}

	private transient Location leftBackCache = null;
	/**
	 * Same as the left-front point but 0.25 against the facing instead of along it, e.g. NORTH
	 * gives -X and +Z.
	 */
	public Location getLeftBackLocation() {
		if(leftBackCache != null) {
			return leftBackCache.clone();
		}

		Location loc = TUMaths.centerLocation(this.getLocation(), 0.3);

		if(this.getDirection().equals(BlockFace.NORTH)) {
			loc.setX(loc.getX() - 0.25);  // WEST
			loc.setZ(loc.getZ() + 0.25);  // SOUTH
		}

		if(this.getDirection().equals(BlockFace.EAST)) {
			loc.setZ(loc.getZ() - 0.25);  // NORTH
			loc.setX(loc.getX() - 0.25);  // WEST
		}

		if(this.getDirection().equals(BlockFace.SOUTH)) {
			loc.setX(loc.getX() + 0.25);  // EAST
			loc.setZ(loc.getZ() - 0.25);  // NORTH
		}

		if(this.getDirection().equals(BlockFace.WEST)) {
			loc.setZ(loc.getZ() + 0.25);  // SOUTH
			loc.setX(loc.getX() + 0.25);  // EAST
		}

		leftBackCache = loc;

		return loc.clone();
	}

	private transient Location rightForwardCache = null;
	/**
	 * Right-front point: 0.25 toward the belt's right side and 0.25 along its facing, e.g. NORTH
	 * gives +X and -Z.
	 */
	public Location getRightFrontLocation() {
		if(rightForwardCache != null) {
			return rightForwardCache.clone();
		}

		Location loc = TUMaths.centerLocation(this.getLocation(), 0.3);

		if(this.getDirection().equals(BlockFace.NORTH)) {
			loc.setX(loc.getX() + 0.25);  // EAST
			loc.setZ(loc.getZ() - 0.25);  // NORTH
		}

		if(this.getDirection().equals(BlockFace.EAST)) {
			loc.setZ(loc.getZ() + 0.25);  // SOUTH
			loc.setX(loc.getX() + 0.25);  // EAST
		}

		if(this.getDirection().equals(BlockFace.SOUTH)) {
			loc.setX(loc.getX() - 0.25);  // WEST
			loc.setZ(loc.getZ() + 0.25);  // SOUTH
		}

		if(this.getDirection().equals(BlockFace.WEST)) {
			loc.setZ(loc.getZ() - 0.25);  // NORTH
			loc.setX(loc.getX() - 0.25);  // WEST
		}

		rightForwardCache = loc;

		return loc.clone();
	}

	private transient Location rightBackCache = null;
	/**
	 * Right-back point: 0.25 toward the right side and 0.25 against the facing, e.g. NORTH gives
	 * +X and +Z.
	 */
	public Location getRightBackLocation() {
		if(rightBackCache != null) {
			return rightBackCache.clone();
		}

		Location loc = TUMaths.centerLocation(this.getLocation(), 0.3);

		if(this.getDirection().equals(BlockFace.NORTH)) {
			loc.setX(loc.getX() + 0.25);  // EAST
			loc.setZ(loc.getZ() + 0.25);  // SOUTH
		}

		if(this.getDirection().equals(BlockFace.EAST)) {
			loc.setZ(loc.getZ() + 0.25);  // SOUTH
			loc.setX(loc.getX() - 0.25);  // WEST
		}

		if(this.getDirection().equals(BlockFace.SOUTH)) {
			loc.setX(loc.getX() - 0.25);  // WEST
			loc.setZ(loc.getZ() - 0.25);  // NORTH
		}

		if(this.getDirection().equals(BlockFace.WEST)) {
			loc.setZ(loc.getZ() - 0.25);  // NORTH
			loc.setX(loc.getX() + 0.25);  // EAST
		}

		rightBackCache = loc;

		return loc.clone();
	} 

	//-------------------------------  Move items  -------------

	public void determineBeltPath() {
		determineNextBelt();
		determineTrackPaths();
	}

	/**
	 * movedAnything becomes true whenever a stack changes slot; leftResult and rightResult hold
	 * the outcome of the last off-track move, and resetMoveValues clears all three.
	 */
	public boolean movedAnything = false;
	public boolean skipSound = false;//Used in conveyor processing
	public TrackMoveResult leftResult, rightResult;
	public void resetMoveValues() {
		leftResult = null;
		rightResult = null;

		movedAnything = false;
	}

	/**
	 * Resets the lived-tick counter of each item entity this belt currently owns; a removed belt
	 * is skipped.
	 */
	public void tagDisplays() {
		if(isRemoved()) { return; }

		if(leftDisplayF != null) {
			leftDisplayF.setTicksLived(1);
		}
		if(leftDisplayB != null) {
			leftDisplayB.setTicksLived(1);
		}
		if(rightDisplayF != null) {
			rightDisplayF.setTicksLived(1);
		}
		if(rightDisplayB != null) {
			rightDisplayB.setTicksLived(1);
		}
	}

	public void moveLeftSideOffTrack() {
		//Dead end lower bvelt to here
		if(leftTargetTrack == TrackPath.DEAD_END) {
			return; 
		}

		// The stack moves before any entity is checked, so with no front display (e.g. visuals
		// culled) the item still transfers and only the visual hand-off is skipped.
		leftResult = moveLeftTrack();
		Location tpLocation = null;
		if(leftDisplayF == null) { return; } //belt seems to get a null here?

		// FULL and NO_ITEM leave everything in place. On a move, the same entity is handed to the
		// destination slot that received the stack, so no new entity is spawned.
		if((leftResult != TrackMoveResult.FULL) && (leftResult != TrackMoveResult.NO_ITEM)) {
			if(leftTargetTrack.equals(TrackPath.LEFT)) {
				if(leftResult.equals(TrackMoveResult.MOVED_TO_LB)) {
					tpLocation = destination.getLeftBackLocation();
					destination.leftDisplayB = leftDisplayF;
				}
				if(leftResult.equals(TrackMoveResult.MOVED_TO_LF)) {
					tpLocation = destination.getLeftFrontLocation();
					destination.leftDisplayF = leftDisplayF;
				}
			}

			if(leftTargetTrack.equals(TrackPath.RIGHT)) {
				if(leftResult.equals(TrackMoveResult.MOVED_TO_RB)) {
					tpLocation = destination.getRightBackLocation();
					destination.rightDisplayB = leftDisplayF;
				}
			}

			// The teleport duration makes the client interpolate the glide over the belt delay;
			// tpLocation is copied into an effectively final local so the anonymous Runnable can
			// capture it.
			if(BeltManager.usingSmoothMovement()) {//smooth belt
				Display display = (Display) leftDisplayF;

				display.setTeleportDuration(this.getBeltDelay());
				
				Location tpLocation2 = tpLocation;
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
					
					@Override
					public void run() {
						display.teleport(tpLocation2);
					}
				}, 1);//allow on create to complete before smoothing
			}else {
				leftDisplayF.teleport(tpLocation);//Instant updates
			}

			// Drops this belt's reference; the entity is now owned by the destination slot set
			// above.
			leftDisplayF = null;
		}
	}

	/**
	 * Advances the left back stack into an empty front slot; if the front is occupied nothing
	 * changes.
	 */
	public void moveLeftBackToFront() {
		if(getLeftBackStack() != null && getLeftFrontStack() == null) {
			this.setLeftFrontStack(getLeftBackStack());
			this.setLeftBackStack(null);

			this.movedAnything = true;

			Location tpLocation;
			// If no back entity exists, the stack has still moved and the front entity is left for
			// the next updateItemDisplays to spawn.
			if(leftDisplayB == null) { return; }//This is probably returning sometimes after a scope change. I need to guarenteed despawn left back every scope change. 
			leftDisplayF = leftDisplayB;
			tpLocation = this.getLeftFrontLocation();
			if(BeltManager.usingSmoothMovement()) {//smooth belt
				Display display = (Display) leftDisplayF; 
				display.setTeleportDuration(this.getBeltDelay());
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {

					@Override
					public void run() {
						display.teleport(tpLocation);
					}} , 1);//allow on create to complete before smoothing
			}else {
				leftDisplayF.teleport(tpLocation);//Instant updates
			}
			leftDisplayB = null;
			// Spawns entities for any slot whose stack has no live entity yet.
			updateLeftItemDisplays();
		}
	}

	/**
	 * Mirror of moveLeftSideOffTrack for the right lane; a right lane turning LEFT only ever lands
	 * in the destination's left back slot.
	 */
	public void moveRightSideOffTrack() {
		//Dead end lower bvelt to here
		if(rightTargetTrack == TrackPath.DEAD_END) {
			return;
		}

		rightResult = moveRightTrack();
		Location tpLocation = null;
		//This returns some times due to null display
		if(rightDisplayF == null) { return; } //belt seems to get a null here?


		if((rightResult != TrackMoveResult.FULL) && (rightResult != TrackMoveResult.NO_ITEM)) {
			if(rightTargetTrack.equals(TrackPath.RIGHT)) {
				if(rightResult.equals(TrackMoveResult.MOVED_TO_RB)) {
					tpLocation = destination.getRightBackLocation();
					destination.rightDisplayB = rightDisplayF;
				}
				if(rightResult.equals(TrackMoveResult.MOVED_TO_RF)) {
					tpLocation = destination.getRightFrontLocation();
					destination.rightDisplayF = rightDisplayF;
				}
			}

			if(rightTargetTrack.equals(TrackPath.LEFT)) {
				if(rightResult.equals(TrackMoveResult.MOVED_TO_LB)) {
					tpLocation = destination.getLeftBackLocation();
					destination.leftDisplayB = rightDisplayF;
				}
			}

			if(BeltManager.usingSmoothMovement()) {
				Display display = (Display) rightDisplayF; 
				display.setTeleportDuration(this.getBeltDelay());
				
				Location tpLocation2 = tpLocation;
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {

					@Override
					public void run() {
						display.teleport(tpLocation2);
					}
				} , 1);//allow on create to complete before smoothing
			}else {
				rightDisplayF.teleport(tpLocation);
			}
			rightDisplayF = null;
		}
	}

	/**
	 * Half the teleport duration plus a speed bonus: speed 1 gives 20/2 = 10, speed 2 gives 10/2 =
	 * 5, speed 3 gives 7/2 = 3 + 2 = 5, speed 4 gives 5/2 = 2 + 3 = 5 ticks.
	 */
	private int getBeltDelay() {
		int delay = this.getTeleportDuration()/2;
		
		if(this.getBeltSpeed() == 3) { delay += 2; }
		if(this.getBeltSpeed() == 4) { delay += 3; }
		
		return delay;
	}
	
	/**
	 * Right-lane counterpart of moveLeftBackToFront, with the same early return when no back
	 * entity exists.
	 */
	public void moveRightBackToFront() {
		if(getRightBackStack() != null && getRightFrontStack() == null) {
			this.setRightFrontStack(getRightBackStack());
			this.setRightBackStack(null);

			this.movedAnything = true;

			Location tpLocation;
			//This is probably returning sometimes after a scope change. I need to guarenteed despawn right back every scope change. 
			if(rightDisplayB == null) { return; }
			rightDisplayF = rightDisplayB;
			tpLocation = this.getRightFrontLocation();
			if(BeltManager.usingSmoothMovement()) {//smooth belt
				Display display = (Display) rightDisplayF; 
				display.setTeleportDuration(this.getBeltDelay());
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {

					@Override
					public void run() {
						display.teleport(tpLocation);
					}} , 1);//allow on create to complete before smoothing
			}else {
				rightDisplayF.teleport(tpLocation);//Instant updates
			}
			rightDisplayB = null;
			updateRightItemDisplays();
		}
	}

	//Y-SHIFTED OR VERTICL BELT MOVMENT
	public transient boolean veticalBeltMovement = false;
	private transient boolean determinedBeltAtLeastOnce = false;
	/**
	 * Drops a removed destination, then searches again only while players are within 32 blocks or
	 * if no search has run yet. Candidates are the block ahead, then one block above it, then one
	 * below. A candidate is rejected if it faces straight back at this belt or its block material
	 * (color) differs.
	 */
	private void determineNextBelt() {
		if(destination != null && destination.isRemoved()) {
			destination = null;
		}

		if(((destination == null) && (closestPlayerDistance <= 32)) || ((destination == null) && !determinedBeltAtLeastOnce)) {
			determinedBeltAtLeastOnce = true;

			Belt2 belt = BeltManager.getBelt(this.getLocation().add(this.getDirection().getDirection()));
			if((belt != null) && belt.getDirection().getOppositeFace().equals(this.getDirection())) {
				belt = null;
			}else if((belt != null) && (!belt.getColor().equals(this.getColor()))) {
				belt = null;
			}

			if(belt == null) {
				//Try to match with belts one YLEVEL UP?
				belt = BeltManager.getBelt(this.getLocation().add(this.getDirection().getDirection()).add(0, 1, 0));
			}

			if((belt != null) && belt.getDirection().getOppositeFace().equals(this.getDirection())) {
				belt = null;
			}else if((belt != null) && (!belt.getColor().equals(this.getColor()))) {
				belt = null;
			}else {
				veticalBeltMovement = true;
			}//end track level shifted up??

			if(belt == null) {
				//Try to match with belts one YLEVEL DOWN?
				belt = BeltManager.getBelt(this.getLocation().add(this.getDirection().getDirection()).add(0, -1, 0));
			}

			if((belt != null) && belt.getDirection().getOppositeFace().equals(this.getDirection())) {
				belt = null;
			}else if((belt != null) && (!belt.getColor().equals(this.getColor()))) {
				belt = null;
			}else {
				veticalBeltMovement = true;
			}//end track level shifted down??

			destination = belt;
		}
	}

	//-------------------------------  Move items  -------------
	public enum TrackMoveResult { FULL, MOVED_TO_RB, MOVED_TO_LB, MOVED_TO_RF, MOVED_TO_LF, NO_ITEM } 
	public enum BeltSlot { LF, LB, RF, RB }

	private enum TrackPath { LEFT, RIGHT, DEAD_END }
	private transient TrackPath leftTargetTrack, rightTargetTrack;

	/**
	 * Same facing or a corner destination keeps each lane on its own side. A destination facing
	 * this belt's 90-degree rotation sends both lanes to its right lane, and one facing the
	 * 270-degree rotation sends both to its left lane. No destination or an opposite facing gives
	 * DEAD_END for both.
	 */
	private void determineTrackPaths() {
		if(destination != null) {
			if(destination.getDirection().equals(this.getDirection())) {
				leftTargetTrack = TrackPath.LEFT;
				rightTargetTrack = TrackPath.RIGHT;

				return;
			}

			if(destination.isCornerBelt()) {
				leftTargetTrack = TrackPath.LEFT;
				rightTargetTrack = TrackPath.RIGHT;

				return;
			}

			BlockFace rightDirection = TUMaths.rotateBlockFace(this.getDirection(), 90);

			if(rightDirection.equals(destination.getDirection())) {
				leftTargetTrack = TrackPath.RIGHT;
				rightTargetTrack = TrackPath.RIGHT;

				return;
			}


			BlockFace leftDirection = TUMaths.rotateBlockFace(this.getDirection(), 270);

			if(leftDirection.equals(destination.getDirection())) {
				leftTargetTrack = TrackPath.LEFT;
				rightTargetTrack = TrackPath.LEFT;

				return;
			}
		}

		leftTargetTrack = TrackPath.DEAD_END;
		rightTargetTrack = TrackPath.DEAD_END;
	}

	public transient Belt2 destination;
	private boolean corner = false;

	/**
	 * Leaves the flag unchanged when the belt behind feeds straight in. Otherwise it counts side
	 * neighbours whose facing points into this block; exactly one such feeder marks a corner, and
	 * zero or two clear it.
	 */
	public void cornerCheck() {
		//Only belts with a valid destination are checked
		if((destination == null) || destination.isRemoved()) {
			return;
		}

		Belt2 behindBelt = BeltManager.getBelt(this.getLocation().add(this.getDirection().getOppositeFace().getDirection()));

		if((behindBelt != null) && behindBelt.getDirection().equals(this.getDirection())) {
			//Bail out, the belt behind feeds straight in
		}else {
			int beltCount = 0;

			BlockFace rightDirection = TUMaths.rotateBlockFace(this.getDirection(), 90);
			BlockFace leftDirection = TUMaths.rotateBlockFace(this.getDirection(), 270);

			Belt2 leftBelt = BeltManager.getBelt(this.getLocation().add(leftDirection.getDirection()));

			if((leftBelt != null)){
				if(leftBelt.getDirection().getOppositeFace().equals(leftDirection)) {
					beltCount++;
				}
			}

			Belt2 rightBelt = BeltManager.getBelt(this.getLocation().add(rightDirection.getDirection()));

			if((rightBelt != null)){
				if(rightBelt.getDirection().getOppositeFace().equals(rightDirection)) {
					beltCount++;
				}
			}

			if(beltCount == 1) {
				corner = true;
			}else {
				corner = false;
			}
		}
	}

	private boolean isCornerBelt() {
		return corner;
	}

	/**
	 * Runs only after moveLeftSideOffTrack has ruled out DEAD_END, so destination is set. Straight
	 * or corner destinations receive the stack in their left back slot, and a perpendicular
	 * left-lane target receives it in its left front slot. An occupied target returns FULL and
	 * keeps the stack here.
	 */
	private TrackMoveResult moveLeftTrack() {
		if(leftStackF != null) { 
			if(leftTargetTrack.equals(TrackPath.LEFT)) {
				if(destination.getDirection().equals(this.getDirection()) || destination.isCornerBelt()) {
					//Get lower belts left back slot
					if(destination.leftStackB == null) {
						destination.leftStackB = leftStackF;
						leftStackF = null;

						movedAnything = true;

						return TrackMoveResult.MOVED_TO_LB;
					}else {
						return TrackMoveResult.FULL;
					}
				}else {
					//Get lower belts left front slot
					if(destination.leftStackF == null) {
						destination.leftStackF = leftStackF;
						leftStackF = null;

						movedAnything = true;

						return TrackMoveResult.MOVED_TO_LF;
					}else {
						return TrackMoveResult.FULL;
					}
				}
			}

			if(leftTargetTrack.equals(TrackPath.RIGHT)) {
				if(destination.rightStackB == null) {
					destination.rightStackB = leftStackF;
					leftStackF = null;

					movedAnything = true;

					return TrackMoveResult.MOVED_TO_RB;
				}else {
					return TrackMoveResult.FULL;
				}
			}
		}

		return TrackMoveResult.NO_ITEM; 
	}



	/**
	 * Mirrors moveLeftTrack. A right-to-right move goes to the back slot when straight or cornered
	 * and to the front slot otherwise, while right-to-left goes to the left back slot.
	 */
	private TrackMoveResult moveRightTrack() {
		if(rightStackF != null) { 
			if(destination.getDirection().equals(this.getDirection()) || destination.isCornerBelt()) {
				if(rightTargetTrack.equals(TrackPath.RIGHT)) {
					if(destination.rightStackB == null) {
						destination.rightStackB = rightStackF;
						rightStackF = null;

						movedAnything = true;

						return TrackMoveResult.MOVED_TO_RB;
					}else {
						return TrackMoveResult.FULL;
					}
				}
			}else {
				if(rightTargetTrack.equals(TrackPath.RIGHT)) {
					if(destination.rightStackF == null) {
						destination.rightStackF = rightStackF;
						rightStackF = null;

						movedAnything = true;

						return TrackMoveResult.MOVED_TO_RF;
					}else {
						return TrackMoveResult.FULL;
					}
				}
			}

			if(rightTargetTrack.equals(TrackPath.LEFT)) {
				if(destination.leftStackB == null) {
					destination.leftStackB = rightStackF;
					rightStackF = null;

					movedAnything = true;

					return TrackMoveResult.MOVED_TO_LB;
				}else {
					return TrackMoveResult.FULL;
				}
			}
		}

		return TrackMoveResult.NO_ITEM; 
	}

	//------------------------------- Physical Render  --------

	private void bakeRailingLocations() {
		if(nRailLocation != null) { return; }
		
		Location loc = this.getLocation().add(0.5, 0, 0.5);

		nRailLocation = loc.clone().add(-0.5125, 0.125, -0.5125);
		sRailLocation = loc.clone().add(-0.5125, 0.125, 0.4450);

		eRailLocation = loc.clone().add(0.4450, 0.125, -0.5125);
		wRailLocation = loc.clone().add(-0.5125, 0.125, -0.5125);
	}

	private transient Location nRailLocation, sRailLocation, eRailLocation, wRailLocation;

	/**
	 * Adds a rail only on sides whose neighbouring block is air; rails are 1.025 long so adjacent
	 * rails overlap at corners.
	 */
	private ArrayList<Display> spawnRailing() {
		ArrayList<Display> railing = new ArrayList<Display>();

		Location loc = this.getLocation();

		float thickness = 0.07f;// dont forget to update all translations!
		float scaleY = 0.09375f;
		float scaleX = 1.00f;
		float scaleZ = thickness;

		if((loc.getBlock().getRelative(BlockFace.NORTH).getType().isAir())){
			BlockDisplay northSide = createBorderDisplay(nRailLocation, scaleX+0.025f, scaleY, scaleZ); 
			railing.add(northSide);
		}

		if((loc.getBlock().getRelative(BlockFace.SOUTH).getType().isAir())){
			BlockDisplay southSide = createBorderDisplay(sRailLocation, scaleX+0.025f, scaleY, scaleZ); 
			railing.add(southSide);
		}

		if((loc.getBlock().getRelative(BlockFace.EAST).getType().isAir())){
			BlockDisplay eastSide = createBorderDisplay(eRailLocation, scaleZ, scaleY, scaleX+0.025f);
			railing.add(eastSide);
		}

		if((loc.getBlock().getRelative(BlockFace.WEST).getType().isAir())){
			BlockDisplay westSide = createBorderDisplay(wRailLocation, scaleZ, scaleY, scaleX+0.025f); 
			railing.add(westSide);
		}

		//Fix issue where translation list can be wiped out in northSide or similar. Project just had translation x,y,z 0
		for(Display display : railing) {
			Transformation form = display.getTransformation();
			Vector3f trans = form.getTranslation(); 
			trans.set(0, 0-0.125f, 0);
			display.setTransformation(form);
		}

		return railing;
	}

	private static BlockData railData = Bukkit.createBlockData(Material.LIGHT_GRAY_CONCRETE);
	private static Display.Brightness brightness = new Display.Brightness(15, 15);

	/**
	 * The display is non-persistent, so it is not saved with the chunk and must be respawned by
	 * updateRailing.
	 */
	private BlockDisplay createBorderDisplay(Location loc, float scaleX, float scaleY, float scaleZ) {
		BlockDisplay display = loc.getWorld().spawn(loc, BlockDisplay.class);
		MineUtil.setDisposableEntity(display);
		display.setPersistent(false);
		display.setBlock(railData);
		display.setBrightness(brightness);

		Transformation transformation = display.getTransformation();
		transformation.getScale().set(scaleX, scaleY, scaleZ); 
		display.setTransformation(transformation);

		return display;
	}

	private transient ArrayList<Display> railing = new ArrayList<Display>();

	/**
	 * Removes the old rail entities before replacing the list so none are left orphaned.
	 */
	public void setRailing(ArrayList<Display> rails) {
		clearRails();
		railing = rails;
	}

	public void clearRails() {
		if(railing == null) { return; }

		for(Display display : railing) {
			display.remove();
		}

		railing.clear();
	}

	public ArrayList<Display> getRailing() {
		return railing;
	}

	//-------------------------------  Item GET functions  --------

	public ArrayList<Entity> getItemDisplays() {
		ArrayList<Entity> ids = new ArrayList<Entity>();

		if(leftDisplayF != null) { ids.add(leftDisplayF); }
		if(leftDisplayB != null) { ids.add(leftDisplayB); }
		if(rightDisplayF != null) { ids.add(rightDisplayF); }
		if(rightDisplayB != null) { ids.add(rightDisplayB); }

		return ids;
	}

	public ArrayList<Entity> getArrowDisplays() {
		ArrayList<Entity> ids = new ArrayList<Entity>();

		if(arrowDisplayLeft != null) { ids.add(arrowDisplayLeft); }
		if(arrowDisplayRight != null) { ids.add(arrowDisplayRight); }

		return ids;
	}

	//-------------------------------  Updates  ----------------

	public void updateRailing() {
		if(MineMain.allowBeltRails) {
			if(closestPlayerDistance <= MineMain.beltRailDistance) {
				if(!isRemoved() && (railing.size() == 0)) {
					setRailing(spawnRailing());
				}
			}else {//clear nearby belt rails
				this.clearRails();
			}
		}
	}

	/**
	 * Selects the stack and entity for one slot. A live entity is left as is. A missing or dead
	 * one is replaced at the slot position, either by a no-pickup, gravity-free dropped item or by
	 * a scaled ItemDisplay, depending on Lift2.liftType. Both are marked with Device.iconStackKey.
	 * An empty slot removes its entity.
	 */
	public void updateItem(boolean left, boolean front) {
		ItemStack convStack = null;
		Entity entity = null;

		if(left && front) {
			convStack = leftStackF;
		}

		if(left && !front) {
			convStack = leftStackB;
		}

		if(!left && front) {
			convStack = rightStackF;
		}

		if(!left && !front) {
			convStack = rightStackB;
		}

		if(convStack != null) {
			if(left && front) {
				entity = leftDisplayF;
			}

			if(left && !front) {
				entity = leftDisplayB;
			}

			if(!left && front) {
				entity = rightDisplayF;
			}

			if(!left && !front) {
				entity = rightDisplayB;
			}

			//If we already have an entity then do not generate another one.
			if(entity != null) {
				if(!entity.isDead()) {
					return;
				}
			}

			//Generate a new entity
			Location loc = null;
			if(left && front) {
				loc = getLeftFrontLocation();
			}

			if(left && !front) {
				loc = getLeftBackLocation();
			}

			if(!left && front) {
				loc = getRightFrontLocation();
			}

			if(!left && !front) {
				loc = getRightBackLocation();
			}

			if(Lift2.liftType.equals(Lift2.LiftEntityType.ITEM)) {
				Item item = loc.getWorld().dropItem(loc, convStack);
				item.setMetadata(MineMain.noPickupMetaValue, new FixedMetadataValue(MineMain.getPlugin(), MineMain.noPickupMetaValue));
				item.getPersistentDataContainer().set(Device.iconStackKey, PersistentDataType.BOOLEAN, true);

				item.setVelocity(new Vector()); 
				item.setGravity(false);

				if(left && front) {
					leftDisplayF = item;
				}

				if(left && !front) {
					leftDisplayB = item;
				}

				if(!left && front) {
					rightDisplayF = item;
				}

				if(!left && !front) {
					rightDisplayB = item;
				}

				noPickups.add(item);
			} 

			if(Lift2.liftType.equals(Lift2.LiftEntityType.DISPLAY)) {
				ItemDisplay display = loc.getWorld().spawn(loc, ItemDisplay.class);
				MineUtil.setDisposableEntity(display);

				display.setTransformation(Lift2.getDisplayScale(display, convStack));
				display.setItemStack(convStack);
				display.setMetadata("MT-BELTDISPLAY", new FixedMetadataValue(MineMain.getPlugin(), true));
				display.getPersistentDataContainer().set(Device.iconStackKey, PersistentDataType.BOOLEAN, true);
				allDisplays.add(display);

				if(left && front) {
					leftDisplayF = display;
				}

				if(left && !front) {
					leftDisplayB = display;
				}

				if(!left && front) {
					rightDisplayF = display;
				}

				if(!left && !front) {
					rightDisplayB = display;
				}
			}
		}else { 
			//If the stack for this slot is null
			if(left && front) {
				removeLeftFrontDisplay();
			}

			if(left && !front) {
				removeLeftBackDisplay();
			}

			if(!left && front) {
				removeRightFrontDisplay();
			}

			if(!left && !front) {
				removeRightBackDisplay();
			}
		}
	}

	/**
	 * Static registry of every ItemDisplay spawned for belts; the remove methods below unregister
	 * each one as it is removed.
	 */
	public static ArrayList<ItemDisplay> allDisplays = new ArrayList<ItemDisplay>();

	/**
	 * Keeps item entities only while the belt exists and a player is within beltDistance;
	 * otherwise all four are removed.
	 */
	public void updateItemDisplays() {
		if(!isRemoved() && (closestPlayerDistance <= MineMain.beltDistance)) {
			updateLeftItemDisplays();
			updateRightItemDisplays();
		}else {
			removeItemDisplays();
		}
	}

	private void updateLeftItemDisplays() {
		/*Sometimes the update runs before items have been pushed
		 * onto the track, this should cause no duplicate items to spawn.
		 * Despite two calls to update in the same tick
		 */

		updateItem(true, true);
		updateItem(true, false);
	}

	private void updateRightItemDisplays() {
		/*Sometimes the update runs before items have been pushed
		 * onto the track, this should cause no duplicate items to spawn.
		 * Despite two calls to update in the same tick
		 */

		updateItem(false, true);
		updateItem(false, false);
	}

	/**
	 * Each removal removes the entity, unregisters it from allDisplays and nulls the slot
	 * reference; empty slots are skipped.
	 */
	public void removeItemDisplays() {
		removeLeftFrontDisplay();
		removeLeftBackDisplay();
		removeRightFrontDisplay();
		removeRightBackDisplay();
	}

	private void removeLeftFrontDisplay() {
		if(leftDisplayF == null) { return; }

		leftDisplayF.remove();
		allDisplays.remove(leftDisplayF);

		leftDisplayF = null; 
	}

	private void removeLeftBackDisplay() {
		if(leftDisplayB == null) { return; }

		leftDisplayB.remove();
		allDisplays.remove(leftDisplayB);

		leftDisplayB = null;
	}

	private void removeRightFrontDisplay() {
		if(rightDisplayF == null) { return; }

		rightDisplayF.remove();
		allDisplays.remove(rightDisplayF);

		rightDisplayF = null;
	}

	private void removeRightBackDisplay() {
		if(rightDisplayB == null) { return; }

		rightDisplayB.remove();
		allDisplays.remove(rightDisplayB);

		rightDisplayB = null;
	}

	/**
	 * Arrow colour per belt speed 1 to 4, looked up with getBeltSpeed in spawnArrow.
	 */
	private static HashMap<Integer, BlockData> arrowData = new HashMap<Integer, BlockData>();
	static {
		arrowData.put(1, Bukkit.createBlockData(Material.YELLOW_CONCRETE));
		arrowData.put(2, Bukkit.createBlockData(Material.RED_CONCRETE));
		arrowData.put(3, Bukkit.createBlockData(Material.BLUE_CONCRETE));
		arrowData.put(4, Bukkit.createBlockData(Material.GREEN_CONCRETE));
	}

	private transient Transformation arrowTransformLeft, arrowTransformRight;
	private transient Location arrowSpawnLocation;

	/**
	 * Yaw is 90 for NORTH, 180 for EAST, 270 for SOUTH and 0 for WEST. The point is pulled 0.15
	 * back against the facing, e.g. NORTH's (0,0,-1) vector moves it 0.15 toward +Z. The result is
	 * cached per belt.
	 */
	public Location getArrowSpawnLocation() {
		if(arrowSpawnLocation != null) {
			return arrowSpawnLocation;
		}

		Location spawnLocation = this.getLocation().add(0.5, 0.125, 0.5);
		float yaw = 90f;

		if(this.getDirection().equals(BlockFace.NORTH)) {
			yaw = 90f;
		}

		if(this.getDirection().equals(BlockFace.EAST)) {
			yaw = 180f;
		}

		if(this.getDirection().equals(BlockFace.SOUTH)) {
			yaw = 270f;
		}

		if(this.getDirection().equals(BlockFace.WEST)) {
			yaw = 0f;
		}

		spawnLocation.setYaw(yaw);
		spawnLocation.subtract(this.getDirection().getDirection().clone().multiply(0.15));

		arrowSpawnLocation = spawnLocation;

		return spawnLocation;
	}

	/**
	 * An existing left arrow means the pair is already spawned, so the method returns. Otherwise
	 * two BlockDisplays coloured by speed are spawned at the arrow location. Players out of range
	 * cause the pair to be removed.
	 */
	public void spawnArrow() {
		if(!MineMain.allowBeltArrows) { return; }
		if(this.isRemoved()) { return; }

		if(closestPlayerDistance <= MineMain.beltArrowDistance) {//If players are close by
			//Spawn arrow if needed
			if(arrowDisplayLeft != null) { return; }

			Location spawnLocation = getArrowSpawnLocation();

			World world = spawnLocation.getWorld();
			float scaleX = 0.5f;

			//Left half
			BlockDisplay leftArrow = world.spawn(spawnLocation, BlockDisplay.class);
			MineUtil.setDisposableEntity(leftArrow);
			leftArrow.setBlock(arrowData.get(this.getBeltSpeed()));
			this.arrowDisplayLeft = leftArrow;

			//Right half
			BlockDisplay rightArrow = world.spawn(spawnLocation, BlockDisplay.class);
			MineUtil.setDisposableEntity(rightArrow);
			rightArrow.setBlock(arrowData.get(this.getBeltSpeed()));
			this.arrowDisplayRight = rightArrow;

			///transformations
			if(arrowTransformLeft == null) {
				Transformation transform = leftArrow.getTransformation();
				transform.getScale().set(scaleX, 0.07f, 0.10f);//x,y,z
				transform.getTranslation().set(-0.07f, 0f, -0.07f);//x,y,z
				transform.getLeftRotation().rotateLocalY((float) Math.toRadians(45));
				leftArrow.setTransformation(transform);

				//Mirror the left half
				transform = leftArrow.getTransformation();
				transform.getTranslation().reflect(transform.getTranslation());
				transform.getScale().x = scaleX + 0.10f;
				transform.getLeftRotation().invert();
				rightArrow.setTransformation(transform);

				transform = leftArrow.getTransformation();
				Vector3f translation = transform.getTranslation();
				translation.y -= 0.125;
				leftArrow.setTransformation(transform);
				this.arrowTransformLeft = transform;

				transform = rightArrow.getTransformation();
				translation = transform.getTranslation();
				translation.y -= 0.125;
				rightArrow.setTransformation(transform);
				this.arrowTransformRight = transform;
			}else {
				leftArrow.setTransformation(this.arrowTransformLeft);
				rightArrow.setTransformation(this.arrowTransformRight);
			}

			leftArrow.setGravity(false);
			rightArrow.setGravity(false);

			// Refreshes the destination so the dead-end test below uses current neighbours.
			this.determineBeltPath();

			boolean isDeadEnd = this.destination == null;

			if(isDeadEnd == false) { //Destinations found with vertical belt movement count as dead ends
				if((destination != null) && this.veticalBeltMovement) {
					/**
					 * While these blocks have destinations, they cannot actually send items to thier destinations
					 * This should stop directed item transfers to directed drop points. 
					 */
					isDeadEnd = true; 
				}
			}

			// A belt is reported as a dead end only when it has no usable, non-vertical
			// destination and no belt of any colour or facing sits directly ahead on the same
			// level.
			if(isDeadEnd) {
				if(BeltManager.getBelt(this.getLocation().add(this.getDirection().getDirection())) == null) {
					isDeadEnd = true;
				}else {
					isDeadEnd = false;
				}
			}

			ArrowPair pair = new ArrowPair(this, leftArrow, rightArrow, this.getDirection(), this.beltSpeed, isDeadEnd, (this.getLocation().getBlockX() == 2102));
			ArrowPairManager.addArrowPair(pair);

			this.pair = pair;			

		}else if(!(closestPlayerDistance <= MineMain.beltArrowDistance)) {//Too far away
			removeArrow();
		}
	}
	private transient Display arrowDisplayLeft, arrowDisplayRight;
	private transient ArrowPair pair;
	/**
	 * Removes both arrow entities and unregisters the ArrowPair so its manager stops using it.
	 */
	public void removeArrow() {
		for(Entity d : this.getArrowDisplays()) {
			d.remove();
		}

		this.arrowDisplayLeft = null;
		this.arrowDisplayRight = null;

		if(pair != null) {
			ArrowPairManager.removeArrowPair(pair);
			pair = null;
		}
	}

	/**
	 * Refreshes rails, item entities and arrows, each gated by its own distance setting.
	 */
	public void updateVisuals() {
		this.updateRailing();
		this.updateItemDisplays();
		this.updateArrowVisual();
	}

	public void updateArrowVisual() {
		this.spawnArrow();
	}

	//-------------------------------  Belt Items  ---------------------

	public static ItemStack getBeltStack(int speed) {
		if(speed == 2) {
			return MineItems.getIndustrialItem("Fast Transport Belt");
		}

		if(speed == 3) {
			return MineItems.getIndustrialItem("Express Transport Belt");
		}

		if(speed == 4) {
			return MineItems.getIndustrialItem("Turbo Transport Belt");
		}

		return MineItems.getIndustrialItem("Transport Belt");
	}

	public static boolean isBeltStack(ItemStack stack) {
		if(MineItems.isIndustrialItem(stack, "Transport Belt") || MineItems.isIndustrialItem(stack, "Fast Transport Belt")
				|| MineItems.isIndustrialItem(stack, "Express Transport Belt") || MineItems.isIndustrialItem(stack, "Turbo Transport Belt")) {
			return true;
		}

		return false;
	}

	private boolean isRemoved = false;
	/**
	 * Only when a player is within rail range or forceUpdate is set, a block whose material name
	 * lacks "_CARPET" causes the belt to be removed.
	 */
	public void validationCheck(boolean forceUpdate) {
		if(this.isRemoved()) { return; }

		if(closestPlayerDistance <= MineMain.beltRailDistance || forceUpdate) {			
			//If the belt has no room for it and is visible then remove
			if(!getLocation().getBlock().getType().toString().contains("_CARPET")) {
				this.removeBelt();
			}
		}
	}

	/**
	 * Same carpet test as validationCheck, but it only reports the result; out of range without
	 * forceUpdate, a belt that is not removed counts as valid.
	 */
	public boolean isValid(boolean forceUpdate) {
		if(this.isRemoved()) { return false; }

		if(closestPlayerDistance <= MineMain.beltRailDistance || forceUpdate) {			
			//If the belt has no room for it and is visible then it is invalid
			if(!getLocation().getBlock().getType().toString().contains("_CARPET")) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Marks the belt removed first so the visual and move methods that check isRemoved stop
	 * working on it. The belt's stacks are not dropped here; releaseItems does that.
	 */
	public void removeBelt() {
		this.isRemoved = true;
		clearRails();

		removeArrow();

		removeItemDisplays();
		this.remove();
		BeltManager.db.removeData(this);

		// Neighbours lose their rails so that, once respawned, their rail set reflects the
		// now-empty block.
		for(Block block : TUMaths.getNearbyBlocks6Sided(this.getLocation().getBlock())) {
			Belt2 belt = BeltManager.getBelt(block.getLocation());
			if(belt != null) {
				belt.clearRails();
			}
		}
	}

	/**
	 * Drops each held stack as a real item at its slot position and empties the slot; without
	 * popEffect the velocity is zeroed so items stay in place.
	 */
	public void releaseItems(boolean popEffect) {
		if(leftStackF != null) {
			Item item = getLocation().getWorld().dropItem(getLeftFrontLocation(), leftStackF);
			leftStackF = null;
			if(!popEffect) {
				item.setVelocity(new Vector());
			}
		}

		if(leftStackB != null) {
			Item item = getLocation().getWorld().dropItem(getLeftBackLocation(), leftStackB);
			leftStackB = null;
			if(!popEffect) {
				item.setVelocity(new Vector());
			}
		}

		if(rightStackF != null) {
			Item item = getLocation().getWorld().dropItem(getRightFrontLocation(), rightStackF);
			rightStackF = null;
			if(!popEffect) {
				item.setVelocity(new Vector());
			}
		}

		if(rightStackB != null) {
			Item item = getLocation().getWorld().dropItem(getRightBackLocation(), rightStackB);
			rightStackB = null;
			if(!popEffect) {
				item.setVelocity(new Vector());
			}
		}

		removeItemDisplays();
	}

	//-------------------------------  Beginning Vars  ----------
	public transient int depth;//Only used to manage loading order in BeltManager

	private String locString; //Done making the belt, assign destination at runtime, based off of this for performance 
	//constant for creation, allows substitute a belt for another belts position.

	//-------------------------------  Item Data  --------------- 
	//Item on left forward part of conveyor
	private transient Entity leftDisplayF, rightDisplayF;
	private transient ItemStack leftStackF, rightStackF, leftStackB, rightStackB;

	/**
	 * Written only by saveItemStacks in onSave and read only by loadItemStacks in onCreate.
	 */
	private String leftStackFSTR, leftStackBSTR, rightStackFSTR, rightStackBSTR; //EXTERNALIZED ITEM STRING MAKE SURE TO UPDATE
	private transient Entity leftDisplayB, rightDisplayB;
	/**
	 * True while this belt holds a plugin chunk ticket from beltChunkUnloadPausing.
	 */
	private transient boolean addedTicket = false;

	//-------------------------------  States  ------------------ 
	private BlockFace direction;//The direction of the belt, not of items moving on it.
	private int beltSpeed = 1; 

	//-------------------------------  Other  ------------------ 
	private UUID placer;
	/**
	 * Compared against beltDistance, beltRailDistance, beltArrowDistance and the 32-block path
	 * limit.
	 */
	public transient double closestPlayerDistance;

	//-------------------------------  Color  -----------------
	private Material color;
	/**
	 * The belt's block material, read on first call and then kept, so belts of different colours
	 * never link in determineNextBelt.
	 */
	private Material getColor() {
		if(color == null) {
			color = this.getLocation().getBlock().getType();
		}

		return color;
	}

	//-------------------------------  Pausing  --------------
	private transient Location cachedLocation;
	private transient World cachedWorld;
	public static ArrayList<BeltSlot> leftSlots;//optimization for lifts
	public static ArrayList<BeltSlot> rightSlots;//optimization for lifts
	static {
		leftSlots = new ArrayList<BeltSlot>();
		rightSlots = new ArrayList<BeltSlot>();

		leftSlots.add(BeltSlot.LB);
		leftSlots.add(BeltSlot.LF);

		rightSlots.add(BeltSlot.RB);
		rightSlots.add(BeltSlot.RF);
	}
	//-------------------------------  Handling  -----------------
	public void beltChunkUnloadPausing() {
		boolean inFarRange = closestPlayerDistance <= MineMain.beltDistance;

		if(inFarRange) {
			if(!addedTicket) {
				addedTicket = getLocation().getChunk().addPluginChunkTicket(MineMain.getPlugin());
			}
		}else {
			if(addedTicket) {
				getLocation().getChunk().removePluginChunkTicket(MineMain.getPlugin());
				addedTicket = false;
			}
		}
	}

	//-------------------------------  Reduntant ----------------- 
	public int getTeleportDuration() {
		if(this.getBeltSpeed() == 1) {
			return 20;
		}else if(this.getBeltSpeed() == 2) {
			return 10;
		}else if(this.getBeltSpeed() == 3) {
			return 7;
		}else if(this.getBeltSpeed() == 4) {
			return 5;
		}

		return 20;
	}    

	/**
	 * Same facing gives all four slots, back slots listed first. The opposite face gives the front
	 * slots only. The 90- and 270-degree rotations give the left and right lane respectively. UP,
	 * DOWN and SELF give all four, and any other face gives an empty list.
	 */
	public List<BeltSlot> getBeltSlots(Location fromLocation, BlockFace fromDirection) {
		List<BeltSlot> slots = new ArrayList<BeltSlot>();

		if(fromDirection.equals(this.getDirection())) {
			slots.add(BeltSlot.LB);
			slots.add(BeltSlot.RB);
			slots.add(BeltSlot.LF);
			slots.add(BeltSlot.RF);

			return slots;
		}

		if(fromDirection.equals(this.getDirection().getOppositeFace())) {
			slots.add(BeltSlot.LF);
			slots.add(BeltSlot.RF);
			return slots;
		}

		if(fromDirection.equals(TUMaths.rotateBlockFace(this.getDirection(), 90))) {
			slots.add(BeltSlot.LB);
			slots.add(BeltSlot.LF);
			return slots;
		}

		if(fromDirection.equals(TUMaths.rotateBlockFace(this.getDirection(), 270))) {
			slots.add(BeltSlot.RB);
			slots.add(BeltSlot.RF);
			return slots;
		}

		if(fromDirection.equals(BlockFace.DOWN) || fromDirection.equals(BlockFace.UP) || fromDirection.equals(BlockFace.SELF)) {
			slots.add(BeltSlot.LB);
			slots.add(BeltSlot.LF);
			slots.add(BeltSlot.RB);
			slots.add(BeltSlot.RF);

			return slots;
		}

		return slots;
	}

	/**
	 * Displays are refreshed only when a player is near enough to see them; far away, only the
	 * stack changes.
	 */
	public void setBeltItem(ItemStack stack, BeltSlot slot) {
		if(slot.equals(BeltSlot.LB)) {
			this.setLeftBackStack(stack);
		}

		if(slot.equals(BeltSlot.LF)) {
			this.setLeftFrontStack(stack);
		}

		if(slot.equals(BeltSlot.RB)) {
			this.setRightBackStack(stack);
		}

		if(slot.equals(BeltSlot.RF)) {
			this.setRightFrontStack(stack);
		}

		if(closestPlayerDistance <= MineMain.beltDistance) {
			updateItemDisplays();
		}
	}

	public ItemStack getBeltItem(BeltSlot slot) {
		if(slot.equals(BeltSlot.LB)) {
			return this.getLeftBackStack();
		}

		if(slot.equals(BeltSlot.LF)) {
			return this.getLeftFrontStack();
		}

		if(slot.equals(BeltSlot.RB)) {
			return this.getRightBackStack();
		}

		if(slot.equals(BeltSlot.RF)) {
			return this.getRightFrontStack();
		}

		return null;
	}

	public void removeBeltItem(BeltSlot slot) {
		if(slot.equals(BeltSlot.LB)) {
			this.setLeftBackStack(null);
		}

		if(slot.equals(BeltSlot.LF)) {
			this.setLeftFrontStack(null);
		}

		if(slot.equals(BeltSlot.RB)) {
			this.setRightBackStack(null);
		}

		if(slot.equals(BeltSlot.RF)) {
			this.setRightFrontStack(null);
		}

		if(closestPlayerDistance <= MineMain.beltDistance) {
			updateItemDisplays();
		}
	}

	/**
	 * The ingredient list is cleared and refilled for each tier, and each faster belt adds one
	 * more ingredient to the previous tier's set.
	 */
	public static void addDefaultBeltRecipes() {
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.WHITE_CARPET));
		ings.add(new ItemStack(Material.REDSTONE));

		RecipeUtils.addDefaultRecipe(Belt2.getBeltStack(1), ings, MTRecipe.RecipeType.CRUDE, false);

		//Fast Belt
		ings.clear();
		ings.add(new ItemStack(Material.WHITE_CARPET));
		ings.add(new ItemStack(Material.REDSTONE));
		ings.add(new ItemStack(Material.IRON_INGOT));

		RecipeUtils.addDefaultRecipe(Belt2.getBeltStack(2), ings, MTRecipe.RecipeType.CRUDE, false);

		//Express Belt
		ings.clear();
		ings.add(new ItemStack(Material.WHITE_CARPET));
		ings.add(new ItemStack(Material.REDSTONE));
		ings.add(new ItemStack(Material.IRON_INGOT));
		ings.add(new ItemStack(Material.COPPER_INGOT));

		RecipeUtils.addDefaultRecipe(Belt2.getBeltStack(3), ings, MTRecipe.RecipeType.CRUDE, false);

		//Turbo Belt
		ings.clear();
		ings.add(new ItemStack(Material.WHITE_CARPET));
		ings.add(new ItemStack(Material.REDSTONE));
		ings.add(new ItemStack(Material.IRON_INGOT));
		ings.add(new ItemStack(Material.COPPER_INGOT));
		ings.add(new ItemStack(Material.GOLD_INGOT));

		RecipeUtils.addDefaultRecipe(Belt2.getBeltStack(4), ings, MTRecipe.RecipeType.CRUDE, false);
	}

	//-------------------------------  Generic  ------------------
	public BlockFace getDirection() {
		return direction;
	}

	/**
	 * Everything cached from the old facing is dropped, but the track paths are not recomputed
	 * here; determineBeltPath must run afterwards.
	 */
	public void setDirection(BlockFace direction) {
		this.destination = null;

		//Clear any location caches
		this.leftForwardCache = null;
		this.leftBackCache = null;
		this.rightForwardCache = null;
		this.rightBackCache = null;
		arrowSpawnLocation = null;

		this.removeItemDisplays();
		this.removeArrow();

		this.direction = direction;
	}

	public int getBeltSpeed() {
		return beltSpeed;
	}

	public void setBeltSpeed(int beltSpeed) {
		this.beltSpeed = beltSpeed;
	}

	public boolean isRemoved() {
		return isRemoved;
	}

	public void setLeftFrontStack(ItemStack stack) {
		this.leftStackF = stack;
	}

	public void setLeftBackStack(ItemStack stack) {
		this.leftStackB = stack;
	}

	public void setRightFrontStack(ItemStack stack) {
		this.rightStackF = stack;
	}

	public void setRightBackStack(ItemStack stack) {
		this.rightStackB = stack;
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

	public boolean hasItems() {
		if(leftStackF == null && leftStackB == null && rightStackF == null && rightStackB == null) {
			return false;
		}

		return true;
	}

	/**
	 * Parses locString on first use and returns a clone, so callers can add offsets without moving
	 * the belt.
	 */
	public Location getLocation() {
		if(cachedLocation == null) {
			cachedLocation = TUMaths.getStringLocation(locString);
		}

		return cachedLocation.clone();
	}

	public World getWorld() {
		if(cachedWorld == null) {
			cachedWorld = this.getLocation().getWorld();
		}

		return cachedWorld;
	}

	//-------------------------------  Utility  ----------------
	public static ArrayList<Belt2> getNearbyBelts(Location loc, int distance){
		ArrayList<Belt2> belts = new ArrayList<Belt2>();

		for(Belt2 mover : BeltManager.db.saved) {
			if(DeviceDistanceHandler.getCubeDistance(loc, mover.getLocation()) <= distance) {
				belts.add(mover);
			}
		}

		return belts;
	}
}

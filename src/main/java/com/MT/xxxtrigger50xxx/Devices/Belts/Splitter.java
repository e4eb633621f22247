/*
 * Moves items from the belt behind this splitter onto output belts in front of it and in front of
 * any splitter directly to its left or right, rotating among those three positions. Action,
 * unpowered action and no-grid ticks all run splitterAction. That method refreshes the side
 * neighbours, finds the input and output belts (directly, or through a linked Phaser), then splits
 * the left and right lanes twice. Each item stays in its lane, and lastMovedOrder is shared by
 * both lanes to carry the rotation from one item to the next.
 */
package com.MT.xxxtrigger50xxx.Devices.Belts;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.ItemStack;

public class Splitter extends Device {

	private static final long serialVersionUID = 100L;
	private static String classSpacedNamed = "Splitter";
	
	/**
	 * Not transient, so it is serialized. The neighbour and belt references below are transient
	 * and are rebuilt while the splitter runs.
	 */
	private BlockFace direction;
	
	private transient Splitter leftSplitter;
	private transient Splitter rightSplitter;
	/**
	 * Transient, so it reads false after deserialization, which forces a neighbour scan on the
	 * first tick after loading.
	 */
	private transient boolean firstCheck = false;
	
	private transient Belt2 outputBelt;
	private transient Belt2 inputBelt;
	
	public Splitter(Location loc) {
		super(loc);
		setOpenable(false);
		setMaterial("SMOOTH_STONE_SLAB");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setNeedsPower(false);
		displayYScaleShift = -1f;
		updateDeviceHeadItem();
	}

	@Override
	public void updateUI() {
	}
	
	@Override
	public void action() {
		splitterAction();
	}
	
	@Override
	public void actionNotPowered() {
		splitterAction();
	}
	
	@Override
	public void noGridTick() {
		splitterAction();
	}

	//keeps track of the "last" filled position, so that it doesn't always prioritize the same position
	private int lastMovedOrder = 0;

	private void splitterAction() {
		
		// Cached neighbours are dropped when removed. A newly placed neighbour is only found on
		// the first check or through the nearby-player scan below.
		if(!firstCheck || (leftSplitter!=null && leftSplitter.isRemoved()) || (rightSplitter!=null && rightSplitter.isRemoved())){
			firstCheck = true;
			updateConnectedSplitters();
		}
		
		// Rescans the side splitters every tick while a player is within 5 blocks, so changes made
		// near a player take effect at once.
		if(MinetorioListener.isPlayerNearby1DOPT(getLocationREADONLY(), 5)){
			updateConnectedSplitters();
		}
		
		updateConnectedBelt();
		// With no input belt there is nothing to take from. An output belt may still be null here,
		// and getSplitterByOrder then skips this splitter.
		if(inputBelt==null) {
			return;
		}
		
		boolean movedAnything = false;
		
		// One pass tries orders from lastMovedOrder+1 up to 2 only. A failed try leaves
		// lastMovedOrder at 2, so the second pass starts again from order 0 and tries the
		// positions the first pass skipped.
		for(int j = 0; j<2; j++) {
			if(splitLane(Belt2.leftSlots)) {
				movedAnything = true;
			}
			if(splitLane(Belt2.rightSlots)) {
				movedAnything = true;
			}
		}
		
		if(movedAnything && MinetorioListener.isPlayerNearby1DOPT(getLocation(), 8)){
			getLocationREADONLY().getWorld().playSound(getLocation(), Sound.BLOCK_PISTON_EXTEND, .03f, 1.8f);
		}
		
	}
	
	/**
	 * Returns true if at least one item in this lane moved. The same lane list is used for the
	 * input and output slots, so items never change lanes.
	 */
	private boolean splitLane(ArrayList<Belt2.BeltSlot> slots) {
		boolean movedAnything = false;
		for(Belt2.BeltSlot inSlot : slots) {
			
			ItemStack stack = inputBelt.getBeltItem(inSlot);
			
			if(stack==null)
				continue;
			
			// Wraps the rotation: after order 2 the next try starts at order 0.
			int slotNext = lastMovedOrder+1;
			if(slotNext>2)
				slotNext = 0;
			
			//iterate through the remaining splitters after the last used one to try to fill
			for(int splitterOrder = slotNext; splitterOrder<3; splitterOrder++) {
				// Reset for each candidate splitter. It records whether the current input item was
				// placed on that splitter's belt.
				boolean inSlotUsed = false;
				Splitter splitter = getSplitterByOrder(splitterOrder);
				
				if(splitter!=null){
					for(Belt2.BeltSlot outSlot : slots){
						// Skips occupied slots. getSplitterByOrder only returns splitters with a
						// non-null outputBelt, so this dereference relies on it.
						if(splitter.outputBelt.getBeltItem(outSlot)!=null)
							continue;
						
						// The same ItemStack object is moved: it is cleared from the input slot
						// and then set on the chosen output slot.
						inputBelt.setBeltItem(null, inSlot); //takes item from belt
						lastMovedOrder = splitterOrder;
						inSlotUsed = true;
						movedAnything = true;
						splitter.outputBelt.setBeltItem(stack, outSlot);
						break;
					}
					// A full or absent target still advances lastMovedOrder, so the next item
					// starts after it.
					if(!inSlotUsed)
						lastMovedOrder = splitterOrder;
					if(inSlotUsed) {
						break;
					}
				}
				else {
					lastMovedOrder = splitterOrder;
				}
			}
		}
		return movedAnything;
	}
	
	/**
	 * Returns null for a neighbour that is missing, removed or without an output belt, and for any
	 * order outside 0..2.
	 */
	private Splitter getSplitterByOrder(int order) {
		
		if(order==0 && leftSplitter!=null && !leftSplitter.isRemoved() && leftSplitter.outputBelt!=null)
			return leftSplitter;
		else if(order==1 && !isRemoved() && outputBelt!=null)
			return this;
		else if(order==2 && rightSplitter!=null && !rightSplitter.isRemoved() && rightSplitter.outputBelt!=null)
			return rightSplitter;
		
		return null;
	}
	
	private void updateConnectedBelt() {
		// Looks again when the belt is missing or removed, or when no belt stands on that side, so
		// a belt reached through a phaser is let go once the phasers are unlinked. A belt in front
		// counts only if it faces the same way. If there is no belt there, a Phaser whose linked
		// phaser has a linked belt supplies the belt.
		if(outputBelt==null || outputBelt!=null && outputBelt.isRemoved() || BeltManager.getBelt(getLocation().add(getDirection().getDirection()))==null) {
			// Cleared first, so a belt in front that faces another direction leaves the splitter
			// with no output.
			outputBelt = null;
			Belt2 belt = BeltManager.getBelt(getLocation().add(getDirection().getDirection()));
			
			if(belt!=null && belt.getDirection().equals(getDirection())) {
				outputBelt = belt;
			}
			
			if(belt==null) {
				Device device = Device.getDevice(getLocation().add(getDirection().getDirection()), "Phaser");
				if(device!=null) {
					Phaser phaser = ((Phaser)device);
					if(phaser.getLinkedPhaser()!=null)
						if(phaser.getLinkedPhaser().getLinkedBelt()!=null)
							outputBelt = phaser.getLinkedPhaser().getLinkedBelt();
				}
			}
		}
		
		// Same rules for the input side, using the block behind the splitter. An input belt there
		// must also face the splitter's direction.
		if(inputBelt==null || inputBelt!=null && inputBelt.isRemoved() || BeltManager.getBelt(getLocation().add(getDirection().getOppositeFace().getDirection()))==null) {
			inputBelt = null;
			Belt2 belt = BeltManager.getBelt(getLocation().add(getDirection().getOppositeFace().getDirection()));
			
			if(belt!=null && belt.getDirection().equals(getDirection())) {
				inputBelt = belt;
			}
			
			if(belt==null) {
				Device device = Device.getDevice(getLocation().add(getDirection().getOppositeFace().getDirection()), "Phaser");
				if(device!=null) {
					Phaser phaser = ((Phaser)device);
					if(phaser.getLinkedPhaser()!=null)
						if(phaser.getLinkedPhaser().getLinkedBelt()!=null)
							inputBelt = phaser.getLinkedPhaser().getLinkedBelt();
				}
			}
		}
		
	}

	//right is clockwise, left is counterclockwise
	private void updateConnectedSplitters() {
		// Both are cleared before the lookup, so a neighbour that is gone is not kept. Side
		// splitters are used whatever way they face.
		leftSplitter = null;
		rightSplitter = null;
		
			BlockFace rightDirection = TUMaths.rotateBlockFace(getDirection(), 90);
			BlockFace leftDirection = TUMaths.rotateBlockFace(getDirection(), 270);
			Device leftDevice = Device.getDevice(getLocation().add(leftDirection.getDirection()), "Splitter");
			Device rightDevice = Device.getDevice(getLocation().add(rightDirection.getDirection()), "Splitter");

		if(leftDevice!=null) {
			leftSplitter = ((Splitter)leftDevice);
		}
		
		if(rightDevice!=null) {
			rightSplitter = ((Splitter)rightDevice);
		}
	}
	
	public BlockFace getDirection() {
		return direction;
	}
	public void setDirection(BlockFace dir) {
		direction = dir;
	}
	
	/**
	 * Returns the output belt, which stays null until a tick has resolved one.
	 */
	public Belt2 getBelt() {
		return outputBelt;
	}
	
	/**
	 * Registers the device class, adds its item to the logistics menu and adds a crude recipe of
	 * one Iron Gear Wheel and one Iron Plate.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, Splitter.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new Splitter(null).getDeviceStack(), true);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Iron Gear Wheel"));
		ings.add(MineItems.getIndustrialItem("Iron Plate"));
		RecipeUtils.addDefaultRecipe(new Splitter(null).getDeviceStack(), ings, MTRecipe.RecipeType.CRUDE, true);
	}
	
}

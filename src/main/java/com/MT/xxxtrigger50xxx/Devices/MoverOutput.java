/*
 * Connects a mover to one output target in a given direction and decides whether, and where, an
 * item can go there. hasSpace is the check and addStack the insertion. Both branch on the
 * DeviceIOType, with their own handling for advanced chests, open air, belts and lifts; for any
 * other type they work on the target's Inventory over the slots MoverIOCenter.getDynamicSlots
 * returns. getInventory resolves that inventory once and keeps it in cachedInv, so later calls
 * reuse it. Mover mods change the limits: STACK_OVERRIDE lifts per-device caps, BARREL_TREATMENT
 * applies barrel caps and ALTERNATE_OUTPUT splits belt slots by a toggle.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Belts.Belt2;
import com.MT.xxxtrigger50xxx.Devices.Belts.Belt2.BeltSlot;
import com.MT.xxxtrigger50xxx.Devices.Belts.BeltManager;
import com.MT.xxxtrigger50xxx.Devices.Belts.Lift2;
import com.MT.xxxtrigger50xxx.Devices.Belts.Lift2.LiftSlot;
import com.MT.xxxtrigger50xxx.Devices.Belts.LiftManager;
import com.MT.xxxtrigger50xxx.Devices.Generators.CombustionGenerator;
import com.MT.xxxtrigger50xxx.Devices.Mover.OutDirection;
import com.MT.xxxtrigger50xxx.Devices.MoverIOCenter.DeviceIOType;
import com.MT.xxxtrigger50xxx.Devices.Producers.ElectricFurnace;
import com.MT.xxxtrigger50xxx.Devices.Transport.TrainStation;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;

import us.lynuxcraft.deadsilenceiv.advancedchests.AdvancedChestsAPI;
import us.lynuxcraft.deadsilenceiv.advancedchests.chest.AdvancedChest;
import us.lynuxcraft.deadsilenceiv.advancedchests.chest.gui.page.ChestPage;

public class MoverOutput {

	private Mover mover;
	private DeviceIOType type;
	/**
	 * Inventory resolved by getInventory; once set, getInventory returns it without checking the
	 * target again.
	 */
	private Inventory cachedInv = null;
	/**
	 * Slot list stored and handed back by the cached dynamic slot accessors; this class only holds
	 * it.
	 */
	private ArrayList<Integer> cachedDynamicSlots = null;
	/**
	 * When true, belt and lift slots are looked up with BlockFace.SELF instead of the mover's
	 * facing.
	 */
	private boolean placeBothOverride = false;
	/**
	 * Coordinates of the output chunk for this direction, fixed at construction so isLoaded can
	 * check the chunk without resolving the output location again.
	 */
	private int cX;
	private int cZ;
	private World world;
	private OutDirection out;
	
	public MoverOutput(Mover mover, DeviceIOType outType, boolean placeBoth, OutDirection out) {
		this.mover = mover;
		setType(outType);
		this.setPlaceBothOverride(placeBoth);
		world = mover.getLocation().getWorld();
		cX = mover.getOutChunk(out).getX();
		cZ = mover.getOutChunk(out).getZ();
		this.out = out;
	}

	/**
	 * Checks the chunk without loading it; world and coordinates come from the constructor, so a
	 * later setMover does not change them.
	 */
	public boolean isLoaded() {
		return world.isChunkLoaded(cX, cZ);
	}

	public Mover getMover() {
		return mover;
	}

	public void setMover(Mover mover) {
		this.mover = mover;
	}
	
	/**
	 * Device-backed types read the Device registered at the output location. A chest minecart is
	 * found by scanning entities within one block. Block holders with no registered Device go
	 * through VanillaDevice, and the ender chest belongs to the mover's placer and needs that
	 * player online. A failed lookup returns null and leaves the cache empty, so it is tried again
	 * on the next call.
	 */
	public Inventory getInventory() {
		if (cachedInv != null) {
			return cachedInv;
		}
		if (type.equals(DeviceIOType.CHAIN)) {
			return cachedInv = Device.getDevice(mover.getOutputLocation(out)).getInventory();
		}
		if (type.equals(DeviceIOType.STANDARD) || type.equals(DeviceIOType.ROCKET_SILO)) {			
			return cachedInv = Device.getDevice(mover.getOutputLocation(out)).getInventory();
		}
		if (type.equals(DeviceIOType.CRAFTER)) {
			return cachedInv = Device.getDevice(mover.getOutputLocation(out)).getInventory();
		}
	
		if (type.equals(DeviceIOType.AUTODEVICE)) {
			return cachedInv = Device.getDevice(mover.getOutputLocation(out)).getInventory();
		}
		if (type.equals(DeviceIOType.ASSEMBLER)) {
			return cachedInv = Device.getDevice(mover.getOutputLocation(out)).getInventory();
		}
		if (type.equals(DeviceIOType.TRAIN_STATION)) {
			TrainStation ts = (TrainStation)Device.getDevice(mover.getOutputLocation(out));
			return cachedInv = ts.getInventory();
		}
		if (type.equals(DeviceIOType.STORAGE_CART)) {
			for (Entity ent : mover.getOutputLocation(out).getWorld().getNearbyEntities(mover.getOutputLocation(out), 1, 1, 1)) {
				if (ent.getType().equals(MineMain.version.getMinecartChestEntityType())) {
					StorageMinecart sm = (StorageMinecart) ent;
					return cachedInv = sm.getInventory();
				}
			}
			return null;
		}
		Device device = Device.getDevice(mover.getOutputLocation(out));
		if (device instanceof ElectricFurnace) {
			ElectricFurnace ef = (ElectricFurnace)device;
			return cachedInv = ef.getInventory();
		}
		else if (device instanceof CombustionGenerator) {
			CombustionGenerator cg = (CombustionGenerator)device;
			return cachedInv = cg.getInventory();
		}
		else if (device == null && MoverIOCenter.isBlockHolderIOType(type)) {
			// A dispenser at the output that is itself a mover is not used as a storage block.
			if (type.equals(DeviceIOType.DISPENSER) && Mover.isMover(mover.getOutputLocation(out))) {
				return null;
			}
			return cachedInv = (VanillaDevice.getVanillaDevice(mover.getOutputLocation(out))).getInventory();
		}
		if (type.equals(DeviceIOType.ENDER_CHEST)) {
			Player player = Bukkit.getPlayer(mover.getPlacerUUID());
			if (player != null && player.isOnline()) {
				return cachedInv = player.getEnderChest();
			}
		}
		cachedInv = null;
		return null;
	}
	
	/**
	 * True when the belt at the output has at least one empty slot on the side this mover feeds;
	 * item type and amount play no part.
	 */
	private boolean hasSpaceBelt() {
		Belt2 belt = BeltManager.getBelt(mover.getOutputLocation(out));
		if (belt == null) {
			return false;
		}
		BlockFace face = getMover().getFacing();
		if (isPlaceBothOverride()) {
			face = BlockFace.SELF;
		}
		for (BeltSlot slot : belt.getBeltSlots(mover.getLocation(), face)) {
			if (belt.getBeltItem(slot) == null) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same test as hasSpaceBelt, for the lift at the output.
	 */
	private boolean hasSpaceLift() {
		Lift2 lift = LiftManager.getLift(mover.getOutputLocation(out));
		if (lift == null) {
			return false;
		}
		BlockFace face = getMover().getFacing();
		if (isPlaceBothOverride()) {
			face = BlockFace.SELF;
		}
		for (LiftSlot slot : lift.getLiftSlots(mover.getLocation(), face)) {
			if (lift.getLiftItem(slot) == null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Zero or negative amounts always fit, open air always accepts, belts and lifts only need one
	 * empty slot, and an advanced chest needs a single page that fits the whole amount. For
	 * inventories, free space is summed over the dynamic slots; when a device cap applies, the
	 * amount already held plus the new amount must also stay within it. Example: stack size 64,
	 * slot 0 holds 60 matching items, slot 1 is empty, amount 10, no cap: slot 0 gives 4 and slot
	 * 1 adds 64, so 68 >= 10 returns true.
	 */
	public boolean hasSpace(ItemStack itemToAdd, int amount) {
		if (amount <= 0) {
			return true;
		}
		DeviceIOType type = getType();
		if(type == DeviceIOType.ADVANCED_CHEST) {
			AdvancedChest chest = (AdvancedChest) AdvancedChestsAPI.getChestManager().getAdvancedChest(mover.getOutputLocation(out));
			if(chest == null) {
				return false;
			}
			int size = chest.getPages().size();
			for(int i = 0; i < size; i++) {
				ChestPage page = (ChestPage) chest.getPageById(i);
				if(TUMaths.hasSpace(page.getBukkitInventory(), itemToAdd, amount)) {
					return true;
				}
			}
			return false;
		}
		else if (type == DeviceIOType.AIR) {
			return true;
		}
		else if (type == DeviceIOType.BELT) {
			return hasSpaceBelt();
		}
		else if (type == DeviceIOType.LIFT) {
			return hasSpaceLift();
		}
		Inventory inv = getInventory();
		if(inv == null) {
			return false;
		}
		
		ArrayList<Integer> slots = MoverIOCenter.getDynamicSlots(itemToAdd, this, out);
		
		int freeSpace = 0;
		ItemStack checkStack = itemToAdd;
		Material checkType = itemToAdd.getType();
		
		//Damaged tools are compared as if undamaged
		if (MineUtil.isTool(checkType)) {
			ItemMeta meta = itemToAdd.getItemMeta();
			if (meta instanceof Damageable) {
				Damageable dmg = (Damageable) meta;
				if (dmg.getDamage() > 0) {
					// The clone leaves the caller's stack untouched while its damage is cleared
					// for the isSimilar checks below.
					checkStack = itemToAdd.clone();
					
					meta = checkStack.getItemMeta();
					
					dmg = (Damageable) meta;
					dmg.setDamage(0);
					
					checkStack.setItemMeta(meta);
				}
			}
		}
		
		
		int totalStored = 0;
		
		DeviceIOType ioType = type;
		// With BARREL_TREATMENT the cap and the container test use the barrel type, whatever the
		// real target is.
		if (mover.hasMod(Mover.MoverMod.BARREL_TREATMENT)) {
			ioType = DeviceIOType.BARREL;
		}
		int deviceLimit = getMaxStackSize(itemToAdd, ioType);
		int slotLimit = checkType.getMaxStackSize();
		boolean stackOverride = mover.hasMod(Mover.MoverMod.STACK_OVERRIDE);
		// A per-device cap applies only without STACK_OVERRIDE and only for targets that
		// MoverIOCenter does not count as containers.
		boolean deviceStackLimit = (!stackOverride && !MoverIOCenter.isContainer(ioType));
		
		ItemStack[] contents = inv.getContents();
		
		//Sum the free space over the output slots and, when the device limits
		//how much of the item it holds, the amount already stored
		int size = slots.size();
		for (int i = 0; i < size; i++) {
			int slotIndex = slots.get(i);
			// Indices from the slot helper that fall outside the inventory are skipped instead of
			// throwing.
			if (slotIndex < 0 || slotIndex >= contents.length) {
				continue;
			}
			ItemStack stack = contents[slotIndex];
			if (stack == null) {
				//An empty slot can take a full stack of the item
				freeSpace += slotLimit;
			}
			else {
				int amountInStack = stack.getAmount();
				//Matching stacks count towards the device's limit for this item
				if (deviceStackLimit) {
					if (stack.getType() == checkType) {	
						if (stack.isSimilar(checkStack)) {
							totalStored += amountInStack;
							// Example: with a cap of 16, one matching stack of 20 already present
							// returns false at once, however much free space remains.
							if (totalStored >= deviceLimit) {
								return false;
							}
						}
					}
				}
				//Full stacks and other item types offer no space
				if (amountInStack >= slotLimit || stack.getType() != checkType) {
					continue;
				}
				if (stack.isSimilar(checkStack)) {
					freeSpace += slotLimit - amountInStack;
				}
			}
			// Without a cap the loop stops as soon as enough space is found; with a cap the whole
			// stored total is needed, so the loop normally runs through every slot.
			if (!deviceStackLimit) {
				if (freeSpace >= amount) {
					return true;
				}
			}
			else {
				if (totalStored >= deviceLimit) {
					return true;
				}
			}
		}
		
		if (freeSpace < amount) {
			return false;
		}	
			
		if (deviceStackLimit) {
			// Example: cap 16 with 10 stored accepts an amount of 6 (16 total) but not 7.
			if (totalStored + amount <= deviceLimit) {
				return true;
			}
			return false;
		}
	   		 
		return true;
	}
	
	/**
	 * Per-material cache of the cap from MineUtil.getMoverMaxStackSize, keyed by material alone;
	 * later calls for that material return the stored value.
	 */
	private HashMap<Material, Integer> maxStackSizes = new HashMap<Material, Integer>();
	private int getMaxStackSize(ItemStack itemToAdd, DeviceIOType type) {
		Material matType = itemToAdd.getType();
		if (maxStackSizes.containsKey(matType)) {
			return maxStackSizes.get(matType);
		}
		int stackSize = MineUtil.getMoverMaxStackSize(matType, type);
		maxStackSizes.put(matType, stackSize);
		return stackSize;
	}

	/**
	 * Places exactly one item from stack, whatever its amount. Nothing is returned, so when no
	 * slot accepts the item it is simply not placed.
	 */
	public void addStack(ItemStack stack, boolean toggle) {
		if (getType().equals(DeviceIOType.ADVANCED_CHEST)) {
			AdvancedChest chest = (AdvancedChest) AdvancedChestsAPI.getChestManager().getAdvancedChest(mover.getOutputLocation(out));
			for (int i = 0; i <= chest.getPages().size() - 1; i++) {
				ChestPage<?> page = (ChestPage<?>) chest.getPageById(i);
				Inventory inventory = page.getBukkitInventory();
				// The first page with room for one item receives it.
				if (TUMaths.hasSpace(inventory, stack, 1)) {
					ItemStack addStack = stack.clone();
					addStack.setAmount(1);
					inventory.addItem(addStack);
					return;
				}
			}
			return;
		}
		else if (getType().equals(DeviceIOType.AIR)) {
			Location loc = getMover().getOutputDropLocation();
			ItemStack dropStack = stack.clone();
			dropStack.setAmount(1);
			Item item = loc.getWorld().dropItem(loc, dropStack);
			
			//Set its velocity to 0 and let it fall down naturally
			item.setVelocity(new Vector());
			// The dispense sound plays only when a player is within 16 blocks.
			if(MinetorioListener.isPlayerNearbyOPT(loc, 16)) {
				loc.getWorld().playSound(loc, Sound.BLOCK_DISPENSER_DISPENSE, 0.1F, 1.0F);
			}
			return;
		}
		else if (getType().equals(DeviceIOType.LIFT)) {
			Lift2 lift = LiftManager.getLift(mover.getOutputLocation(out));
			if (lift == null) {
				return;
			}
			ItemStack beltStack = stack.clone();
			beltStack.setAmount(1);
			BlockFace face = getMover().getFacing();
			if (isPlaceBothOverride()) {
				face = BlockFace.SELF;
			}
			for (LiftSlot slot : lift.getLiftSlots(getMover().getLocation(), face)) {
				if (lift.getLiftItem(slot) == null) {
					lift.setLiftItem(beltStack, slot);
					return;
				}
			}
			return;
		}
		else if (getType().equals(DeviceIOType.BELT)) {
			Belt2 belt = BeltManager.getBelt(mover.getOutputLocation(out));
			if (belt == null) {
				return;
			}
			ItemStack beltStack = stack.clone();
			beltStack.setAmount(1);
			BlockFace face = getMover().getFacing();
			if (isPlaceBothOverride()) {
				face = BlockFace.SELF;
			}
			
			List<BeltSlot> beltSlots = belt.getBeltSlots(getMover().getLocation(), face);
			// ALTERNATE_OUTPUT narrows the candidate slots by the toggle. With two slots, true
			// keeps the second and false the first. With four, false keeps the last two; true
			// keeps the first two, trying the second slot before the first.
			if (mover.hasMod(Mover.MoverMod.ALTERNATE_OUTPUT)) {
				int size = beltSlots.size();
				if (size == 2) {
					if (toggle) {
						beltSlots.remove(0);
					}
					else {
						beltSlots.remove(1);
					}
				}
				if (size == 4) {
					//Keep one half of the slots, chosen by the toggle
					if (toggle) {
						Collections.reverse(beltSlots);
					}
					beltSlots.remove(0);
					beltSlots.remove(0);
				}
			}
			for (BeltSlot slot : beltSlots) {
				if (belt.getBeltItem(slot) == null) {
					belt.setBeltItem(beltStack, slot);
					return;
				}
			}
			return;
		}
		int stackSize = stack.getType().getMaxStackSize();
		// Without STACK_OVERRIDE, crafters, auto devices and barrel-treated outputs fill each slot
		// only to stackSize/8 plus one, and at least 1: 64 gives 9, 16 gives 3, 1 gives 1.
		if (!getMover().hasMod(Mover.MoverMod.STACK_OVERRIDE)) {
			if 
			(
				getType().equals(DeviceIOType.CRAFTER) || getType().equals(DeviceIOType.AUTODEVICE) || getMover().hasMod(Mover.MoverMod.BARREL_TREATMENT)
			) 
			{
				stackSize = (int)Math.floor(stackSize / 8);
				if (stackSize <= 0) {
					stackSize = 1;
				}
				else {
				stackSize += 1;
				}
			}
		}
		Inventory inv = getInventory();
		// Slots are tried in the order getDynamicSlots gives; the first slot TUItems.isValid
		// rejects, or the first similar stack below the limit, takes one item and the loop stops.
		for (int slot : MoverIOCenter.getDynamicSlots(stack, this, out)) {
			if (!TUItems.isValid(inv.getItem(slot))) {
				ItemStack newStack = stack.clone();
				newStack.setAmount(1);
				inv.setItem(slot, newStack);
				break;
			}
			else {
				ItemStack invStack = inv.getItem(slot);
				if (stack.isSimilar(invStack)) {
					if (invStack.getAmount() < stackSize) {
						invStack.setAmount(invStack.getAmount() + 1);
						inv.setItem(slot, invStack);
						break;
					}
				}
			}
		}
	}

	public DeviceIOType getType() {
		return type;
	}

	public void setType(DeviceIOType type) {
		this.type = type;
	}

	public void setCachedDynamicSlot(ArrayList<Integer> slots) {
		cachedDynamicSlots = slots;
	}
	
	/**
	 * Returns the list stored by setCachedDynamicSlot, or null if none was set.
	 */
	public ArrayList<Integer> getCachedDynamicSlots() {
		if (cachedDynamicSlots == null) {
			return null;
		}
		return cachedDynamicSlots;
	}

	public boolean isPlaceBothOverride() {
		return placeBothOverride;
	}

	public void setPlaceBothOverride(boolean grabBothOverride) {
		this.placeBothOverride = grabBothOverride;
	}
}

/*
 * Decides where a mover takes items from and lets it read and remove them. The constructor stores
 * the world and input-chunk coordinates and fills the inventory cache. getStacks then picks a
 * source by DeviceIOType: the pages of an advanced chest, one loose dropped item, lift slots, belt
 * slots, or a plain inventory limited to the slots from MoverIOCenter.getInSlots. Each source's
 * stacks are screened by the mover's filters. removeStack takes the chosen item back out of the
 * same source, using the same face and slot-order rules. The inventory reference and its size are
 * cached once found and are never cleared in this class.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Belts.Belt2;
import com.MT.xxxtrigger50xxx.Devices.Belts.BeltManager;
import com.MT.xxxtrigger50xxx.Devices.Belts.Lift2;
import com.MT.xxxtrigger50xxx.Devices.Belts.LiftManager;
import com.MT.xxxtrigger50xxx.Devices.Generators.CombustionGenerator;
import com.MT.xxxtrigger50xxx.Devices.Producers.ElectricFurnace;
import com.MT.xxxtrigger50xxx.Devices.Transport.TrainStation;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MinetorioListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import us.lynuxcraft.deadsilenceiv.advancedchests.AdvancedChestsAPI;
import us.lynuxcraft.deadsilenceiv.advancedchests.chest.AdvancedChest;
import us.lynuxcraft.deadsilenceiv.advancedchests.chest.gui.page.ChestPage;

public class MoverInput {
    private Mover mover;
    private MoverIOCenter.DeviceIOType type;
    /**
     * Marked transient so Java serialization skips it. Once it is non-null, getInventory returns
     * it without looking again.
     */
    private transient Inventory cachedInv = null;
    /**
     * When true, lift and belt reads and removals use BlockFace.SELF instead of the face opposite
     * the mover's facing.
     */
    private boolean grabBothOverride = false;

    /**
     * Chunk coordinates of the mover's input chunk, taken at construction and used only by
     * isLoaded.
     */
    private int cX;
    private int cZ;
    private World world;
    private HashSet<Integer> cachedInputSlots;

    /**
     * Checks the chunk stored at construction, so it does not follow the mover if its input chunk
     * changes later.
     */
    public boolean isLoaded() {
        return world.isChunkLoaded(cX, cZ);
    }

    /**
     * Order matters: the mover must be set before world and chunk are read from it, and the type
     * before getInventory runs. The final call only fills cachedInv; its result is discarded.
     */
    public MoverInput(Mover mover, MoverIOCenter.DeviceIOType inType, boolean grabBoth) {
        setMover(mover);
        setType(inType);
        setGrabBothOverride(grabBoth);
        world = mover.getLocation().getWorld();
        cX = mover.getInChunk().getX();
        cZ = mover.getInChunk().getZ();
        getInventory();
    }

    public Mover getMover() {
        return mover;
    }

    public void setMover(Mover mover) {
        this.mover = mover;
    }

    public MoverIOCenter.DeviceIOType getType() {
        return type;
    }

    public void setType(MoverIOCenter.DeviceIOType type) {
        this.type = type;
    }

    /**
     * Each successful branch stores its result in cachedInv. Every branch that returns null leaves
     * the cache empty, so the next call tries the lookup again.
     */
    public Inventory getInventory() {
        if (cachedInv != null) {
            return cachedInv;

        }
        // All four device-backed types read the inventory of the Device registered at the mover's
        // input location.
        if (type.equals(MoverIOCenter.DeviceIOType.CHAIN) || type.equals(MoverIOCenter.DeviceIOType.STANDARD)) {
            return cachedInv = Device.getDevice(mover.getInputLocation()).getInventory();
        } else if (type.equals(MoverIOCenter.DeviceIOType.CRAFTER)) {
            return cachedInv = Device.getDevice(mover.getInputLocation()).getInventory();
        } else if (type.equals(MoverIOCenter.DeviceIOType.AUTODEVICE)) {
            return cachedInv = Device.getDevice(mover.getInputLocation()).getInventory();
        } else if (type.equals(MoverIOCenter.DeviceIOType.ASSEMBLER)) {
            return cachedInv = Device.getDevice(mover.getInputLocation()).getInventory();
        }
        if (type.equals(MoverIOCenter.DeviceIOType.TRAIN_STATION)) {
            // The cast assumes a TRAIN_STATION input location holds a TrainStation device; a null
            // lookup falls through to the later checks.
            TrainStation ts = (TrainStation) Device.getDevice(mover.getInputLocation());
            if (ts != null) {
                return cachedInv = ts.getInventory();
            }
        }
        if (type.equals(MoverIOCenter.DeviceIOType.STORAGE_CART)) {
            // Takes the first entity within one block on each axis whose type matches the
            // version's chest-minecart type.
            for (Entity ent : mover.getInputLocation().getWorld().getNearbyEntities(mover.getInputLocation(), 1, 1, 1)) {
                if (ent.getType().equals(MineMain.version.getMinecartChestEntityType())) {
                    StorageMinecart sm = (StorageMinecart) ent;
                    return cachedInv = sm.getInventory();
                }
            }
        }
        // Reached by types not handled above, or when those lookups found nothing; the actual
        // device class decides the inventory here.
        Device device = Device.getDevice(mover.getInputLocation());
        if (device instanceof ElectricFurnace ef) {
            return cachedInv = ef.getInventory();
        } else if (device instanceof CombustionGenerator cg) {
            return cachedInv = cg.getInventory();
        } else if (device == null && MoverIOCenter.isBlockHolderIOType(type)) {
            // A dispenser feeding from another mover's block yields no inventory, and that result
            // is not cached.
            if (type.equals(MoverIOCenter.DeviceIOType.DISPENSER) && Mover.isMover(mover.getInputLocation())) {
                return null;
            }
            // With no plugin Device at the location, a vanilla block holder such as a chest
            // supplies the inventory.
            VanillaDevice vd = VanillaDevice.getVanillaDevice(mover.getInputLocation());
            if (vd != null) {
                return cachedInv = vd.getInventory();
            }
        }

        if (type.equals(MoverIOCenter.DeviceIOType.ENDER_CHEST)) {
            // The placer's ender chest is used only while that player is online; otherwise null is
            // returned and the lookup is retried on later calls.
            Player player = Bukkit.getPlayer(UUID.fromString(mover.getPlacerUUID()));
            if (player != null && player.isOnline()) {
                return cachedInv = player.getEnderChest();
            }
        }

        return null;

    }

    /**
     * Zero means not yet computed. A missing inventory or a size of zero makes getInventorySize
     * look again on each call.
     */
    private int invSize = 0;

    public int getInventorySize() {
        if (invSize != 0) {
            return invSize;
        }
        if (getInventory() != null) {
            invSize = getInventory().getSize();
        }
        return invSize;
    }

    /**
     * Shared by every instance; it limits the nearby-entity search to dropped item entities.
     */
    private static Predicate<Entity> itemFilter = entity -> entity instanceof Item;
    /**
     * Centre of the mover's block, computed lazily. getStacks recomputes it whenever the mover's
     * location differs from lastMoverLoc.
     */
    private Location centerCache = null;

    /**
     * Applies the same source rules as getStacks, with these differences. The AIR branch checks
     * player proximity around centerCache and skips the filters. The lift branch has no null
     * check. The belt branch reverses the slot list in place.
     */
    public ArrayList<ItemStack> getStacksOLD() {
        ArrayList<ItemStack> stacks = new ArrayList<>();
        if (getType().equals(MoverIOCenter.DeviceIOType.ADVANCED_CHEST)) {
            AdvancedChest<?, ?> chest = AdvancedChestsAPI.getChestManager().getAdvancedChest(mover.getInputLocation());
            for (int i = 0; i <= chest.getPages().size() - 1; i++) {
                ChestPage<?> page = chest.getPageById(i);
                Inventory inventory = page.getBukkitInventory();
                // The last nine slots of each page are skipped; a 54-slot page is read at slots 0
                // to 44.
                for (int a = 0; a < inventory.getSize() - 9; a++) {
                    ItemStack stack = inventory.getItem(a);
                    if (stack != null) {
                        if (mover.hasFilters()) {
                            if (mover.isFilterItem(stack)) {
                                stacks.add(stack);
                            }
                        } else {
                            stacks.add(stack);
                        }
                    }
                }
            }
        } else {
            if (centerCache == null) {
                centerCache = TUMaths.centerLocation(mover.getLocation(), 0);
            }
            if (getType().equals(MoverIOCenter.DeviceIOType.AIR)) {
                // Loose items are collected only when a player is within chunkViewDistance of the
                // mover's centre. The break keeps the list to at most one stack.
                if (MinetorioListener.isPlayerNearbyOPT(centerCache, MineMain.chunkViewDistance)) {
                    Location loc = getMover().getInputPickupLocation();
                    for (Entity entity : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5, itemFilter)) {
                        Item item = (Item) entity;
                        if (!item.hasMetadata(MineMain.noPickupMetaValue)) {
                            if (MineMain.usingEliteMobs && item.hasMetadata("betterdrops_ignore")) {
                                continue;
                            }
                            stacks.add(item.getItemStack());
                            break;
                        }
                    }
                }
            } else if (getType().equals(MoverIOCenter.DeviceIOType.LIFT)) {
                Lift2 lift = LiftManager.getLift(mover.getInputLocation());
                BlockFace face = getMover().getFacing().getOppositeFace();

                // Override makes the lift return slots on both sides instead of only the side
                // opposite the mover's facing.
                if (isGrabBothOverride()) {
                    face = BlockFace.SELF;
                }

                for (Lift2.LiftSlot slot : lift.getLiftSlots(mover.getLocation(), face)) {
                    ItemStack stack = lift.getLiftItem(slot);
                    if (stack != null) {
                        if (mover.hasFilters()) {
                            if (mover.isFilterItem(stack)) {
                                stacks.add(stack);
                            }
                        } else {
                            stacks.add(stack);

                        }
                    }

                }
            } else if (getType().equals(MoverIOCenter.DeviceIOType.BELT)) {
                Belt2 belt = BeltManager.getBelt(mover.getInputLocation());
                if (belt == null) {
                    return stacks;
                }

                BlockFace face = getMover().getFacing().getOppositeFace();
                // A mover facing the same way as the belt, or one with the override, reads the
                // SELF face.
                if (isGrabBothOverride() || getMover().getFacing().equals(belt.getDirection())) {
                    face = BlockFace.SELF;
                }

                List<Belt2.BeltSlot> slots = belt.getBeltSlots(mover.getLocation(), face);

                if (getMover().getFacing().equals(belt.getDirection())) {
                    Collections.reverse(slots);
                }

                for (Belt2.BeltSlot slot : slots) {
                    ItemStack stack = belt.getBeltItem(slot);
                    if (stack != null) {
                        if (mover.hasFilters()) {
                            if (mover.isFilterItem(stack)) {
                                stacks.add(stack);
                            }
                        } else {
                            stacks.add(stack);

                        }
                    }

                }
            } else {
                Inventory inv = getInventory();
                if (inv == null) {
                    return stacks;
                }
                int invSize = getInventorySize();
                for (int slot : MoverIOCenter.getInSlots(this)) {
                    // Slot indices beyond the inventory are skipped; slot 30 against a 27-slot
                    // inventory is ignored.
                    if (slot < invSize) {
                        ItemStack slotStack = inv.getItem(slot);
                        if (TUItems.isValid(slotStack)) {
                            if (mover.hasFilters()) {
                                if (mover.isFilterItem(slotStack)) {
                                    stacks.add(slotStack);
                                }
                            } else {
                                stacks.add(slotStack);

                            }
                        }
                    }
                }
            }
        }
        return stacks;
    }

    /**
     * Mover location at the last centre computation; a change triggers recomputing centerCache.
     */
    private Location lastMoverLoc = null;

    /**
     * Returns matching stacks in the order the source yields them. removeStack relies on the same
     * lift and belt ordering, so the first stack here is the one it removes.
     */
    public ArrayList<ItemStack> getStacks() {
        ArrayList<ItemStack> stacks = new ArrayList<>(16);
        Mover mover = this.mover;
        MoverIOCenter.DeviceIOType type = getType();
        // Filters are checked once per call; with none, every non-null stack passes.
        boolean hasFilter = mover.hasFilters();

        // Advanced chests return before the centre cache is touched.
        if (type == MoverIOCenter.DeviceIOType.ADVANCED_CHEST) {
            AdvancedChest<?, ?> chest = AdvancedChestsAPI.getChestManager().getAdvancedChest(mover.getInputLocation());
            int pageCount = chest.getPages().size();

            for (int i = 0; i < pageCount; i++) {
                ChestPage<?> page = chest.getPageById(i);
                Inventory inventory = page.getBukkitInventory();
                int invSize = inventory.getSize() - 9;

                for (int a = 0; a < invSize; a++) {
                    ItemStack stack = inventory.getItem(a);
                    if (stack != null && (!hasFilter || mover.isFilterItem(stack))) {
                        stacks.add(stack);
                    }
                }
            }
            return stacks;
        }

        Location currentLoc = mover.getLocation();
        // Location.equals compares world, coordinates and rotation, so any move or turn refreshes
        // the cache.
        if (centerCache == null || !currentLoc.equals(lastMoverLoc)) {
            centerCache = TUMaths.centerLocation(currentLoc, 0.0);
            lastMoverLoc = currentLoc;
        }
        if (type == MoverIOCenter.DeviceIOType.AIR) {
            // Uses the mover's stored closestPlayerDistance instead of searching for players.
            if (getMover().closestPlayerDistance <= MineMain.chunkViewDistance) {
                Location loc = mover.getInputPickupLocation();
                Collection<Entity> entities = loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5, itemFilter);
                if (!entities.isEmpty()) {
                    // Only the first entity the search returns is examined. If it carries
                    // no-pickup metadata, or the "betterdrops_ignore" metadata while
                    // usingEliteMobs is set, or it fails the filter, the list stays empty.
                    Entity entity = entities.iterator().next();
                    Item item = (Item) entity;
                    if (!item.hasMetadata(MineMain.noPickupMetaValue) && (!MineMain.usingEliteMobs || !item.hasMetadata("betterdrops_ignore"))) {
                        ItemStack stack = item.getItemStack();
                        if (!hasFilter || mover.isFilterItem(stack)) {
                            stacks.add(stack);
                        }
                    }
                }
            }
            return stacks;
        }

        if (type == MoverIOCenter.DeviceIOType.LIFT) {
            Lift2 lift = LiftManager.getLift(mover.getInputLocation());
            // A lift that is not registered at the input location yields an empty list.
            if (lift == null) {
                return stacks;
            }
            BlockFace face = mover.getFacing().getOppositeFace();

            if (isGrabBothOverride()) {
                face = BlockFace.SELF;
            }

            for (Lift2.LiftSlot slot : lift.getLiftSlots(mover.getLocation(), face)) {
                ItemStack stack = lift.getLiftItem(slot);
                if (stack != null && (!hasFilter || mover.isFilterItem(stack))) {
                    stacks.add(stack);
                }
            }
            return stacks;
        }

        if (type == MoverIOCenter.DeviceIOType.BELT) {
            Belt2 belt = BeltManager.getBelt(mover.getInputLocation());
            if (belt == null) {
                return stacks; // No belt
            }

            BlockFace face = mover.getFacing().getOppositeFace();

            boolean reverse = false;
            // Reading SELF when the mover faces along the belt lets it take from either lane of
            // the belt.
            if (isGrabBothOverride() || mover.getFacing().equals(belt.getDirection())) {
                face = BlockFace.SELF;
            }

            // A mover facing along the belt reads the slots in reverse order.
            if (mover.getFacing().equals(belt.getDirection())) {
                reverse = true;
            }

            List<Belt2.BeltSlot> slots = belt.getBeltSlots(mover.getLocation(), face);

            // Same order as reversing the list, but the list returned by getBeltSlots is left
            // unchanged.
            if (reverse) {
                // Walk the slots backwards instead of reversing the list
                for (int i = slots.size() - 1; i >= 0; i--) {
                    Belt2.BeltSlot slot = slots.get(i);
                    ItemStack stack = belt.getBeltItem(slot);
                    if (stack != null && (!hasFilter || mover.isFilterItem(stack))) {
                        stacks.add(stack);
                    }
                }
            } else {
                // Normal forward loop
                for (int i = 0; i < slots.size(); i++) {
                    Belt2.BeltSlot slot = slots.get(i);
                    ItemStack stack = belt.getBeltItem(slot);
                    if (stack != null && (!hasFilter || mover.isFilterItem(stack))) {
                        stacks.add(stack);
                    }
                }
            }
            return stacks;
        }

        // Fallback for every other type: only the slots from getInSlots are read, and only stacks
        // that TUItems.isValid accepts are added.
        Inventory inv = getInventory();
        if (inv != null) {
            int invSize = getInventorySize();
            for (int slot : MoverIOCenter.getInSlots(this)) {
                if (slot < invSize) {
                    ItemStack stack = inv.getItem(slot);
                    if (TUItems.isValid(stack) && (!hasFilter || mover.isFilterItem(stack))) {
                        stacks.add(stack);
                    }
                }
            }
        }
        return stacks;
    }

    /**
     * amount is honoured only by the advanced-chest and inventory branches. AIR lowers the given
     * stack by exactly one. The lift and belt branches clear the first whole slot whose item is
     * similar to the given item.
     */
    public void removeStack(ItemStack item, int amount) {
        if (getType().equals(MoverIOCenter.DeviceIOType.ADVANCED_CHEST)) {
            AdvancedChest<?, ?> chest = AdvancedChestsAPI.getChestManager().getAdvancedChest(mover.getInputLocation());
            for (int i = 0; i <= chest.getPages().size() - 1; i++) {
                ChestPage<?> page = chest.getPageById(i);
                Inventory inventory = page.getBukkitInventory();
                // Only the first page that holds at least amount by itself is changed. If the
                // amount is spread over several pages with none holding it alone, nothing is
                // removed.
                if (inventory.containsAtLeast(item, amount)) {
                    TUMaths.removeStackAmount(inventory, item, amount);
                    break;
                }
            }
        } else {
            if (getType().equals(MoverIOCenter.DeviceIOType.AIR)) {
                item.setAmount(item.getAmount() - 1);
            }
            if (getType().equals(MoverIOCenter.DeviceIOType.LIFT)) {

                Lift2 lift = LiftManager.getLift(mover.getInputLocation());
                // Face selection matches getStacks so that removal looks at the same lift slots
                // that were read.
                BlockFace face = getMover().getFacing().getOppositeFace();

                if (isGrabBothOverride()) {
                    face = BlockFace.SELF;
                }

                for (Lift2.LiftSlot slot : lift.getLiftSlots(mover.getLocation(), face)) {
                    if (lift.getLiftItem(slot) == null) {
                        continue;
                    }
                    // isSimilar ignores stack size, so the whole slot is removed whatever its
                    // count.
                    if (lift.getLiftItem(slot).isSimilar(item)) {
                        lift.removeLiftItem(slot);
                        return;
                    }
                }
            } else if (getType().equals(MoverIOCenter.DeviceIOType.BELT)) {
                Belt2 belt = BeltManager.getBelt(mover.getInputLocation());
                BlockFace face = getMover().getFacing().getOppositeFace();

                if (isGrabBothOverride() || getMover().getFacing().equals(belt.getDirection())) {
                    face = BlockFace.SELF;
                }

                List<Belt2.BeltSlot> slots = belt.getBeltSlots(mover.getLocation(), face);

                // The same reversal as in getStacks makes removal hit the slot that the read
                // listed first.
                if (getMover().getFacing().equals(belt.getDirection())) {
                    Collections.reverse(slots);
                }

                for (Belt2.BeltSlot slot : slots) {
                    if (belt.getBeltItem(slot) == null) {
                        continue;
                    }
                    if (belt.getBeltItem(slot).isSimilar(item)) {
                        belt.removeBeltItem(slot);
                        return;
                    }
                }
            } else {
                Inventory inventory = getInventory();
                // Both the copy and the slot copy are set to amount 1, so equals compares type and
                // metadata but not count.
                ItemStack removeItem = item.clone();
                removeItem.setAmount(1);
                for (int i : MoverIOCenter.getInSlots(this)) {
                    // Stops once the requested amount has been fully taken.
                    if (amount <= 0) {
                        return;
                    }
                    //If slot is empty, we dont have to do anything.
                    if (inventory.getItem(i) == null || inventory.getItem(i).getType().equals(Material.AIR)) {
                        continue;
                    }
                    ItemStack comparingItem = inventory.getItem(i).clone();
                    comparingItem.setAmount(1);
                    if (comparingItem.equals(removeItem)) {
                        int amountInStack = inventory.getItem(i).getAmount();
                        // Example: a slot of 10 with amount 4 is left at 6 and amount becomes 0. A
                        // slot of 3 with amount 4 is cleared, leaving 1 to take from later slots.
                        if (amountInStack > amount) {
                            ItemStack newItem = inventory.getItem(i);
                            newItem.setAmount(amountInStack - amount);
                            inventory.setItem(i, newItem);
                            amount = 0;
                        } else {
                            amount -= amountInStack;
                            inventory.setItem(i, new ItemStack(Material.AIR));
                        }
                    }
                }
            }
        }
    }

    public boolean isGrabBothOverride() {
        return grabBothOverride;
    }

    public void setGrabBothOverride(boolean grabBothOverride) {
        this.grabBothOverride = grabBothOverride;
    }


    /**
     * Stores the given set as is; no copy is made.
     */
    public void setCachedDynamicSlot(HashSet<Integer> slots) {
        cachedInputSlots = slots;
    }

    /**
     * Returns the stored set, or null if setCachedDynamicSlot was never called.
     */
    public HashSet<Integer> getCachedInputSlots() {
        if (cachedInputSlots == null) {
            return null;
        }
        return cachedInputSlots;
    }
}

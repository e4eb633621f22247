/*
 * Sorts the block at a mover's input or output location into a DeviceIOType, then turns that type
 * into the inventory slot numbers a mover may take from or insert into. Classification runs in a
 * fixed order: air and fluids first, then any plugin Device registered at the location, then
 * vanilla block materials, and last belts, rails and lifts by material name. getInSlots works from
 * a MoverInput, and getDynamicSlots works from a MoverOutput and the item being moved. Each stores
 * its result on that object and returns the stored value on later calls, so the object's type must
 * already be set when slots are first asked for.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Belts.BeltManager;
import com.MT.xxxtrigger50xxx.Devices.Belts.LiftManager;
import com.MT.xxxtrigger50xxx.Devices.Generators.CombustionGenerator;
import com.MT.xxxtrigger50xxx.Devices.Generators.PetroleumEngine;
import com.MT.xxxtrigger50xxx.Devices.Liquids.Boiler;
import com.MT.xxxtrigger50xxx.Devices.Transport.RocketSilo;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

import us.lynuxcraft.deadsilenceiv.advancedchests.AdvancedChestsAPI;

public class MoverIOCenter {
    
    /**
     * Same order of checks as determineIOType, with three differences: assemblers must match one
     * of three exact names, COPPER_CHEST counts only when is1218AndBelow is false, and names are
     * matched with contains rather than endsWith. For example, OAK_FENCE_GATE contains "FENCE", so
     * it can become LIFT here but never in determineIOType.
     */
    public static DeviceIOType determineIOTypeOLD(Location loc){
        
        Material m = loc.getBlock().getType();
        
        if(m.equals(Material.AIR)){
            return DeviceIOType.AIR;
        }

        // Water and lava count as empty space, the same as AIR.
        if(m.equals(Material.WATER) || m.equals(Material.LAVA)){
            return DeviceIOType.AIR;
        }

        // The device lookup comes before any material check, so a device standing on a furnace or
        // chest block is classified by its own flags and name, not by the block.
        Device d = Device.getDevice(loc);

        if(d != null){

            // RocketSilo is tested before the behaviour flags, so a silo is always ROCKET_SILO
            // even if it also sets chainingMoverBehavior.
            if(d instanceof RocketSilo){
                return DeviceIOType.ROCKET_SILO;
            }

            if(d.chainingMoverBehavior){
                return DeviceIOType.CHAIN;
            }
            
            if(d.standardMoverBehavior){
                return DeviceIOType.STANDARD;
            }
            
            // Name tests are substring matches taken in order, so a device named "Auto Crafter"
            // returns CRAFTER, because that test runs before the "Auto" test.
            if(d.deviceName.contains("Crafter")){
                return DeviceIOType.CRAFTER;
            }
            
            if(d.deviceName.contains("Item Forge")){
                return DeviceIOType.CRAFTER;
            }
            
            if(d.deviceName.contains("Auto") || d.isUsingAutoUI()){
                return DeviceIOType.AUTODEVICE;
            }
            
            if(d.deviceName.contains("Basic Assembler") || d.deviceName.contains("Advanced Assembler") || d.deviceName.contains("Crude Assembler")){
                return DeviceIOType.ASSEMBLER;
            }
            
            if(d.deviceName.contains("Train Station")){
                return DeviceIOType.TRAIN_STATION;
            }
            
        }
        
        if(m.equals(Material.SHULKER_BOX)){
            return DeviceIOType.SHULKER_BOX;
        }
        
        if(m.equals(Material.ENDER_CHEST)){
            return DeviceIOType.ENDER_CHEST;
        }
        
        
        if(m.equals(Material.FURNACE)){
            return DeviceIOType.FURNACE;
        }
        
        if(m.equals(Material.BLAST_FURNACE)){
            return DeviceIOType.BLAST_FURNACE;
        }
        
        if(m.equals(Material.SMOKER)){
            return DeviceIOType.SMOKER;
        }
        
        // The version flag is tested first, so Material.COPPER_CHEST is only read when
        // is1218AndBelow is false.
        if(m.equals(Material.CHEST) || (!MineMain.is1218AndBelow && m.equals(Material.COPPER_CHEST))){
            // A chest counts as ADVANCED_CHEST only when the Advanced Chests integration is on and
            // that plugin has a chest registered at loc; otherwise it is a plain CHEST.
            if(MineMain.usingAdvancedChests && AdvancedChestsAPI.getChestManager().getAdvancedChest(loc) != null){
                return DeviceIOType.ADVANCED_CHEST;
            }
            else{
                return DeviceIOType.CHEST;
            }
        }
        
        if(m.equals(Material.TRAPPED_CHEST)){
            return DeviceIOType.TRAPPED_CHEST;
        }
        
        if(m.equals(Material.BARREL)){
            return DeviceIOType.BARREL;
        }

        if(m.equals(Material.HOPPER)){
            return DeviceIOType.HOPPER;
        }
        
        if(m.equals(Material.DISPENSER) || m.equals(Material.DROPPER)){
            return DeviceIOType.DISPENSER;
        }
        
        // A carpet is a BELT only if BeltManager has a belt at loc; a plain carpet falls through
        // and ends as null.
        if(m.toString().contains("CARPET") && BeltManager.getBelt(loc) != null){
            return DeviceIOType.BELT;
        }
        
        // Rails need no registry lookup; any material whose name contains RAIL returns
        // STORAGE_CART.
        if(m.toString().contains("RAIL")){
            return DeviceIOType.STORAGE_CART;
        }
        
        if(m.toString().contains("FENCE") && LiftManager.getLift(loc) != null){
            return DeviceIOType.LIFT;
        }
        
        // null marks a block that movers cannot use, so callers must handle it.
        return null;
        
    }
    
    /**
     * Resolves the IO type of the block at the given location, using a switch on its material.
     * Chest blocks still need the Advanced Chests lookup.
     */
    public static DeviceIOType determineIOType(Location loc){

        Material m = loc.getBlock().getType();

        if(m == Material.AIR || m == Material.WATER || m == Material.LAVA){
            return DeviceIOType.AIR;
        }

        Device d = Device.getDevice(loc);

        if(d != null){

            if(d instanceof RocketSilo){
                return DeviceIOType.ROCKET_SILO;
            }

            if(d.chainingMoverBehavior){
                return DeviceIOType.CHAIN;
            }

            if(d.standardMoverBehavior){
                return DeviceIOType.STANDARD;
            }

            String name = d.deviceName;

            if(name.contains("Crafter") || name.contains("Item Forge")){
                return DeviceIOType.CRAFTER;
            }

            // isUsingAutoUI is tested before the name here, so an auto-UI device skips the string
            // check entirely.
            if(d.isUsingAutoUI() || name.contains("Auto")){
                return DeviceIOType.AUTODEVICE;
            }

            // Any name containing "Assembler" matches, which covers more names than the three
            // listed in determineIOTypeOLD.
            if(name.contains("Assembler")){
                return DeviceIOType.ASSEMBLER;
            }

            if(name.contains("Train Station")){
                return DeviceIOType.TRAIN_STATION;
            }

        }

        switch(m){

            case SHULKER_BOX:
                return DeviceIOType.SHULKER_BOX;

            case ENDER_CHEST:
                return DeviceIOType.ENDER_CHEST;

            case FURNACE:
                return DeviceIOType.FURNACE;

            case BLAST_FURNACE:
                return DeviceIOType.BLAST_FURNACE;

            case SMOKER:
                return DeviceIOType.SMOKER;

            // Copper chests are handled exactly like chests, including the Advanced Chests lookup.
            case CHEST:
            case COPPER_CHEST:
                if(MineMain.usingAdvancedChests && AdvancedChestsAPI.getChestManager().getAdvancedChest(loc) != null){
                    return DeviceIOType.ADVANCED_CHEST;
                }
                return DeviceIOType.CHEST;

            case TRAPPED_CHEST:
                return DeviceIOType.TRAPPED_CHEST;

            case BARREL:
                return DeviceIOType.BARREL;

            case HOPPER:
                return DeviceIOType.HOPPER;

            case DISPENSER:
            case DROPPER:
                return DeviceIOType.DISPENSER;

            default:

                // endsWith only matches the suffix: WHITE_CARPET qualifies, but a name with CARPET
                // in the middle does not. A registered belt is still required.
                if(m.name().endsWith("CARPET") && BeltManager.getBelt(loc) != null){
                    return DeviceIOType.BELT;
                }

                // Any material ending in RAIL, such as RAIL or POWERED_RAIL, yields STORAGE_CART
                // whether or not a cart is present.
                if(m.name().endsWith("RAIL")){
                    return DeviceIOType.STORAGE_CART;
                }

                // OAK_FENCE matches this test and OAK_FENCE_GATE does not; LiftManager must also
                // have a lift at loc.
                if(m.name().endsWith("FENCE") && LiftManager.getLift(loc) != null){
                    return DeviceIOType.LIFT;
                }

                return null;

        }

    }
    
    /**
     * Builds the set of slots a mover may pull from at its input. Several type blocks can add to
     * the same set; a block that returns early skips the store call at the end.
     */
    public static HashSet<Integer> getInSlots(MoverInput mi){
        
        if(mi.getCachedInputSlots() != null){
            return mi.getCachedInputSlots();
        }
        
        HashSet<Integer> slots = new HashSet<>();
        
        if(mi.getType().equals(DeviceIOType.ADVANCED_CHEST)){
            //no in slots, not cached
            return slots;
        }
        
        // Plain containers expose every slot from 0 to size-1. For example, an inventory of size
        // 27 gives slots 0 through 26.
        if(mi.getType().equals(DeviceIOType.CHEST) || mi.getType().equals(DeviceIOType.DOUBLE_CHEST) || mi.getType().equals(DeviceIOType.TRAPPED_CHEST) || mi.getType().equals(DeviceIOType.BARREL) || mi.getType().equals(DeviceIOType.HOPPER) || mi.getType().equals(DeviceIOType.STORAGE_CART) || mi.getType().equals(DeviceIOType.SHULKER_BOX) || mi.getType().equals(DeviceIOType.ENDER_CHEST)){
            
            int containerSize = mi.getInventorySize();
            
            for(int i = 0;i <= containerSize-1;i++){
                slots.add(i);
            }
            
        }
        
        if(mi.getType().equals(DeviceIOType.TRAIN_STATION)){
            
            // Train stations expose slots 18 to 53, which is 36 slots.
            for(int i = 18;i <= 53;i++){
                slots.add(i);
            }
            
        }
        
        if(mi.getType().equals(DeviceIOType.CHAIN)){
            
            // Chain devices give up their input slots, so items pass straight through the device.
            // Standard devices (below) give up their output slots. Both rely on a Device still
            // being registered at the mover's input location.
            Device d = Device.getDevice(mi.getMover().getInputLocation());
            slots.addAll(d.getInSlots());
            
        }
        
        if(mi.getType().equals(DeviceIOType.STANDARD)){
            
            Device d = Device.getDevice(mi.getMover().getInputLocation());
            slots.addAll(d.getOutSlots());
            
        }
        
        // A furnace block that belongs to a CombustionGenerator or Boiler exposes only slot 1. Any
        // other furnace uses the default rules below.
        if(mi.getType().equals(DeviceIOType.FURNACE)){
            
            boolean useDefault = true;
            
            Device d = Device.getDevice(mi.getMover().getInputLocation());
            
            if(d != null){
                
                if(d instanceof CombustionGenerator){
                    slots.add(1);
                    useDefault = false;
                }
                else if(d instanceof Boiler){
                    slots.add(1);
                    useDefault = false;
                }
                
            }
            
            if(useDefault){
                
                // An unloaded furnace adds nothing, and the empty set still reaches the store call
                // at the end.
                if(mi.isLoaded()){
                    
                    // When the mover's output type is also FURNACE, all three slots are open.
                    // Otherwise only the result slot 2 is open, plus slot 1 when it holds a
                    // bucket, such as the empty bucket left after burning lava.
                    if(mi.getType().equals(mi.getMover().outType)){
                        slots.add(0);
                        slots.add(1);
                        slots.add(2);
                        return slots;
                    }
                    else{
                        slots.add(2);
                    }
                    
                    if(TUItems.isValid(mi.getInventory().getItem(1)) && mi.getInventory().getItem(1).getType().equals(Material.BUCKET)){
                        slots.add(1);
                    }
                    
                }
                
            }
            
        }
        
        // A blast furnace that belongs to a PetroleumEngine returns an empty set at once, without
        // storing it.
        if(mi.getType().equals(DeviceIOType.BLAST_FURNACE)){
            
            Device d = Device.getDevice(mi.getMover().getInputLocation());
            
            if(d != null && d instanceof PetroleumEngine){
                return slots;
            }
            
            if(mi.isLoaded()){
                
                if(mi.getType().equals(mi.getMover().outType)){
                    slots.add(0);
                    slots.add(1);
                    slots.add(2);
                    return slots;
                }
                else{
                    slots.add(2);
                }

                if(TUItems.isValid(mi.getInventory().getItem(1)) && mi.getInventory().getItem(1).getType().equals(Material.BUCKET)){
                    slots.add(1);
                }
                
            }
            
        }
        
        // BLAST_FURNACE also passes through this block after the one above. Traced for an unloaded
        // blast furnace whose output type differs: the block above adds nothing, and this one adds
        // slot 2. Smokers get no loaded check and no bucket check.
        if(mi.getType().equals(DeviceIOType.SMOKER) || mi.getType().equals(DeviceIOType.BLAST_FURNACE)){
            
            if(mi.getType().equals(mi.getMover().outType)){
                slots.add(0);
                slots.add(1);
                slots.add(2);
                return slots;
            }
            else{
                slots.add(2);
            }
            
        }
        
        // Crafters and assemblers expose slots 15, 16 and 17.
        if(mi.getType().equals(DeviceIOType.CRAFTER) || mi.getType().equals(DeviceIOType.ASSEMBLER)){
            
            slots.add(15);
            slots.add(16);
            slots.add(17);
            
        }
        
        if(mi.getType().equals(DeviceIOType.AUTODEVICE)){
            
            // Auto devices expose slots 18 to 26, which is nine slots.
            for(int i = 18;i <= 26;i++){
                slots.add(i);
            }
            
        }
        
        if(mi.getType().equals(DeviceIOType.DISPENSER)){
            
            // Dispensers and droppers expose all nine slots, 0 to 8.
            for(int i = 0;i < 9;i++){
                slots.add(i);
            }
            
        }
        
        // Types no block handles, such as AIR, BELT or LIFT, store and return an empty set.
        mi.setCachedDynamicSlot(slots);
        
        return slots;
        
    }
    
    /**
     * Builds the list of slots into which itemToAdd may be inserted at one output. out picks which
     * output location the CHAIN and STANDARD types look up a Device at.
     */
    public static ArrayList<Integer> getDynamicSlots(ItemStack itemToAdd, MoverOutput mo, Mover.OutDirection out){
        
        // furnace-like outputs depend on the item, so their cache is not used
        if(mo.getCachedDynamicSlots() != null && !mo.getType().equals(DeviceIOType.FURNACE) && !mo.getType().equals(DeviceIOType.BLAST_FURNACE) && !mo.getType().equals(DeviceIOType.SMOKER)){
            return mo.getCachedDynamicSlots();
        }
        
        ArrayList<Integer> slots = new ArrayList<>();
        
        // An item that is both fuel and smeltable gets the list [1, 0], with slot 1 placed first.
        // An item that is neither gets an empty list, which is stored but, because of the check
        // above, never reused for this type.
        if(mo.getType().equals(DeviceIOType.BLAST_FURNACE)){
            
            if(TUItems.isFuelSource(itemToAdd)){
                slots.add(1);
            }
            
            if(TUItems.isSmeltable(itemToAdd)){
                slots.add(0);
            }
            
        }
        
        if(mo.getType().equals(DeviceIOType.FURNACE)){
            
            if(TUItems.isFuelSource(itemToAdd)){
                slots.add(1);
            }
            
            // The furnace test is wider than the blast furnace and smoker tests: cookable, raw or
            // furnace-specific items all go to slot 0.
            if(TUItems.isCookable(itemToAdd) || TUItems.isRaw(itemToAdd.getType()) || TUItems.isFurnaceSpecific(itemToAdd)){
                slots.add(0);
            }
            
        }
        
        if(mo.getType().equals(DeviceIOType.SMOKER)){
            
            if(TUItems.isFuelSource(itemToAdd)){
                slots.add(1);
            }
            
            // Smokers take only raw items in slot 0.
            if(TUItems.isRaw(itemToAdd.getType())){
                slots.add(0);
            }
            
        }
        
        // Plain containers need a non-null inventory; without one, nothing is added and an empty
        // list is stored.
        if((mo.getType().equals(DeviceIOType.CHEST) || mo.getType().equals(DeviceIOType.DOUBLE_CHEST) || mo.getType().equals(DeviceIOType.TRAPPED_CHEST) || mo.getType().equals(DeviceIOType.BARREL) || mo.getType().equals(DeviceIOType.HOPPER) || mo.getType().equals(DeviceIOType.STORAGE_CART) || mo.getType().equals(DeviceIOType.SHULKER_BOX) || mo.getType().equals(DeviceIOType.ENDER_CHEST)) && mo.getInventory() != null){
            
            int invSize = mo.getInventory().getSize();
            
            for(int i = 0;i < invSize;i++){
                slots.add(i);
            }
            
        }
        
        if(mo.getType().equals(DeviceIOType.CRAFTER) || mo.getType().equals(DeviceIOType.ASSEMBLER)){
            
            // Nine slots in three runs of three, each run nine apart: 0–2, 9–11 and 18–20.
            slots.add(0);
            slots.add(1);
            slots.add(2);
            slots.add(9);
            slots.add(10);
            slots.add(11);
            slots.add(18);
            slots.add(19);
            slots.add(20);
            
        }
        
        // Auto devices and rocket silos take items in slots 0 to 8. Auto devices give items up
        // from 18 to 26 in getInSlots, so the two ranges never overlap.
        if(mo.getType().equals(DeviceIOType.AUTODEVICE) || mo.getType().equals(DeviceIOType.ROCKET_SILO)){
            
            for(int i = 0;i <= 8;i++){
                slots.add(i);
            }
            
        }
        
        if(mo.getType().equals(DeviceIOType.TRAIN_STATION)){
            
            for(int i = 18;i <= 53;i++){
                slots.add(i);
            }
            
        }
        
        // For outputs, both CHAIN and STANDARD devices receive items into their input slots,
        // unlike getInSlots, where STANDARD gives up output slots.
        if(mo.getType().equals(DeviceIOType.CHAIN)){
            
            Device d = Device.getDevice(mo.getMover().getOutputLocation(out));
            slots.addAll(d.getInSlots());
            
        }
        
        if(mo.getType().equals(DeviceIOType.STANDARD)){
            
            Device d = Device.getDevice(mo.getMover().getOutputLocation(out));
            slots.addAll(d.getInSlots());
            
        }
        
        if(mo.getType().equals(DeviceIOType.DISPENSER)){
            
            for(int i = 0;i <= 8;i++){
                slots.add(i);
            }
            
        }
        
        // The stored list is read back through the getter rather than returned as the local list.
        mo.setCachedDynamicSlot(slots);
        
        return mo.getCachedDynamicSlots();
        
    }
    
    /**
     * Only CHEST and DOUBLE_CHEST count; trapped chests, barrels and every other type return
     * false.
     */
    public static boolean isContainer(DeviceIOType type){
        
        if(type.equals(DeviceIOType.CHEST) || type.equals(DeviceIOType.DOUBLE_CHEST)){
            return true;
        }
        
        return false;
        
    }
    
    /**
     * True for the vanilla block inventories listed here. ENDER_CHEST, ADVANCED_CHEST,
     * STORAGE_CART and all device types return false.
     */
    public static boolean isBlockHolderIOType(DeviceIOType type){
        
        if(type.equals(DeviceIOType.CHEST) || type.equals(DeviceIOType.DOUBLE_CHEST) || type.equals(DeviceIOType.TRAPPED_CHEST)){
            return true;
        }
        
        if(type.equals(DeviceIOType.FURNACE) || type.equals(DeviceIOType.BLAST_FURNACE) || type.equals(DeviceIOType.SMOKER)){
            return true;
        }
        
        if(type.equals(DeviceIOType.BARREL) || type.equals(DeviceIOType.HOPPER) || type.equals(DeviceIOType.DISPENSER)){
            return true;
        }
        
        if(type.equals(DeviceIOType.SHULKER_BOX)){
            return true;
        }
        
        return false;
        
    }
    
    /**
     * What a mover sees at an input or output location. The names are stored in the saved mover
     * data, so none may be renamed.
     */
    public enum DeviceIOType {
        AIR, STANDARD, CHAIN, CRAFTER, AUTODEVICE, ASSEMBLER, TRAIN_STATION, ROCKET_SILO, SHULKER_BOX,
        ENDER_CHEST, FURNACE, BLAST_FURNACE, SMOKER, CHEST, ADVANCED_CHEST, DOUBLE_CHEST, TRAPPED_CHEST,
        BARREL, HOPPER, DISPENSER, BELT, STORAGE_CART, LIFT;
    }
    
}

/*
 * Teleports belt items between two stair-block devices. Each phaser faces the way its stairs face,
 * links to the belt on the block in front of it, and looks up to 15 blocks behind it for a partner
 * phaser facing the opposite way. On each action, powered or not, if both ends have a belt and
 * this phaser's belt points back into it, stacks on that belt move to free slots of the same side
 * on the partner's belt, with a sound at each end. Links are transient and resolved again whenever
 * missing or removed, so they come back after a load. addDevice registers the device, its guide
 * entry and its recipe.
 */
package com.MT.xxxtrigger50xxx.Devices.Belts;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Stairs;
import org.bukkit.inventory.ItemStack;

public class Phaser extends Device {
    private static final long serialVersionUID = 1L;

    private static String classSpacedNamed = "Phaser";

    /**
     * Not saved; phaserAction resolves both links again when they are null or point at removed
     * objects.
     */
    private transient Phaser linkedPhaser;
    private transient Belt2 linkedBelt;

    /**
     * Set from the stair block's facing; it must be set before phaserAction, since both link
     * lookups read it.
     */
    private BlockFace direction;


    public Phaser(Location loc) {
        super(loc);
        setOpenable(false);
        setMaterial("POLISHED_TUFF_STAIRS");
        deviceName = (classSpacedNamed);
        setActionTimer(1);

        // addDevice builds template instances with a null location, so the direction is read only
        // for placed phasers.
        if (getLocationREADONLY() != null) {
            updateDirection();
        }

    }

    public void updateUI() {

    }

    public void action() {
        phaserAction();
    }

    /**
     * The unpowered path does the same work, so a phaser runs whether or not it has power.
     */
    public void actionNotPowered() {
        phaserAction();
    }

    public void phaserAction(){
        // Links are looked up only when missing or removed, which avoids world scans on every
        // action.
        if (this.linkedBelt == null || (this.linkedBelt != null && this.linkedBelt.isRemoved() == true)){
            updateConnectedBelt();
        }
        if (this.linkedPhaser == null || (this.linkedPhaser != null && this.linkedPhaser.isRemoved() == true)){
            updateConnectedPhaser();
        }

        // The partner's belt link is set only by the partner's own lookup, so transfers wait until
        // the partner has resolved its belt.
        if (this.linkedBelt == null || this.linkedPhaser == null || this.linkedPhaser.linkedBelt == null) {
            return;
        }

        // only move items when the linked belt points back toward this phaser
        if (this.linkedBelt.getDirection().equals(this.getDirection().getOppositeFace())) {
            moveItems();
        }
    }

    public void moveItems(){

        boolean movedAnything = false;

        // Each occupied left slot sends its stack to the first empty left slot on the partner's
        // belt, in leftSlots order, and its own slot is cleared; a stack with no free slot stays
        // put. With the source holding A in the first and B in the third slot and the partner
        // holding an item only in its first, A goes to the partner's second slot and B to its
        // third.
        for (Belt2.BeltSlot inSlot : Belt2.leftSlots) {
            ItemStack inStack = linkedBelt.getBeltItem(inSlot);
            if (inStack == null) { continue; }

            for (Belt2.BeltSlot outslot : Belt2.leftSlots) {
                ItemStack outStack = linkedPhaser.linkedBelt.getBeltItem(outslot);
                if (outStack != null) { continue; }

                linkedBelt.setBeltItem(null, inSlot);
                // The same ItemStack object is placed on the partner's belt.
                linkedPhaser.linkedBelt.setBeltItem(inStack, outslot);
                movedAnything = true;
                break;
            }
        }

        // Right slots pair only with right slots, so items never change side.
        for (Belt2.BeltSlot inSlot : Belt2.rightSlots) {
            ItemStack inStack = linkedBelt.getBeltItem(inSlot);
            if (inStack == null) { continue; }

            for (Belt2.BeltSlot outslot : Belt2.rightSlots) {
                ItemStack outStack = linkedPhaser.linkedBelt.getBeltItem(outslot);
                if (outStack != null) { continue; }

                linkedBelt.setBeltItem(null, inSlot);
                linkedPhaser.linkedBelt.setBeltItem(inStack, outslot);
                movedAnything = true;
                break;
            }
        }

        // Each end checks for a nearby player within 8 blocks on its own before playing its sound.
        if (movedAnything && MinetorioListener.isPlayerNearby1DOPT(getLocation(), 8)) {
            getLocationREADONLY().getWorld().playSound(getLocation(), Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 0.03f, 0.8f);
        }
        if (movedAnything && MinetorioListener.isPlayerNearby1DOPT(linkedPhaser.linkedBelt.getLocation(), 8)) {
            linkedPhaser.linkedBelt.getLocation().getWorld().playSound(linkedPhaser.linkedBelt.getLocation(), Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 0.03f, 0.8f);
        }

    }

    public void updateConnectedPhaser(){
        this.linkedPhaser = null;
        Location loc = getLocation();
        // Up to 15 blocks are scanned, and the nearest matching facing phaser is the one kept.
        for (int i = 0; i < 15; i++) {
            loc.add(this.direction.getOppositeFace().getDirection());
            // The block type is checked before the device lookup; a phaser facing any other way is
            // skipped and the scan continues, and the first match ends it.
            if (loc.getBlock().getType().equals(Material.POLISHED_TUFF_STAIRS)) {
                Device dev = Device.getDevice(loc, classSpacedNamed);
                if (dev != null) {
                    Phaser other = (Phaser) dev;
                    if (other.getDirection().equals(getDirection().getOppositeFace())) {
                        this.linkedPhaser = other;
                        return;
                    }
                }
            }
        }
    }

    public void updateConnectedBelt(){
        // The belt is taken from the block directly in front of the phaser, one step along its
        // facing.
        Location loc = getLocation().add(this.direction.getDirection());
        Belt2 belt = BeltManager.getBelt(loc);
        // Cleared first, so a missing belt leaves the link null.
        this.linkedBelt = null;
        if (belt != null) {
            this.linkedBelt = belt;
        }
    }

    private BlockFace updateDirection(){
        BlockData data = getLocation().getBlock().getBlockData();
        if (data instanceof Stairs) {
            Stairs stairs = (Stairs) data;
            this.direction = stairs.getFacing();
        }
        return BlockFace.NORTH;
    }

    public BlockFace getDirection(){
        return this.direction;
    }

    public Phaser getLinkedPhaser(){
        return this.linkedPhaser;
    }

    public Belt2 getLinkedBelt(){
        return this.linkedBelt;
    }



    /**
     * Registers the device class under its name, adds a guide entry in the logistics category, and
     * adds a crude recipe; both stacks come from phasers built with a null location.
     */
    public static void addDevice() {
        //logic
        MinetorioListener.deviceClasses.put(classSpacedNamed, Phaser.class);
        //guide menu
        ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new Phaser(null).getDeviceStack(), true);
        //crafting recipe
        ArrayList<ItemStack> ings = new ArrayList<>();
        // Crafting ingredients: an iron gear wheel, an iron plate and redstone.
        ings.add(MineItems.getIndustrialItem("Iron Gear Wheel"));
        ings.add(MineItems.getIndustrialItem("Iron Plate"));
        ings.add(new ItemStack(Material.REDSTONE));
        RecipeUtils.addDefaultRecipe(new Phaser(null).getDeviceStack(), ings, MTRecipe.RecipeType.CRUDE, true);
    }



}

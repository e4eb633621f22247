/*
 * Sends a short redstone pulse to each observer on the block's four horizontal sides, on an
 * interval set by how many items are in its inputs. timer counts down once per powered action;
 * when it reaches 0 the observers are powered, a task unpowers them 10 ticks later, and timer goes
 * to -1. While it is -1 and a player is within chunk view distance, timer is reloaded with the
 * total input item count. For example, inputs of 3 and 2 items set it to 5, and the pulse fires on
 * the fifth action after that.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Powerable;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class AutoTimer extends Device {


    public AutoTimer(Location loc) {
        super(loc);
        setMaterial("BAMBOO_SLAB");
        deviceName="Auto Timer";
        setActionTimer(1);
        setGridRange(5);
        setUseUI(true);
        setRefreshInv(false);
        setIdlePower(1);
        setActionPower(2);
        useAutoSlots();
    }

    @Override
    public void updateUI() {useAutoUI();}


    @Override
    public void visualUpdate(boolean nearbyPlayer) {visualIconUpdate(nearbyPlayer, Material.CLOCK, 0.5);}

    @Override
    public void cleanup() {
        if(item!=null){
            item.remove();
        }
    }

    /**
     * Not saved with the device; cleanup removes the entity if one is set.
     */
    private transient Item item = null;

    /**
     * Saved countdown: positive while counting, 0 to fire, -1 while waiting to be reloaded from
     * the inputs.
     */
    private int timer = 0;

    @Override
    public void action() {
        if(isPowered()){
            updateUI();
            if(getOutputSlot()==-1){setFailReason(" No output space"); return;}
            if(timer>0){timer--;}
            if(timer==0){
                // Check all observers near this

                ArrayList<Block> nearby = new ArrayList<>();
                nearby.add(getLocation().getBlock().getRelative(BlockFace.NORTH));
                nearby.add(getLocation().getBlock().getRelative(BlockFace.SOUTH));
                nearby.add(getLocation().getBlock().getRelative(BlockFace.EAST));
                nearby.add(getLocation().getBlock().getRelative(BlockFace.WEST));

                for(Block block : nearby) {
                    // The type check keeps other powerable blocks next to the timer from being
                    // switched.
                    if ((block.getBlockData() instanceof Powerable)
                            && block.getType().equals(Material.OBSERVER)) {
                        // The same BlockData object is captured by the delayed task, which writes
                        // it back unpowered; 10 ticks is half a second at the normal 20 ticks per
                        // second.
                        Powerable wire = (Powerable) block.getBlockData();
                        wire.setPowered(true);
                        block.setBlockData(wire);
                        // Schedule this to make it not powered in 10 ticks
                        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
                            @Override
                            public void run() {
                                wire.setPowered(false);
                                block.setBlockData(wire);
                            }
                        }, 10);

                        // Power use is flagged only when at least one observer was pulsed.
                        setConsumingPower(true);
                    }
                }
                timer=-1;
            }else if(timer==-1){
                setFailReason(" On Timer..");
            }

            if(timer==-1){boolean playSound = false; org.bukkit.Sound s = Sound.BLOCK_FIRE_AMBIENT;
                // Without a nearby player the timer stays at -1, so no further pulses happen until
                // one comes within range.
                if(TUMaths.isPlayerNearby(this.getLocation(), MineMain.chunkViewDistance)) {
                    // Start timer
                    ArrayList<ItemStack> stacks = this.getInputItems();
                    if(stacks.size()>0){
                        int seconds = 0;
                        for (ItemStack stack : stacks){
                            seconds += stack.getAmount();
                        }
                        timer = seconds;
                    }else{
                        // With empty inputs timer stays -1 and is checked again on the next
                        // action.
                        setFailReason(" No timer, add item(s).");
                    }
                }
                if(playSound && TUMaths.isPlayerNearby(this.getLocation(), MineMain.nearDistance)) {
                this.getLocation().getWorld().playSound(this.getLocation(), s, 1, 1);
            }}
        }
    }

    /**
     * Shows the live countdown in the device's info lore, including -1 while waiting.
     */
    @Override
    public ArrayList<String> extraInfoLore() {
        ArrayList<String> lore = new ArrayList<>();
        lore.add(ChatColor.GOLD+" Timer: "+ChatColor.WHITE+timer);
        return lore;
    }

    private static final long serialVersionUID = 7571974070728037011L;

}

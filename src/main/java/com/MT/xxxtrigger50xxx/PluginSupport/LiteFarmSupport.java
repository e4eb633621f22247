/*
 * Bridges the LiteFarm crop plugin with this plugin's pollution and automated farming. The harvest
 * listener looks up the SuperChunk at the harvested block and may wipe the drop list when
 * pollution is above the shared threshold. liteFarmAutoPlant lets a Device use up one matching
 * seed from its inputs and plant it above a spot. It compares inputs against seed items held in a
 * static per-plant cache. liteFarmAutoHarvest collects a grown LiteFarm plant's drops for an
 * AutoHarvester and then either resets the plant or removes it.
 */
package com.MT.xxxtrigger50xxx.PluginSupport;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoHarvester;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.Pollution.PollutionListener;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;
import com.azlagor.litefarm.API.API;
import com.azlagor.litefarm.API.events.HarvestEvent;
import com.azlagor.litefarm.LiteFarm;
import com.azlagor.litefarm.data.SimplePlant;
import com.azlagor.litefarm.managers.CustomSproutManager;
import com.azlagor.litefarm.managers.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

public class LiteFarmSupport implements Listener {

    @EventHandler
    public void onLiteFarmHarvest(HarvestEvent event) {
        // Blocks carrying MT-STABLE metadata are exempt from the pollution penalty.
        if(event.getBlock().hasMetadata("MT-STABLE")) return;
        Location location = event.getBlock().getLocation();
        if(SuperChunk.superChunkExists(location)) {
            SuperChunk sc = SuperChunk.getSuperChunk(location);
            if(sc.getPollution() > PollutionListener.pollutionThreshold) {
                // The chance in percent is the number of whole thresholds the pollution holds; for
                // example, pollution of 5.5 times the threshold gives 5, so a roll of 1 to 5 out
                // of 100 clears the drops.
                int stopChance = sc.getPollution() / PollutionListener.pollutionThreshold;
                // At a ratio of 100 or more the roll is skipped and the drops are cleared
                // outright.
                if(stopChance < 100) {
                    if(TUMaths.rollRange(1, 100) <= stopChance) {
                        event.getDropItems().clear();
                        MineUtil.sendWarning(event.getPlayer(), "Your crops couldn't grow due to pollution levels here.");
                    }
                }else {
                    event.getDropItems().clear();
                    MineUtil.sendWarning(event.getPlayer(), "Your crops couldn't grow due to pollution levels here.");
                }
            }
        }
    }

    /**
     * Tries the device's input stacks in order against every LiteFarm plant's seed item and acts
     * on the first match only. It wears the first hoe, logs one seed as used, shrinks that stack
     * by one and plants the crop on the block above spot, owned by the device's placer. It returns
     * false when no input matches, with nothing changed. hoes must hold at least one item, since
     * get(0) is read on a match.
     */
    public static boolean liteFarmAutoPlant(Device device, ArrayList<ItemStack> hoes, Location spot) {
        for(ItemStack inStack : device.getInputItems()) {

            String inStackName = ChatColor.stripColor(inStack.getItemMeta().getDisplayName());
            if(inStackName.length() == 0) inStackName = ChatColor.stripColor(inStack.getItemMeta().getItemName());

            for (Data.Plant plant : LiteFarm.data.plants) {

                if(getLiteItem(plant).isSimilar(inStack)) {
                    //Do a plant
                    ItemStack stack2 = hoes.get(0);
                    MineUtil.damageItemStack(stack2, spot, device.getInventory());
                    device.logItem(new ItemStack(inStack), -1);

                    inStack.setAmount(inStack.getAmount() - 1);

                    // The new plant takes its id, water and harvest time from the matched LiteFarm
                    // definition.
                    SimplePlant init_plant = new SimplePlant();
                    init_plant.id = plant.id;
                    init_plant.w = plant.water;
                    init_plant.ht = plant.harvestTime;
                    init_plant.uuid = device.getPlacerUUID();
                    init_plant.plant(spot.getBlock().getRelative(BlockFace.UP));

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Seed items per plant definition, filled lazily by getLiteItem and never cleared here, so
     * later lookups for a plant reuse the first item built for it.
     */
    private static HashMap<Data.Plant, ItemStack> cachedStack = new HashMap<>();

    private static ItemStack getLiteItem(Data.Plant plant) {
        if(cachedStack.containsKey(plant)) {
            return cachedStack.get(plant);
        }else {
            cachedStack.put(plant, plant.seed_item.getItem());
            return cachedStack.get(plant);
        }
    }


    /**
     * Returns the plant's drops as a new list, or null when the block holds no LiteFarm plant, the
     * plant is not fully grown, or LiteFarm gives no drop list. For chorus plants the caller's
     * fullyGrown is replaced by whether the plant's harvest time has reached 0.
     */
    public static ArrayList<ItemStack> liteFarmAutoHarvest(AutoHarvester ah, Block block, boolean fullyGrown) {
        SimplePlant plant = API.get_plant(block);
        if(plant != null) {
            if(block.getType().equals(Material.CHORUS_PLANT)) {
                fullyGrown = plant.ht == 0;
            }
            if(fullyGrown) {
                List<ItemStack> lDrops = API.get_drop(block);
                if(lDrops != null) {
                    ArrayList<ItemStack> stacks = new ArrayList<>();
                    stacks.addAll(lDrops);

                    // Right-click-harvest crops are reset to age 0 in place, and removeNextCrop is
                    // cleared so the harvester leaves the block alone; other crops are dropped
                    // from LiteFarm's sprout tracking.
                    if(plant.getConfig().rightClickHarvest) {
                        //Right Click Replant
                        ah.removeNextCrop = false;
                        plant.set_age(0, block);
                    }else {
                        //Else just remove it
                        CustomSproutManager.remove(block.getLocation());
                    }

                    return stacks;
                }
            }
        }
        return null;
    }

}

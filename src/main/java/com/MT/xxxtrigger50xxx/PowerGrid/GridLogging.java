/*
 * Records a grid's power flow and its per-key item, liquid, pollution and power totals, then turns
 * each tick's totals into history. During a tick, PowerGrid.addPower and drainPower write
 * per-device figures into generatorSources and consumerSources, while the log methods add signed
 * amounts under a text key. PowerGrid.tickGrid calls resetLog once at the end of each tick, after
 * all devices have run. resetLog keeps the device maps as the LAST copies, logs net power, stores
 * the produced and consumed totals in a 3600-slot ring indexed by productionTimer, and then clears
 * the live maps. getLogTimeFrame reads back across a span of those ring slots.
 */
package com.MT.xxxtrigger50xxx.PowerGrid;

import com.MT.xxxtrigger50xxx.Devices.Device;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class GridLogging {

    /**
     * Only read by getLastConsume, to add the grid's battery runoff.
     */
    PowerGrid grid;

    public GridLogging(PowerGrid grid) {
        this.grid = grid;
    }

    /**
     * Totals taken from the device maps by the most recent resetLog, before those maps were
     * cleared.
     */
    public int lastConsume = 0;
    public int lastGenerate = 0;

    /**
     * Per-device power drawn this tick, summed by PowerGrid.drainPower; resetLog copies it to
     * consumerSourcesLAST and then empties it.
     */
    public HashMap<Device,Integer> consumerSources = new HashMap<>();
    public HashMap<Device,Integer> consumerSourcesLAST = new HashMap<>();

    /**
     * Per-device output this tick, set by PowerGrid.addPower with put rather than a sum, so a
     * generator that adds power twice in one tick keeps only the later amount.
     */
    public HashMap<Device,Integer> generatorSources = new HashMap<>();
    public HashMap<Device,Integer> generatorSourcesLAST = new HashMap<>();





    /**
     * Net change per key within the current tick; cleared by resetLog and never stored in the
     * ring.
     */
    private HashMap<String, Integer> productionLog = new HashMap<>();
    private int productionTimer = 0;

    /**
     * Sums the per-second slots in [productionTimer - pastSeconds, productionTimer). Slots never
     * written are skipped, and negative indexes wrap around the ring. With timer 10 and pastSeconds 3, it reads
     * slots 7, 8 and 9.
     */
    public HashMap<String, Integer> getLogTimeFrame(boolean positive, int pastSeconds){
        HashMap<String, Integer> log = new HashMap<>();

        HashMap<Integer, HashMap<String,Integer>> target = producedSecond;
        // Consumed slots hold zero or negative values, because they are filled from consumedLog.
        if (positive == false){target = consumedSecond;}
        for (int sec = productionTimer - pastSeconds; sec < productionTimer; sec++){
            int slot = Math.floorMod(sec, 3_600);
            if (target.containsKey(slot)){
                HashMap<String,Integer> lastItemLog = new HashMap<>(target.get(slot));
                for (String item : new ArrayList<>(lastItemLog.keySet())){

                    log.put(item, log.getOrDefault(item,0) + lastItemLog.get(item));
                }
            }
        }


        return log;
    }


    /**
     * Ring history: the key is the tick's productionTimer value (0 to 3599) and the value is a
     * copy of that tick's producedLog or consumedLog; a slot is overwritten when the timer comes
     * round again.
     */
    private HashMap<Integer, HashMap<String, Integer>> producedSecond = new HashMap<>();
    private HashMap<Integer, HashMap<String, Integer>> consumedSecond = new HashMap<>();

    /**
     * producedLog sums positive changes and consumedLog sums zero or negative ones, so consumed
     * totals are never above zero.
     */
    private HashMap<String, Integer> producedLog = new HashMap<>();
    private HashMap<String, Integer> consumedLog = new HashMap<>();

    /**
     * The key is the enum constant's toString. For example, +5 then -3 leaves productionLog at 2,
     * producedLog at 5 and consumedLog at -3.
     */
    public void logLiquid(Device.LiquidType liquidName, int netChange){
        String dataKey = liquidName.toString();

        productionLog.put(dataKey, productionLog.getOrDefault(dataKey,0)+netChange);
        if (netChange > 0){
            producedLog.put(dataKey, producedLog.getOrDefault(dataKey,0)+netChange);
        } else {
            consumedLog.put(dataKey, consumedLog.getOrDefault(dataKey,0)+netChange);
        }
    }

    private static String pollutionKey = "Pollution";
    public void logPollution(int netChange){
        String dataKey = pollutionKey;

        productionLog.put(dataKey, productionLog.getOrDefault(dataKey,0)+netChange);
        if (netChange > 0){
            producedLog.put(dataKey, producedLog.getOrDefault(dataKey,0)+netChange);
        } else {
            consumedLog.put(dataKey, consumedLog.getOrDefault(dataKey,0)+netChange);
        }
    }

    private static String powerKey = "Power";
    /**
     * Called only from resetLog, once with generation and once with negated consumption;
     * generation 40 and consumption 25 give Power a net of 15, produced 40 and consumed -25.
     */
    private void logPower(int netChange){
        String dataKey = powerKey;

        productionLog.put(dataKey, productionLog.getOrDefault(dataKey,0)+netChange);
        if (netChange > 0){
            producedLog.put(dataKey, producedLog.getOrDefault(dataKey,0)+netChange);
        } else {
            consumedLog.put(dataKey, consumedLog.getOrDefault(dataKey,0)+netChange);
        }
    }


    /**
     * A colour-stripped display name is used as the key when there is one, so renamed items are
     * tallied apart from their plain material. A null or air item prints a stack trace and logs
     * nothing.
     */
    public void logItem(ItemStack item, int OverrideAmmount){
        if (item == null){new Exception("Null attempted to be logged, send this to Jordan / Casey").printStackTrace();return;}
        if (item.getType().equals(Material.AIR)){new Exception("Air attempted to be logged, send this to Jordan / Casey").printStackTrace();return;}
        String dataKey = item.getType().toString();
        if (item.hasItemMeta()){
            if (item.getItemMeta().hasDisplayName()){
                dataKey = ChatColor.stripColor(item.getItemMeta().getDisplayName());
            }
        }


        if (!productionLog.containsKey(dataKey)){
            productionLog.put(dataKey,0);
        }
        int amount = productionLog.get(dataKey) + OverrideAmmount;
        productionLog.put(dataKey,amount);
        // Only the sign of the amount picks the bucket, so an amount of zero is added to
        // consumedLog.
        if (OverrideAmmount > 0){
            producedLog.put(dataKey, producedLog.getOrDefault(dataKey,0)+OverrideAmmount);
        } else {
            consumedLog.put(dataKey, consumedLog.getOrDefault(dataKey,0)+OverrideAmmount);
        }
    }

    /**
     * The item must be non-null, because getAmount runs before the null check in the other
     * overload.
     */
    public void logItem(ItemStack item){
        logItem(item, item.getAmount());
    }

    public void resetLog(){
        // Totals are read before the maps are cleared below, and they become the values that the
        // getters report.
        lastConsume = getConsumeRate();
        lastGenerate = getGenerationRate();
        consumerSourcesLAST = new HashMap<>(consumerSources);
        generatorSourcesLAST = new HashMap<>(generatorSources);
        generatorSources.clear();
        consumerSources.clear();

        // Power is logged before the snapshot, so every ring slot includes the grid's generation
        // and consumption for that tick.
        logPower(lastGenerate);
        logPower(-lastConsume);

        // Copies are stored so that clearing the live maps below does not empty the slot.
        producedSecond.put(productionTimer,new HashMap<>(producedLog));
        consumedSecond.put(productionTimer,new HashMap<>(consumedLog));

        productionLog.clear();
        producedLog.clear();
        consumedLog.clear();

        // The slot is written before the timer advances, so a read of [timer - n, timer) covers
        // the last n finished ticks; the timer goes from 3599 back to 0.
        productionTimer++;
        if (productionTimer >= 3_600){
            productionTimer = 0;
        }
    }

    /**
     * Both getters return copies, so callers cannot change the stored snapshot.
     */
    public HashMap<Device,Integer> getLastConsumers(){return new HashMap<>(consumerSourcesLAST);}
    public HashMap<Device, Integer> getLastGenerators(){return new HashMap<>(generatorSourcesLAST);}

    /**
     * Sums the live map, so the result only means something before resetLog clears it.
     */
    public int getGenerationRate(){
        int gGen = 0;
        for (Device s : generatorSources.keySet()){gGen+=generatorSources.get(s);}
        return gGen;
    }
    public int getConsumeRate(){
        int gCon = 0;
        for (Device s : consumerSources.keySet()){gCon+=consumerSources.get(s);}
        return gCon;
    }

    public int getLastGenerate() {
        return lastGenerate;
    }

    /**
     * Runoff is drained without a requester, so it never enters consumerSources and is added here
     * instead.
     */
    public int getLastConsume() {
        return lastConsume + this.grid.lastRunoff;
    }
}

/*
 * Models one connected network of devices. deviceConnections maps each device to the device it
 * joined through, with null for the source, and typed lists (batteries, overdrivers, receivers,
 * chests, producers, consumers, emitters) mirror it for direct iteration. Each tickGrid call
 * stores the previous tick's leftover power in batteries, runs producers (which fill the pool
 * through addPower), then overdrivers, then other consumers (which draw through consumePower). It
 * then drains runoff, closes the tick's log and ticks the wave timer. Power is drawn from the pool
 * first, then from batteries, then from receivers. The static powerGrids list holds the grids that
 * tickAllGrids runs.
 */
package com.MT.xxxtrigger50xxx.PowerGrid;

import com.MT.xxxtrigger50xxx.Devices.Battery2;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.OverDriver;
import com.MT.xxxtrigger50xxx.Devices.Transport.ProviderChest;
import com.MT.xxxtrigger50xxx.Devices.Transport.RequesterChest;
import com.MT.xxxtrigger50xxx.Devices.Utility.PowerReceiver;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class PowerGrid {

    /**
     * Keys decide membership and gridSize; a null parent marks a grid source, as isGridSource
     * checks.
     */
    public HashMap<Device,Device> deviceConnections;
    /**
     * Unstored power added this tick; drainPower uses it first, and the next tickGrid puts what is
     * left into batteries and then resets it to zero.
     */
    private int power = 0;
    /**
     * Runoff drained on the last tick; getLastConsume and getPotentialLoad include it.
     */
    public int lastRunoff = 0;

    private ArrayList<ProviderChest> pChests = new ArrayList<>();
    private ArrayList<RequesterChest> rChests = new ArrayList<>();
    private ArrayList<Device> powerEmitters = new ArrayList<>();

    private GridPlayerLogistics playerLogistics;
    private GridLogging gridLogger;
    private GridWaveAttack waveAttack;

    public PowerGrid(Device startingDevice){
        deviceConnections = new HashMap<>();
        playerLogistics = new GridPlayerLogistics();
        waveAttack = new GridWaveAttack(this);
        gridLogger = new GridLogging(this);
        // With no starting device, the grid is built but never added to powerGrids, so
        // tickAllGrids never runs it.
        if (startingDevice == null){return;}
        addGridDevice(startingDevice, null);
        powerGrids.add(this);
    }

    public GridLogging getLogger(){
        return gridLogger;
    }

    public GridPlayerLogistics getPlayerLogistics(){
        return playerLogistics;
    }


    public static ArrayList<PowerGrid> powerGrids = new ArrayList<>();
    public static void tickAllGrids(){
        // Grids whose tickGrid returns false (no devices left) are collected and removed after the
        // loop, because removing them inside the loop would change the list during iteration.
        ArrayList<PowerGrid> invalid = new ArrayList<>();
        for (PowerGrid grid : powerGrids){
            if (!grid.tickGrid()){invalid.add(grid);}
        }
        powerGrids.removeAll(invalid);
    }
    private boolean tickGrid(){

        if (deviceConnections.keySet().isEmpty()){return false;}
        // Runs before the producers, so it only stores power left over from the previous tick.
        if (power > 0){chargeGridBatteries();}
        for (Device d : gridPowerProducers){d.tickDeviceAction();}
        for (OverDriver d : gridOverdrivers){
            d.tickDeviceAction();
        }
        for (Device d : gridPowerConsumers){
            // An overdriver whose power gen is zero is also in the consumer list, so it is skipped
            // here to avoid ticking it twice.
            if (d instanceof OverDriver){continue;}
            d.tickDeviceAction();

        }

        //runoff power consumption
        lastRunoff = (gridBatteries.size()/5)*2;
        // Integer division: 4 batteries give 0, 5 give 2 and 12 give 4. It drains with no
        // requester and with usePro false, so no consumer is charged for it.
        if (lastRunoff != 0){drainPower(lastRunoff,null,false);}

        // Runs after every device has ticked, so the log snapshot covers the whole tick.
        gridLogger.resetLog();
        waveAttack.tickWaveSystem();
        return true;

    }

    private void chargeGridBatteries(){
        // A quarter is lost, truncated, and what is left fills batteries in list order up to each
        // one's free space. From 100, 75 remain; a battery with 50 free takes 50, and the next
        // with 40 free takes 25.
        power = (int)((double)power*0.75);
        if (power > 0) {
            for (Battery2 battery : gridBatteries) {
                if (battery.getUncharged() <= 0) {continue;}
                int chargeAmmount = 0;
                if (battery.getUncharged() >= power) {
                    chargeAmmount = power;
                } else {
                    chargeAmmount = battery.getUncharged();
                }
                power -= chargeAmmount;
                battery.addPower(chargeAmmount);
                if (power <= 0) {
                    break;
                }
            }
        }
        // Whatever the batteries had no room for is discarded.
        power = 0;
    }


    private ArrayList<Battery2> gridBatteries = new ArrayList<>();
    private ArrayList<OverDriver> gridOverdrivers = new ArrayList<>();
    private ArrayList<PowerReceiver> gridPowerReceivers = new ArrayList<>();
    private ArrayList<Device> gridPowerProducers = new ArrayList<>();
    private ArrayList<Device> gridPowerConsumers = new ArrayList<>();
    private ArrayList<Device> gridDevices = new ArrayList<>();
    public void addGridDevice(Device adding, Device parent){
        // A device that is already present keeps its first parent. Every device lands in exactly
        // one of producers (power gen above zero) or consumers, and may also join several typed
        // lists.
        if (deviceConnections.containsKey(adding)){return;}

        deviceConnections.put(adding,parent);
        gridDevices.add(adding);
        if (adding instanceof Battery2){gridBatteries.add((Battery2)adding);}
        if (adding instanceof ProviderChest){pChests.add((ProviderChest) adding);}
        if (adding instanceof RequesterChest){rChests.add((RequesterChest) adding);}
        if (adding instanceof PowerReceiver){gridPowerReceivers.add((PowerReceiver) adding);}
        if (adding instanceof OverDriver){gridOverdrivers.add((OverDriver) adding);}

        if (adding.getPowerGen() > 0){gridPowerProducers.add(adding);}else{gridPowerConsumers.add(adding);}

        if (adding.isPylon()){powerEmitters.add(adding);}
    }
    public ArrayList<Device> getPowerGenerators(){return gridPowerProducers;}
    public ArrayList<Battery2> getConnectedBatteries(){return gridBatteries;}
    public ArrayList<ProviderChest> getProviderChests(){return pChests;}
    public ArrayList<RequesterChest> getRequesterChests(){return rChests;}

    /**
     * Recursively removes every device whose parent is the removed one, so the whole branch leaves
     * the grid and removeFromGrid is called on each device in it.
     */
    public void removeDevice(Device remove){
        if (remove instanceof Battery2){gridBatteries.remove(remove);}
        if (remove instanceof OverDriver){gridOverdrivers.remove(remove);}
        if (remove instanceof ProviderChest){pChests.remove(remove);}
        if (remove instanceof RequesterChest){rChests.remove(remove);}
        if (remove instanceof PowerReceiver){gridPowerReceivers.remove(remove);}

        gridDevices.remove(remove);
        powerEmitters.remove(remove);
        gridPowerProducers.remove(remove);
        gridPowerConsumers.remove(remove);
        deviceConnections.remove(remove);
        remove.removeFromGrid();
        // Devices connected through the removed one are removed as well
        for (Device d : new ArrayList<>(deviceConnections.keySet())){
            if (deviceConnections.get(d) != null){
                if (deviceConnections.get(d).equals(remove)){
                    removeDevice(d);
                }
            }
        }
    }
    public boolean isGridSource(Device d){
        // While the power system is off, every device counts as a source; otherwise the device
        // must be a member whose parent is null.
        if (!MineMain.usingPowerSystem()){return true;}
        if (!deviceConnections.containsKey(d)){return false;}
        if (deviceConnections.get(d) != null){return false;}
        return true;
    }
    public boolean isConnected(Device d){
        // Only a member with a parent that is not removed is connected, so the source itself
        // returns false.
        if (!MineMain.usingPowerSystem()){return true;}
        if (!deviceConnections.containsKey(d)){return false;}
        if (deviceConnections.get(d) == null){return false;}
        Device dev = deviceConnections.get(d);
        if (dev.isRemoved()){return false;}
        return true;
    }
    public int gridSize(){return deviceConnections.keySet().size();}

    public int getPower(){
        if (!MineMain.usingPowerSystem()){return 100_000;}
        return power;
    }
    /**
     * Checks the pool, batteries and receivers together without drawing from any of them. Needing
     * 100 with a pool of 30, batteries at 50 and receivers at 25: 70 remain after the pool, 20
     * after the batteries, and 25 covers it, so the result is true.
     */
    public boolean hasPower(int power){
        if (!MineMain.usingPowerSystem()){return true;}
        int diff = power;
        if (this.power >= diff){return true;}
        diff -= this.power;
        if (batteryPower()>=diff){return true;}
        diff -= batteryPower();
        if (recieverPower() >= diff){return true;}
        return false;
    }

    public void consumePower(Device device, int power){
        drainPower(power,device,true);
    }

    /**
     * Empties the pool first, then drains batteries and receivers in list order until the amount
     * is covered. If the supply falls short, what was already taken stays taken and false is
     * returned. The requester is charged the full requested amount only when usePro is set and the
     * request is met.
     */
    private boolean drainPower(int power, Device requester, boolean usePro){
        if (!MineMain.usingPowerSystem()){return true;}
        int loss = power;
        if (this.power >= loss){
            this.power = this.power - loss;
            if (usePro && requester != null){
                gridLogger.consumerSources.put(requester,gridLogger.consumerSources.getOrDefault(requester,0)+power);
            }
            return true;
        }
        loss -= this.power;
        this.power = 0;
        for (Battery2 battery : gridBatteries){
            int mostDrain = battery.getStored();
            if (mostDrain <= 0){continue;}
            if (mostDrain > loss){mostDrain = loss;}
            battery.removePower(mostDrain);
            loss -= mostDrain;
            if (loss <= 0){
                if (usePro && requester != null) {
                    gridLogger.consumerSources.put(requester,gridLogger.consumerSources.getOrDefault(requester,0)+power);
                }
                return true;
            }

        }
        for (PowerReceiver pr : gridPowerReceivers){
            int stored = pr.getStoredPower();if (stored <= 0){continue;}
            if (stored > loss){stored = loss;}
            pr.consumePower(stored);
            loss -= stored;
            if (loss <= 0){
                if (usePro && requester != null){
                    gridLogger.consumerSources.put(requester,gridLogger.consumerSources.getOrDefault(requester,0)+power);
                }
                return true;
            }
        }
        return false;
    }
    public void addPower(Device source, int power){
        // The logger entry is replaced while the pool accumulates, and lastGen on the device
        // records this amount.
        getLogger().generatorSources.put(source,power);
        this.power += power;source.lastGen = power;
    }


    /**
     * These totals report 100_000 while the power system is off.
     */
    public int batteryPower(){
        if (!MineMain.usingPowerSystem()){return 100_000;}
        int power = 0;
         for (Battery2 device : gridBatteries){
             power+=device.getStored();
         }
         return power;
    }
    public int recieverPower(){
        if (!MineMain.usingPowerSystem()){return 100_000;}
        int power = 0;
        for (PowerReceiver pr : this.gridPowerReceivers){
            power += pr.getStoredPower();
            }
        return power;
    }
    public int batteryMaxCapacity(){
        if (!MineMain.usingPowerSystem()){return 100_000;}
        int capacity = 0;
        for (Device d : deviceConnections.keySet()){
            if (d instanceof Battery2){
                capacity+=((Battery2) d).getCapacity();
            }
        }


        return capacity;
    }
    public HashMap<Device,Device> getConnectedDevices(){
        return new HashMap<>(deviceConnections);
    }
    /**
     * Each device adds the larger of its action and idle power, and it adds nothing when the two
     * are equal. Action power is scaled by overdrive+1, so action 10, idle 2 and overdrive 1 add
     * 20. Runoff is added at the end.
     */
    public int getPotentialLoad(){
        int limit = 0;
        for (Device d : gridDevices){
            if (d.getActionPower() > d.getIdlePower() && d.getActionPower() != 0){
                limit += d.getActionPower()*(d.getOverDrive()+1);
            } else if (d.getIdlePower() > d.getActionPower() && d.getIdlePower() != 0){
                limit += d.getIdlePower();
            }
        }
        limit += lastRunoff;
        return limit;
    }
    public int getPotentialGeneration(){
        int generator = 0;
        for (Device d : gridDevices){

            if (d.getPowerGen() > 0){
                generator+= d.getPowerGen();
            }
        }
        return generator;
    }
    public int getGridScore(){
        int score = 0;
        for (Device d : gridDevices){score+=d.getGridScore();}
        return score;
    }

    /**
     * Runs tickGrid on every device, pass after pass, until a pass reports no change, with a cap
     * of 200 passes.
     */
    public static void constructGrids() {
            //RECONNECT GRIDS
            for (int i = 200; i > 0; i--) {

                boolean change = false;
                for (Device d : Device.getDevicesREADONLY()) {
                    if (d.tickGrid()) {
                        change = true;
                    }
                }
                if (!change) {break;}
            }
            HashSet<PowerGrid> pipeReconnects = new HashSet<>();
            for (Device d : Device.getDevicesREADONLY()){
                pipeReconnects.add(d.getGrid());
            }

    }
    /**
     * These getters return the live lists, so any change made through them changes the grid.
     */
    public ArrayList<Device> getPowerEmitters(){return powerEmitters;}

    /**
     * Linear scan for an exact name match.
     */
    public boolean hasDevice(String deviceName){
        for (Device d : gridDevices){
            if (d.getName().equals(deviceName)){
                return true;
            }
        }
        return false;
    }
}

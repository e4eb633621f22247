/*
 * Holds one pipe group's shared liquid: a single type and a total capped at 100 units per pipe. It
 * is marked not to save, and a loaded network adds itself back to the static network set.
 */
package com.MT.xxxtrigger50xxx.Devices.Pipes;

import com.MT.triggersUtility.Saveable;
import com.MT.xxxtrigger50xxx.Devices.Device;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PipeNetwork extends Saveable {

    public PipeNetwork(){
        super("Pipe Networks", UUID.randomUUID().toString());
        this.setSave(false);
    }

    private static final long serialVersionUID = -1L;

    private final Set<Pipe> pipes = new HashSet<>();

    private int totalLiquid = 0;
    private Device.LiquidType type;

    /**
     * Sets the pipe's back-reference too, so a pipe belongs to the network that last added it.
     */
    public void addPipe(Pipe pipe) {
        pipes.add(pipe);
        pipe.network = this;
    }

    public void removePipe(Pipe pipe) {
        pipes.remove(pipe);
        pipe.network = null;
    }

    public int getTotalCapacity() {
        return pipes.size() * 100;
    }

    public int getTotalLiquid() {
        return totalLiquid;
    }

    public int getFreeSpace() {
        return getTotalCapacity() - getTotalLiquid();
    }

    public void setTotalLiquid(int liquid) {
        this.totalLiquid = liquid;
    }

    public Set<Pipe> getPipes() {
        return pipes;
    }

    public Device.LiquidType getLiquidType(){
        return type;
    }

    public void setLiquidType(Device.LiquidType type){
        this.type = type;
    }

    /**
     * Returns the amount that did not fit. A different liquid is refused whole. Example: 3 pipes
     * (300), 250 held, add 100 → 50 added, 50 returned.
     */
    public int addLiquid(Device.LiquidType type, int amount) {
        if(this.type != null && !this.type.equals(type)) return amount;
        this.type = type;
        int space = getTotalCapacity() - getTotalLiquid();
        int toAdd = amount;

        if (toAdd > space) toAdd = space;
        setTotalLiquid(getTotalLiquid() + toAdd);

        return amount - toAdd;
    }

    @Override
    public void onCreate(boolean isFirstTime) {
        if(!isFirstTime) {
            Pipe.networks.add(this);
        }
    }
}

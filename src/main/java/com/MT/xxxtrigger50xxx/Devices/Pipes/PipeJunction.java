/*
 * Adds a junction, a pipe that pushes its network's liquid into the devices on its six sides each
 * tick. It takes up to 200 units per device from the network total.
 */
package com.MT.xxxtrigger50xxx.Devices.Pipes;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class PipeJunction extends Pipe{
    private static final long serialVersionUID = 1L;
    public PipeJunction(Location location) {
        super(location);
    }

    public static ItemStack getPipeJunctionStack(){
        return MineItems.getIndustrialItem("Liquid Junction");
    }

    @Override
    public void tickJunction(){

        distributeEvenly();

    }

    /**
     * Devices are filled in the order getConnectedDevices returns them, not evenly. Example: 300
     * in the network, device A with 500 space and B with 50: A gets 200, then B gets 50, leaving
     * 50.
     */
    public void distributeEvenly() {
        if (getPipeNetwork() == null || (getPipeNetwork() != null && getPipeNetwork().getTotalLiquid() <= 0)) return;

        List<Device> targets = this.getConnectedDevices().stream().filter(c -> this.canAccept(c)).collect(Collectors.toList());
        if (targets.isEmpty()) return;

        final int MAX_PULL_PER_TICK = 200;
        int remaining = this.getPipeNetwork().getTotalLiquid();

        for (Device d : targets) {
            int space = this.getRemainingCapacity(d);
            if (space <= 0) continue;

            int demand = Math.min(space, MAX_PULL_PER_TICK);
            int give = Math.min(remaining, demand);

            if (give <= 0) continue;

            d.addLiquid(this.getPipeNetwork().getLiquidType(), give);
            remaining -= give;
            // The local remaining count and the network total are lowered together, so the loop
            // stops once the network is drained.
            getPipeNetwork().setTotalLiquid(getPipeNetwork().getTotalLiquid() - give);

            if (remaining <= 0) break;
        }

    }

    /**
     * Device.getDevice is checked on each of the six face-adjacent blocks.
     */
    public ArrayList<Device> getConnectedDevices(){
        ArrayList<Device> devices = new ArrayList<>();
        for(Block block : TUMaths.getNearbyBlocks6Sided(getLocation().getBlock())) {
            Device device = Device.getDevice(block);

            if(device != null){
                devices.add(device);
            }
        }
        return devices;
    }

    /**
     * A device counts as a target while its maximum for the network's liquid type is above what it
     * stores.
     */
    private boolean canAccept(Device device) {
        if (device.getMaxLiquid(this.getPipeNetwork().getLiquidType()) - device.getStoredLiquid(this.getPipeNetwork().getLiquidType()) > 0) {
            return true;
        }
        return false;
    }

    private int getRemainingCapacity(Device device) {
        return device.getMaxLiquid(this.getPipeNetwork().getLiquidType()) - device.getStoredLiquid(this.getPipeNetwork().getLiquidType());
    }

}

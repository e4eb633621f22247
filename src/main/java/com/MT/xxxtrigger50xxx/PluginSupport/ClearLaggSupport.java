package com.MT.xxxtrigger50xxx.PluginSupport;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;

import me.minebuilders.clearlag.events.EntityRemoveEvent;

import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Keeps device visuals alive through ClearLag's entity sweeps.
 */
public class ClearLaggSupport implements Listener {

    /**
     * ClearLag would also clear the floating items and displays devices, belts, lifts and bots
     * show; those are taken off its removal list. Biters are left to it.
     */
    @EventHandler
    public void onClearLagRemove(EntityRemoveEvent event) {
        event.getEntityList().removeIf(ClearLaggSupport::isDeviceVisual);
    }

    private static boolean isDeviceVisual(Entity entity) {
        // Icon displays are matched by their persistent tag; the other visuals are matched by
        // metadata set at runtime.
        if (entity.getPersistentDataContainer().has(Device.iconStackKey)) return true;
        return entity.hasMetadata(MineMain.noPickupMetaValue) || entity.hasMetadata("MT-BELTDISPLAY") || entity.hasMetadata("MT-BOT");
    }

}

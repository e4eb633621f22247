package com.MT.xxxtrigger50xxx.PluginSupport;

import com.MT.xxxtrigger50xxx.MineMain;

import com.palmergames.bukkit.towny.event.MobRemovalEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Keeps biters alive in Towny towns whose mob removal would clear them.
 */
public class TownySupport implements Listener {

    /**
     * Set once this listener is registered, one second after enable.
     */
    public static boolean usingTowny = false;

    /**
     * Towny removes hostile mobs in towns that have mobs turned off. With "Towny Prevent Biter
     * Removal" biters (entities tagged MT-Biter) are kept, so nests and attacks work in towns too.
     */
    @EventHandler
    public void onMobRemoval(MobRemovalEvent event) {
        // With the option off, Towny removes biters like any other mob.
        if(!MineMain.townyPreventBiterRemoval) return;
        // Only entities tagged as biters are kept; every other mob is still removed.
        if(event.getEntity().hasMetadata("MT-Biter")) {
            event.setCancelled(true);
        }
    }

}

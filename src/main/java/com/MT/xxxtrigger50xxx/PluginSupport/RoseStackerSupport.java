/*
 * Holds the RoseStacker API handle, fetched only if that plugin is enabled; getAPI returns null
 * until then.
 */
package com.MT.xxxtrigger50xxx.PluginSupport;

import dev.rosewood.rosestacker.api.RoseStackerAPI;

import org.bukkit.Bukkit;

public class RoseStackerSupport {

    private static RoseStackerAPI rsAPI;

    public static void loadRoseStackerSupport() {
        if(Bukkit.getPluginManager().isPluginEnabled("RoseStacker")) {
            rsAPI = RoseStackerAPI.getInstance();
        }
    }

    public static RoseStackerAPI getAPI() {
        return rsAPI;
    }

}

/*
 * Reports whether the GriefPrevention plugin is currently enabled on the server.
 */
package com.MT.xxxtrigger50xxx.PluginSupport;

import org.bukkit.Bukkit;

public class General {

    public static boolean isGriefPreventionEnabled() {
        return Bukkit.getPluginManager().isPluginEnabled("GriefPrevention");
    }

}

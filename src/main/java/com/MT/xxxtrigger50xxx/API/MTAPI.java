/*
 * Static entry points for other plugins, each forwarding to the plugin's own device, player-data,
 * pollution and item registries so callers need not reach into those classes.
 */
package com.MT.xxxtrigger50xxx.API;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.PlayerData;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;

import java.io.File;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

public class MTAPI {
	public static boolean isDevice(Location location) {
		return Device.isDevice(location);
	}
	public static Device getDevice(Location loc) {
		return Device.getDevice(loc);
	}
	public static PlayerData getPlayerData(UUID playerUUID) {
		return PlayerData.getPlayerData(playerUUID.toString());
	}
	/**
	 * An entity counts as a biter only when it carries the "MT-Biter" metadata key; a null entity
	 * returns false instead of throwing.
	 */
	public static boolean isBiter(Entity e) {
		if(e!=null) {
			if(e.hasMetadata("MT-Biter")){
				return true;
			}
		}
		return false;
	}
	public static SuperChunk getSuperChunk(Location seedLoc) {
		return SuperChunk.getSuperChunk(seedLoc);
	}
	public static void loadCustomDevices(File file) {
		MineItems.loadItems(file);
	}
	/**
	 * Maps the device name to its class for the listener, then registers a guide-menu entry under
	 * the same name with the given category and display stack.
	 */
	public static void addCustomDeviceClass(String deviceName, Class<?> c, ItemMenu.Category cat, ItemStack rep) {
		MinetorioListener.deviceClasses.put(deviceName, c);
		ItemMenu.registerDeviceStack(deviceName, cat, rep, false);
	}
}

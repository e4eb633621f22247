/*
 * Debug device that, on each action, adds the pollution of the super chunk at its location to a
 * running total and sets that chunk's pollution to zero. It needs no power, and noGridTick runs
 * the same action when no grid is attached. The total is shown in its info lore.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;

// Debug item.
/**
 * Clears all pollution from its super chunk every action, with or without a grid.
 */
public class PollutionDeleter extends Device {
	private static final long serialVersionUID = 1L;
	private static String classSpacedNamed = "Pollution Deleter";
	
	/**
	 * Running sum of the pollution this device has zeroed, starting at 0 for each new device.
	 */
	private int deleted = 0;

	public PollutionDeleter(Location loc) {
		super(loc);
		this.deviceName = classSpacedNamed;

		this.setMaterial("EMERALD_BLOCK");

		this.setActionPower(0);
		this.setIdlePower(0);
		this.setNeedsPower(false);

		this.setActionTimer(1);

		this.useAutoSlots();

		this.setOpenable(true);
		this.setUseUI(true);

		this.addTag("Debug Item");
	}

	@Override
	public void updateUI() {
		useAutoUI();
	}
	
	@Override
	public void noGridTick() {
		// Advancing the action timer here lets pollution be cleared even without a grid.
		tickDeviceAction();
	}

	@Override
	public void action() {
		// With pollution turned off, nothing is cleared and the total stays unchanged.
		if (!MineMain.usePollution) {
			return;
		}
		SuperChunk sc = SuperChunk.getSuperChunk(this.getLocationREADONLY());
		// The lookup can give null, and a chunk at zero is skipped. For example, a chunk at 37
		// raises deleted from 0 to 37 and drops to 0.
		if (sc != null && sc.getPollution() > 0) {
			// setPollution, not addPollution, so the lifetime pollution total is left alone.
			deleted += sc.getPollution();
			sc.setPollution(0);
		}
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.BARRIER, 0.5);
	}
	
	@Override
	public ArrayList<String> extraInfoLore() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Pollution Deleted", deleted + ""));
		return lore;
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, PollutionDeleter.class);
		// A device with a null location is built only to produce its item stack, listed under
		// AUTOMATION without a glow.
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.AUTOMATION, (new PollutionDeleter(null)).getDeviceStack(), false);
	}
}

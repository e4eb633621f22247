/*
 * A pylon variant on an observer block with a grid range of 30, an action timer of 6 at 2 power, a
 * UI when opened and a fixed grid score of 2.
 */
package com.MT.xxxtrigger50xxx.Devices;

import org.bukkit.Location;

public class PowerPylonMk2 extends PowerPylon {

	private static final long serialVersionUID = -3923232797254451315L;
	
	
	public PowerPylonMk2(Location loc) {
		super(loc);

		setMaterial("OBSERVER");
		deviceName = "Power Pylon Mk2";
		
		setActionTimer(6);
		setActionPower(2);
		
		setOpenable(true);
		setGridRange(30);
		setUseUI(true);
		setStoreForm(false);
		updateDeviceHeadItem();
		
		displayLockedHorizontal = true;
		isPylon = true;
	}
	

	@Override
	public int getGridScore() {
		return 2;
	}

}

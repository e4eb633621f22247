/*
 * Defines a debug-tagged generator that needs no fuel and has no UI: on every action while
 * attached to a grid, it adds its fixed power of 100 and marks itself as producing.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.xxxtrigger50xxx.Devices.Device;

import org.bukkit.Location;

public class ColdFusionReactor extends Device
{
	private static final long serialVersionUID = -3922409797254451315L;

	public ColdFusionReactor(Location loc)
	{
		super(loc);
		setMaterial("BEACON");
		deviceName = "Cold Fusion Reactor";
		setActionTimer(1);
		setOpenable(false);
		setGridRange(5);
		setStoreForm(false);
		setPowerGen(100);
		this.addTag("Debug Item");
		// The built-in pylon of range 15 is added only for a placed device, not for a
		// null-location instance.
		if (loc != null)
			this.addBuiltInPylon(15);
	}
	
	@Override
	public void updateUI()
	{
		// no ui on this one
	}
	
	@Override
	public void action()
	{
		if (getGrid() != null)
		{
			setProducingPower(true);
			this.getGrid().addPower(this,getPowerGen());
		}
	}
	
	@Override
	public int getGridScore()
	{
		return 5;
	}
}

package com.MT.xxxtrigger50xxx.Planets;

import com.MT.triggersUtility.TUMaths;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Ambient lightning on planets whose Lightning Intensity is above 0. Lightning Generators roll
 * their own extra strikes and do not depend on this.
 */
public class LightningManager 
{
	private static LightningManager manager;
	
	/**
	 * Made on first use, then shared by every planet world.
	 */
	public static LightningManager getManager()
	{
		if (manager == null)
		{
			manager = new LightningManager();
		}
		return manager;
	}
	
	/**
	 * Runs once a second for a loaded planet world. Each player in the world has a chance of
	 * 5 × intensity percent to see a strike within 64 blocks, so an intensity of 1 gives one about
	 * every 20 seconds. Strikes are twice as likely during a storm.
	 */
	public void tick(World world, double lightningIntensity)
	{
		// An intensity of 2 gives 10%, or 20% in a storm. An intensity of 20, or 10 in a storm,
		// gives a chance of 100.
		double chance = lightningIntensity * 5;
		if (world.hasStorm())
		{
			chance = chance * 2;
		}
		for (Player player : world.getPlayers())
		{
			if (TUMaths.rollRange(0.0, 100.0) < chance)
			{
				Location strikeLoc = player.getLocation().clone().add(TUMaths.rollRange(-64, 64), 0, TUMaths.rollRange(-64, 64));
				// One above the highest block puts the strike on the surface, whatever the
				// player's height.
				strikeLoc.setY(world.getHighestBlockYAt(strikeLoc) + 1);
				world.strikeLightning(strikeLoc);
			}
		}
	}
	
}

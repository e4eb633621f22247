package com.MT.xxxtrigger50xxx.Planets;

import com.MT.triggersUtility.TUMaths;

import org.bukkit.Bukkit;
import org.bukkit.World;

/**
 * Runs the weather of one planet world. Storms come more often and last longer as the storm level
 * rises above 1, and less often below 1. A level of 0 never starts one and clears a running one.
 */
public class WeatherController 
{
	/**
	 * Seconds of clear weather and of storm at storm level 1, before the ±50% spread.
	 */
	private static final int baseClearSeconds = 900;
	private static final int baseStormSeconds = 300;
	
	private String worldName;
	private double stormLevel;
	
	private boolean storming = false;
	private int secondsLeft;
	
	/**
	 * The world is looked up by name on every tick, because it may load after the planet.
	 */
	public WeatherController(String worldName, double stormLevel)
	{
		this.worldName = worldName;
		this.stormLevel = stormLevel;
		// The first period is always clear weather.
		this.secondsLeft = rollDuration(false);
	}
	
	/**
	 * The running period keeps its length; the new level applies from the next change, except that
	 * a level of 0 ends a storm on the next tick.
	 */
	public void changeStormLevel(double stormLevel)
	{
		this.stormLevel = stormLevel;
	}
	
	/**
	 * Runs once a second. When the period runs out the weather flips between clear and storm.
	 */
	public void tick()
	{
		if (worldName == null)
		{
			return;
		}
		World world = Bukkit.getWorld(worldName);
		if (world == null)
		{
			return;
		}
		
		// Below or at 0 the countdown pauses. Because storming is reset to false, the next flip
		// after the level rises starts a storm.
		if (stormLevel <= 0)
		{
			storming = false;
			if (world.hasStorm())
			{
				world.setStorm(false);
			}
			return;
		}
		
		secondsLeft--;
		if (secondsLeft > 0)
		{
			return;
		}
		
		// Reached only when the period has run out; the new period is rolled for the weather just
		// set.
		storming = !storming;
		world.setStorm(storming);
		secondsLeft = rollDuration(storming);
	}
	
	/**
	 * A storm lasts baseStormSeconds × level, and clear weather baseClearSeconds / level, each
	 * spread by ±50%. Example: level 2 gives storms of about 10 minutes and 7.5 minutes between.
	 */
	private int rollDuration(boolean storm)
	{
		// A level of 0 or below is treated as 1, so the clear-weather division never divides by
		// zero.
		double level = stormLevel <= 0 ? 1 : stormLevel;
		double seconds = storm ? baseStormSeconds * level : baseClearSeconds / level;
		seconds = seconds * TUMaths.rollRange(0.5, 1.5);
		// At least 1 second, so every period still ends on a later tick.
		return Math.max(1, (int) seconds);
	}
	
}

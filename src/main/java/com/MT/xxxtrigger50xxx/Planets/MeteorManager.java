package com.MT.xxxtrigger50xxx.Planets;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;

/**
 * Meteors are fireballs tagged with the PDC key "MT-METEOR". They fall on planets whose Meteor
 * Intensity is above 0; PlanetHandler.onExplode applies damageType to their explosions, and SAM
 * Sites shoot them down like any other fireball.
 */
public class MeteorManager 
{
	public static enum MeteorBlockDamage
	{
		FULL, NONE, VANILLA, DEVICES
	}
	
	/**
	 * Set from config.yml "Meteor Block Damage" by MineMain.initConfig; FULL until then.
	 */
	public static MeteorBlockDamage damageType = MeteorBlockDamage.FULL;
	
	private static MeteorManager manager;
	
	private NamespacedKey meteorKey;
	
	/**
	 * Made on first use, then shared by every planet world.
	 */
	public static MeteorManager getManager()
	{
		if (manager == null)
		{
			manager = new MeteorManager();
		}
		return manager;
	}
	
	/**
	 * Runs once a second for a loaded planet world. Each player in the world has a chance of
	 * intensity percent to get a meteor, so an intensity of 1 gives one about every 100 seconds.
	 */
	public void tick(World world, double meteorIntensity)
	{
		List<Player> players = world.getPlayers();
		for (Player player : players)
		{
			if (TUMaths.rollRange(0.0, 100.0) < meteorIntensity)
			{
				// Each player rolls separately, so players standing together can each draw a
				// meteor in the same second.
				spawnMeteor(player.getLocation(), meteorIntensity);
			}
		}
	}
	
	/**
	 * The meteor starts 60–80 blocks above the ground, up to 48 blocks off to the side of the
	 * location, and falls steeply in a random direction. Its explosion grows with the intensity,
	 * from 2 up to at most 6.
	 */
	private Fireball spawnMeteor(Location near, double meteorIntensity)
	{
		World world = near.getWorld();
		Location spawnLoc = near.clone().add(TUMaths.rollRange(-48, 48), 0, TUMaths.rollRange(-48, 48));
		spawnLoc.setY(world.getHighestBlockYAt(spawnLoc) + TUMaths.rollRange(60, 80));
		// Keeps the spawn inside the world. With ground at 300 and a max height of 320, a roll of
		// 370 becomes 318.
		if (spawnLoc.getY() > world.getMaxHeight() - 2)
		{
			spawnLoc.setY(world.getMaxHeight() - 2);
		}
		
		Fireball meteor = (Fireball) world.spawnEntity(spawnLoc, EntityType.FIREBALL);
		MineUtil.setDisposableEntity(meteor);
		// The key itself marks the meteor, and the stored text just repeats its name.
		meteor.getPersistentDataContainer().set(getMeteorKey(), PersistentDataType.STRING, "MT-METEOR");
		
		// An intensity of 1 gives a yield of 3. An intensity of 4 or more gives the cap of 6.
		float yield = (float) Math.min(6.0, 2.0 + meteorIntensity);
		meteor.setYield(yield);
		meteor.setIsIncendiary(true);
		
		// Sideways parts of at most 0.5 against -1 down keep the path within about 35° of
		// vertical. The speed is always 1.5, whatever the direction.
		Vector fall = new Vector(TUMaths.rollRange(-0.5, 0.5), -1, TUMaths.rollRange(-0.5, 0.5)).normalize().multiply(1.5);
		meteor.setVelocity(fall);
		return meteor;
	}
	
	private NamespacedKey getMeteorKey()
	{
		if (meteorKey == null)
		{
			meteorKey = new NamespacedKey(MineMain.getPlugin(), "MT-METEOR");
		}
		return meteorKey;
	}
	
}

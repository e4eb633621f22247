package com.MT.xxxtrigger50xxx.Planets.SpaceObjects;

import com.MT.xxxtrigger50xxx.Devices.Defense.SamSite;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.ShipCore;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

/**
 * A minable asteroid flying through the ship area. It carries a stored resource (the ore item of
 * its piece material) and an amount, has hit points by size, and can be shot down by SAM Sites.
 * If it flies into a block on its way (in the void space world that is a ship), it crashes and
 * knocks blocks out around the impact.
 */
public class ResourceAsteroid extends Asteroid 
{
	public static enum Size
	{
		SMALL, MEDIUM, LARGE, CHUNK
	}
	
	/**
	 * Passed as the protected list on every crash. Nothing in this class adds to it, so a crash
	 * spares only what removeRandomBlocks always spares.
	 */
	private static ArrayList<Material> noProtectedMaterials = new ArrayList<>();
	
	private Size asteroidSize = Size.SMALL;
	/**
	 * Starts at the small maximum so that it matches the default size before setAsteroidSize is
	 * called.
	 */
	private int health = getMaxHealth(Size.SMALL);
	
	private ItemStack storedResource;
	private int storedAmount;
	
	public ResourceAsteroid(Location spawnLocation, ShipCore core)
	{
		super(spawnLocation, core);
	}
	
	/**
	 * Hit points by size: a SAM missile deals 25, so a small asteroid takes one hit, a medium two
	 * and a large four. CHUNK asteroids are never engaged by SAM Sites.
	 */
	private static int getMaxHealth(Size size)
	{
		switch (size)
		{
			case MEDIUM: return 50;
			case LARGE: return 100;
			case CHUNK: return 1000;
			default: return 25;
		}
	}

	public Size getAsteroidSize() {
		return asteroidSize;
	}

	/**
	 * Also resets the hit points to the full amount for that size.
	 */
	public void setAsteroidSize(Size asteroidSize) {
		if (asteroidSize == null)
		{
			// A null size falls back to SMALL, because the switch in getMaxHealth cannot take
			// null.
			asteroidSize = Size.SMALL;
		}
		this.asteroidSize = asteroidSize;
		this.health = getMaxHealth(asteroidSize);
	}
	
	public ItemStack getStoredResource() {
		return storedResource;
	}

	public void setStoredResource(ItemStack storedResource) {
		this.storedResource = storedResource;
	}

	public int getStoredAmount() {
		return storedAmount;
	}

	public void setStoredAmount(int storedAmount) {
		this.storedAmount = storedAmount;
	}
	
	/**
	 * At 0 hit points the asteroid bursts and leaves play; its stored resource is lost with it.
	 */
	public void damage(int amount)
	{
		// Stops a second burst, sound and remove on an asteroid that is already gone.
		if (removed)
		{
			return;
		}
		health -= amount;
		if (health <= 0)
		{
			health = 0;
			Location loc = getLocation();
			World world = loc.getWorld();
			if (world != null)
			{
				// Half the scale, but never below 1. Example: scale 5 gives radius 2 and 20 smoke
				// particles.
				int radius = Math.max(1, getScale() / 2);
				SamSite.spawnParticleBurst(loc, Particle.CAMPFIRE_COSY_SMOKE, radius * 10, radius);
				world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 10, 0.6F);
			}
			remove();
		}
	}
	
	/**
	 * A crash into a block: the blocks around it lose a few by size, and the asteroid is gone.
	 * Only loaded chunks are checked, so a flight past the loaded area never loads chunks.
	 */
	@Override
	protected void afterMove()
	{
		World world = location.getWorld();
		// The shift by 4 turns block coordinates into chunk coordinates. Checking isChunkLoaded
		// first means getBlock never loads a chunk.
		if (world == null || !world.isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4))
		{
			return;
		}
		Block block = location.getBlock();
		// Non-solid blocks such as plants and torches are flown through and do not cause a crash.
		if (block.getType().isAir() || !block.getType().isSolid())
		{
			return;
		}
		// Example: scale 9 gives radius 3, and a LARGE asteroid gives 100 / 5 = 20 blocks. A CHUNK
		// gives 200, so in practice it clears every candidate.
		int radius = Math.max(2, getScale() / 3);
		int count = getMaxHealth(asteroidSize) / 5;
		removeRandomBlocks(location, radius, count, noProtectedMaterials);
		
		world.playSound(location, Sound.ENTITY_GENERIC_EXPLODE, 20, 0.6F);
		SamSite.spawnParticleBurst(location, Particle.CAMPFIRE_COSY_SMOKE, radius * 10, radius * 2);
		remove();
	}
	
	@Override
	protected void unregister()
	{
		// Takes this asteroid off the ship's incoming list so that SAM Sites stop tracking it.
		if (core != null && core.incomingRoids != null)
		{
			core.incomingRoids.remove(this);
		}
	}
	
	/**
	 * A small blast: up to amount random blocks within radius of the centre (a sphere) become air.
	 * Air, liquids, unbreakable blocks (bedrock and the like), plugin-owned blocks (devices,
	 * movers, belts, lifts) and the given protected materials are never taken. Example: radius 2
	 * and amount 4 clears 4 of the blocks within 2 of the centre.
	 */
	public static void removeRandomBlocks(Location center, int radius, int amount, List<Material> protectedMaterials)
	{
		World world = center.getWorld();
		if (world == null || amount <= 0)
		{
			return;
		}
		ArrayList<Block> candidates = new ArrayList<>();
		int cx = center.getBlockX(), cy = center.getBlockY(), cz = center.getBlockZ();
		for (int x = cx - radius; x <= cx + radius; x++)
		{
			for (int y = cy - radius; y <= cy + radius; y++)
			{
				for (int z = cz - radius; z <= cz + radius; z++)
				{
					int dx = x - cx, dy = y - cy, dz = z - cz;
					// Keeps the area a sphere instead of a cube. Example: with radius 2, the
					// corner (2,2,2) has 12 > 4 and is skipped.
					if (dx * dx + dy * dy + dz * dz > radius * radius)
					{
						continue;
					}
					Block block = world.getBlockAt(x, y, z);
					Material type = block.getType();
					if (type.isAir() || type == Material.WATER || type == Material.LAVA)
					{
						continue;
					}
					// A negative hardness marks unbreakable blocks such as bedrock.
					if (type.getHardness() < 0)
					{
						continue;
					}
					if (protectedMaterials != null && protectedMaterials.contains(type))
					{
						continue;
					}
					if (MineUtil.isMinetorioLocation(block.getLocation()))
					{
						continue;
					}
					candidates.add(block);
				}
			}
		}
		// Shuffled so that the cleared blocks are random. With fewer candidates than amount, every
		// candidate is cleared.
		Collections.shuffle(candidates);
		for (int i = 0; i < amount && i < candidates.size(); i++)
		{
			candidates.get(i).setType(Material.AIR);
		}
	}
	
}

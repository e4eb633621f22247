package com.MT.xxxtrigger50xxx.Planets.SpaceObjects;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.ShipCore;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A rock drifting through the space world past a ship core. It is drawn with display entities:
 * one cube of the main material and a few smaller cubes of the piece material stuck into its
 * surface. The core only sets it up; the asteroid moves itself and, once it reaches its target,
 * removes its entities and leaves the core's decorRoids.
 */
public class Asteroid 
{
	/**
	 * The asteroid moves every stepTicks ticks, and the displays interpolate between the steps.
	 */
	protected static final int stepTicks = 2;
	
	/**
	 * May be null. unregister checks before touching its set.
	 */
	protected ShipCore core;
	
	protected Location location;
	private Location targetLocation;
	
	private Material mainMat = Material.STONE;
	private Material peiceMat;
	
	private int displayMoveSpeed = 5;
	private int scale = 3;
	
	/**
	 * True once the asteroid has left play (target reached, destroyed or crashed). It is then
	 * gone from its core's set and its entities are removed.
	 */
	public boolean removed = false;
	
	protected ArrayList<Display> displays;
	
	private BukkitRunnable mover;
	
	/**
	 * The setters are called after construction, so the entities are spawned on the first step,
	 * one tick later, when the look is known.
	 */
	public Asteroid(Location spawnLocation, ShipCore core)
	{
		// A copy, so moving the asteroid never changes the caller's Location.
		this.location = spawnLocation.clone();
		this.core = core;
		
		mover = new BukkitRunnable() 
		{
			@Override
			public void run() 
			{
				// Also stops the task when removed was set directly rather than through remove().
				if (removed)
				{
					cancel();
					return;
				}
				step();
			}
		};
		mover.runTaskTimer(MineMain.getPlugin(), 1, stepTicks);
	}
	
	public Location getLocation() {
		return location.clone();
	}

	public void setMainMat(Material mainMat) {
		if (mainMat != null)
		{
			this.mainMat = mainMat;
		}
	}

	public Material getPeiceMat() {
		return peiceMat;
	}

	/**
	 * Null means no pieces.
	 */
	public void setPeiceMat(Material peiceMat) {
		this.peiceMat = peiceMat;
	}

	public void setTargetLocation(Location targetLocation) {
		this.targetLocation = targetLocation;
	}

	/**
	 * Blocks per second, e.g. 5 moves the asteroid half a block every stepTicks of 2.
	 */
	public void setDisplayMoveSpeed(int displayMoveSpeed) {
		this.displayMoveSpeed = displayMoveSpeed;
	}

	/**
	 * The edge length of the main cube in blocks; small asteroids keep the default of 3.
	 */
	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}
	
	/**
	 * One movement step: spawn the look on the first step, move toward the target, and leave play
	 * once it is reached (or when there is no target).
	 */
	protected void step()
	{
		if (displays == null)
		{
			spawnDisplays();
		}
		
		if (targetLocation == null)
		{
			remove();
			return;
		}
		
		double stepLength = displayMoveSpeed * stepTicks / 20.0;
		Vector toTarget = targetLocation.toVector().subtract(location.toVector());
		// Within one step of the target it snaps onto it, so it never overshoots.
		if (toTarget.length() <= stepLength)
		{
			// A copy, so this asteroid never changes the target Location.
			location = targetLocation.clone();
			moveDisplays();
			remove();
			return;
		}
		location.add(toTarget.normalize().multiply(stepLength));
		moveDisplays();
		afterMove();
	}
	
	/**
	 * Called after every move that did not reach the target. Nothing for a decorative asteroid.
	 */
	protected void afterMove()
	{
	}
	
	private void spawnDisplays()
	{
		displays = new ArrayList<>();
		World world = location.getWorld();
		// The list stays non-null even with no world, so step does not retry the spawn every tick.
		if (world == null)
		{
			return;
		}
		
		float size = scale;
		// Block displays grow from their corner, so -size/2 centres the cube. A scale of 3 gives
		// -1.5 on each axis.
		displays.add(spawnCube(world, mainMat, new Vector3f(-size / 2, -size / 2, -size / 2), size));
		
		if (peiceMat != null)
		{
			// Pieces are a third of the body, centred on random points of its surface so they
			// stick out of it.
			float pieceSize = Math.max(0.5f, size / 3);
			for (int i = 0; i < 3; i++)
			{
				Vector3f center = new Vector3f((float) TUMaths.rollRange(-1.0, 1.0), (float) TUMaths.rollRange(-1.0, 1.0), (float) TUMaths.rollRange(-1.0, 1.0));
				// A zero vector cannot be normalised (it would give NaN), so the piece is put on
				// top instead.
				if (center.lengthSquared() < 0.0001f)
				{
					center.set(0, 1, 0);
				}
				center.normalize().mul(size / 2);
				// With scale 3 the piece is 1 block, centred 1.5 from the middle, so its corner
				// sits 0.5 back from that point.
				displays.add(spawnCube(world, peiceMat, center.sub(pieceSize / 2, pieceSize / 2, pieceSize / 2), pieceSize));
			}
		}
	}
	
	/**
	 * A block material shows as a block display, anything else as an item display of that item.
	 */
	private Display spawnCube(World world, Material mat, Vector3f translation, float size)
	{
		Display display;
		if (mat.isBlock())
		{
			BlockDisplay block = (BlockDisplay) world.spawnEntity(location, EntityType.BLOCK_DISPLAY);
			block.setBlock(mat.createBlockData());
			display = block;
		}
		else
		{
			ItemDisplay item = (ItemDisplay) world.spawnEntity(location, EntityType.ITEM_DISPLAY);
			item.setItemStack(new ItemStack(mat));
			// Item displays are centred on their position, block displays start at their corner.
			translation.add(size / 2, size / 2, size / 2);
			display = item;
		}
		MineUtil.setDisposableEntity(display);
		display.setTransformation(new Transformation(translation, new Quaternionf(), new Vector3f(size, size, size), new Quaternionf()));
		// Matches the step interval, so each glide ends just as the next move arrives.
		display.setTeleportDuration(stepTicks);
		display.setViewRange(4f);
		return display;
	}
	
	private void moveDisplays()
	{
		if (displays == null)
		{
			return;
		}
		for (Display display : displays)
		{
			display.teleport(location);
		}
	}
	
	/**
	 * Takes the asteroid out of play: stops it, removes its entities and leaves the core's set.
	 * Calling it again does nothing.
	 */
	public void remove()
	{
		if (removed)
		{
			return;
		}
		// Set before the rest, so a second call returns at once.
		removed = true;
		if (mover != null)
		{
			mover.cancel();
		}
		if (displays != null)
		{
			for (Display display : displays)
			{
				display.remove();
			}
			// Cleared so later moveDisplays calls skip the removed entities.
			displays.clear();
		}
		unregister();
	}
	
	protected void unregister()
	{
		if (core != null && core.decorRoids != null)
		{
			core.decorRoids.remove(this);
		}
	}
	
}

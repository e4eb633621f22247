/*
 * Runs an anti-air launcher that uses one SAM Missile item from its inputs each time it finds a
 * new target. The target is a phantom or fireball in a large box above the device, or, in the
 * space world, an incoming asteroid. action() checks grid, players nearby, power and ammo, then
 * picks targets, records them in the lock sets and starts a per-tick homing task for each target.
 * The homing tasks remove their lock when the target disappears or drifts too far. An asteroid
 * lock is also removed after impact, so the same asteroid can be engaged again. The UI slot-13
 * toggle decides whether phantoms count as targets; fireballs always do.
 */
package com.MT.xxxtrigger50xxx.Devices.Defense;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.LocaleUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Planets.SpaceObjects.ResourceAsteroid;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SamSite extends Device 
{	
	private static final long serialVersionUID = -3922409112253171315L;
	/**
	 * Registry key and display name shared by the constructor and addDevice().
	 */
	private static String classSpacedNamed = "SAM Site";

	public SamSite(Location loc) 
	{
		super(loc);
		
		this.setMaterial(Material.POLISHED_TUFF_SLAB.name());
		
		this.deviceName = classSpacedNamed;
		
		this.setActionTimer(1);
		this.setOpenable(true);
		this.setStoreForm(true);
		this.setIdlePower(1);
		this.setActionPower(2);
		this.setUseUI(true);
		
		useAutoSlots();
		useAutoUI();
		
		this.displayLockedHorizontal = true;
		
		this.updateDeviceHeadItem();
	}
	
	/**
	 * Rebuilds the auto UI, then puts an info icon in slot 13 that shows the current phantom
	 * toggle; onUIClick watches that same slot.
	 */
	public void updateUI()
	{
		useAutoUI();
		
		ItemStack stack = createInfoIcon();
		
		TUItems.addLore(stack, TUItems.basicLore
				(
						MineUtil.colon(" " + LocaleUtil.uiText( "General_Click"), "Toggle Phantom Targetting"),
						MineUtil.colon(" Target Phantoms", targetPhantoms +""))
				);
		
		this.getInventory().setItem(13, stack);
	}
	
	public void onUIClick(InventoryClickEvent event)
	{
		if (event.getSlot() == 13)
		{
			Player pl = (Player)event.getWhoClicked();
			
			pl.playSound(event.getWhoClicked(), Sound.UI_BUTTON_CLICK, (float) 1.0,(float) 1.0);
			
			// Only phantoms are affected; the fireball check in action() ignores this flag.
			targetPhantoms = !targetPhantoms;
			updateUI();
		}
		
	}
	
	public void visualUpdate(boolean nearbyPlayer)
	{
		visualIconUpdate (nearbyPlayer, Material.BLACK_CANDLE, 0.5);
	}
	
	/**
	 * Starts true, so a newly placed site engages phantoms until toggled off.
	 */
	private boolean targetPhantoms = true;
	
	public void action()
	{
		if (this.getGrid() == null)
		{
			return;
		}
		
		// The lock sets are transient and are not restored by serialization, so they are rebuilt
		// here before any use.
		if (lockedOn == null)
		{
			lockedOn = new HashSet<UUID>();
		}
		
		if (lockedOnRoid == null)
		{
			lockedOnRoid = new HashSet<ResourceAsteroid>();
		}
		
		// Skips all work, including power checks, when no player is within chunkViewDistance
		// horizontally.
		if (!MinetorioListener.isPlayerNearby2DOPT(getLocationREADONLY(), MineMain.chunkViewDistance))
		{
			return;
		}
		
		if (!this.getGrid().hasPower(this.getActionPower()))
		{
			this.setFailReason("Need " + this.getActionPower() + " power");
			return;
		}
		
		// The first stack in input order that matches the SAM Missile item is used, and one unit
		// is taken from it later.
		ItemStack missile = null;
		
		for (ItemStack stack : getInputItems())
		{
			if (MineItems.isIndustrialItem(stack, "SAM Missile"))
			{
				missile = stack;
				break;
			}
		}
		
		if (missile == null)
		{
			this.setFailReason("Need SAM Missile");
			return;
		}
		
		Entity target = null;
		
		ResourceAsteroid targetAsteroid = null;
		
		// Computed once and cached; later calls reuse this point 48 blocks above the device.
		if (skyLocation == null)
		{
			skyLocation = this.getLocation();
			skyLocation.add(0,48,0);
		}
		
		// The search box is 192 blocks on each side, centred 48 blocks up. For a device at y=64 it
		// covers y from 16 to 208.
		for (Entity entity : this.getLocationREADONLY().getWorld().getNearbyEntities(skyLocation, 96, 96, 96))
		{
			// Takes the first phantom or fireball that has no missile assigned yet, so each action
			// sends at most one missile at an entity.
			if ( (targetPhantoms && entity.getType().equals(EntityType.PHANTOM)) || entity.getType().equals(EntityType.FIREBALL))
			{
				
				if (!lockedOn.contains(entity.getUniqueId()))
				{
					target = entity;
					break;
				}
			}
		}
		
		
		// Asteroids are only considered in the world named MT_world_space and only when the device
		// has a core.
		if (this.getLocationREADONLY().getWorld().getName().equals("MT_world_space") && this.getCore() != null)
		{
			if (this.getCore().incomingRoids == null)
			{
				this.getCore().incomingRoids = new HashSet<ResourceAsteroid>();
			}
			
	
			// There is no break here, so the last asteroid that passes every filter wins.
			for (ResourceAsteroid roid : this.getCore().incomingRoids)
			{
				if (lockedOnRoid.contains(roid))
				{
					continue;
				}
				
				if (roid.removed)
				{
					continue;
				}
				
				// Asteroids of size CHUNK are never targeted.
				if (roid.getAsteroidSize().equals(ResourceAsteroid.Size.CHUNK))
				{
					continue;
				}
				
				// ------ Must be within 128 distance 
				if (TUMaths.get2DManhattanDistance(roid.getLocation(), this.getLocation()) > 128)
				{
					continue;
				}
				
				
				targetAsteroid = roid;	
			}
		}
		
		
		
		if (target == null && targetAsteroid == null)
		{
			this.setFailReason("Waiting for target");
			return;
		}
		
		// Both locks are set before launch, so the next tick's action() skips these targets and
		// picks different ones.
		if (target != null)
		{
			lockedOn.add(target.getUniqueId());
		}
		
		if (targetAsteroid != null)
		{
			lockedOnRoid.add(targetAsteroid);
		}
		
		// One item is used per action, whether one or two missiles are launched below.
		missile.setAmount(missile.getAmount() - 1);
		
		this.getLocationREADONLY().getWorld().playSound(this.getLocationREADONLY(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, (float) 1, (float) 0.5 );
		
		// Speed is in blocks per tick and distance is the impact radius. Fireballs keep 2/2,
		// phantoms get 0.75/1.5 and asteroids get 3/3. Example: a phantom 30 blocks away
		// horizontally closes at 0.75 per tick, about 40 ticks.
		double speed = 2;
		double distance = 2;
		
		if (target != null)
		{
			if (target.getType().equals(EntityType.PHANTOM))
			{
				speed = 0.75;
				distance = 1.5;
			}
			
		}
		
		if (targetAsteroid != null)
		{
			speed = 3;
			distance = 3;		
		}
		
		if (target != null)
		{
			spawnHomingMissile(target, speed, distance);
		}
		
		if (targetAsteroid != null)
		{
			spawnHomingMissile(targetAsteroid, speed, distance);
		}

	}
	
	/**
	 * Cached launch-area centre; transient, so it is recomputed after reload.
	 */
	private transient Location skyLocation;
	
	
	/**
	 * UUIDs of entities that already have a missile. Entries are removed only when the missile
	 * gives up, not on impact.
	 */
	private transient HashSet<UUID> lockedOn = new HashSet<UUID>();
	/**
	 * Asteroids with a missile in flight; entries are cleared on impact, removal or loss of range.
	 */
	private transient HashSet<ResourceAsteroid> lockedOnRoid = new HashSet<ResourceAsteroid>();
	
	
	/**
	 * Registers the device class and menu stack, then a recipe of 1 Electronic Circuit, 5 Iron
	 * Plate and 2 Copper Cable.
	 */
	public static void addDevice()
	{
		MinetorioListener.deviceClasses.put(classSpacedNamed, SamSite.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.DEFENSE, (new SamSite(null)).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		
		ings.add(MineItems.getIndustrialItem("Electronic Circuit"));
		ings.add(MineItems.getIndustrialItem("Iron Plate", 5));
		ings.add(MineItems.getIndustrialItem("Copper Cable", 2));
		
		RecipeUtils.addDefaultRecipe((new SamSite(null)).getDeviceStack() , ings, MTRecipe.RecipeType.BASIC, true);
		
	}
	
	public int getGridScore() {
		return 1;
	}
	
	/**
	 * Moves a point from the device toward the live target position every tick, trailing one smoke
	 * particle per step. The range and impact checks use horizontal Manhattan distance, so height
	 * difference is ignored.
	 */
	public void spawnHomingMissile(Entity target, double speed, double stopDistance) 
	{
	    new BukkitRunnable() 
	    {
	        Location current = getLocation();
	        World world = target.getWorld();

	        public void run() 
	        {
	            // The target died or despawned; free its lock so the UUID no longer blocks
	            // anything.
	            if (!target.isValid()) 
	            {
	                cancel();
	                lockedOn.remove(target.getUniqueId());
	                return;
	            }

	            Location targetLoc = target.getLocation();
	            Vector toTarget = targetLoc.toVector().subtract(current.toVector());
	            
	            
	            double distance = TUMaths.get2DManhattanDistance(current, targetLoc);
	            
	            // Give up if the target has moved farther than chunkViewDistance blocks
	            // (Manhattan) from the missile.
	            if (distance > MineMain.chunkViewDistance)
	            {
	            	lockedOn.remove(target.getUniqueId());
	            	cancel();
	            	return;
	            }
	            
	            if (distance < stopDistance) 
	            {
	               
	               
	            	spawnParticleBurst(targetLoc, Particle.FLAME, 20, 2.0); 
	            	spawnParticleBurst(targetLoc, Particle.SMOKE, 20, 3.0);  
	                
	                
	            	targetLoc.getWorld().playSound(targetLoc, Sound.ENTITY_FIREWORK_ROCKET_LARGE_BLAST_FAR, (float) 3.0, (float) 0.8);
	            	
	            	// The blast removes every fireball and deals 30 damage to every phantom within
	            	// a 5-block box, not only the chosen target.
	            	for (Entity entity : targetLoc.getWorld().getNearbyEntities(targetLoc, 5, 5, 5))
	            	{
	            		if (entity.getType().equals(EntityType.FIREBALL))
	            		{
	            			entity.remove();
	            		}
	            		
	            		if (entity.getType().equals(EntityType.PHANTOM))
	            		{
	            			LivingEntity lent = (LivingEntity)entity;
	            			lent.damage(30);
	            			
	            		}
	            	}
	              
	                this.cancel();
	                return;
	            }

	            Vector motion = toTarget.normalize().multiply(speed);
	            this.current.add(motion);

	            world.spawnParticle(Particle.SMOKE, current, 1,0,0,0,0,null,true);
	        }
	    }.runTaskTimer(MineMain.getPlugin(), 0L, 1L);
	}
	
	/**
	 * Same flight logic as the entity version, but it hits an asteroid and always clears its lock
	 * on impact.
	 */
	public void spawnHomingMissile(ResourceAsteroid roidTarget, double speed, double stopDistance) 
	{
	    new BukkitRunnable() 
	    {
	        Location current = getLocation();
	        World world = roidTarget.getLocation().getWorld();

	        public void run() 
	        {
	            if (roidTarget.removed) 
	            {
	                cancel();
	                lockedOnRoid.remove(roidTarget);
	                return;
	            }

	            Location targetLoc = roidTarget.getLocation();
	            Vector toTarget = targetLoc.toVector().subtract(current.toVector());
	            
	            
	            double distance = TUMaths.get2DManhattanDistance(current, targetLoc);
	            
	            if (distance > MineMain.chunkViewDistance)
	            {
	            	lockedOnRoid.remove(roidTarget);
	            	cancel();
	            	return;
	            }
	            
	            if (distance < stopDistance) 
	            {
	               
	               
	            	spawnParticleBurst(targetLoc, Particle.CAMPFIRE_COSY_SMOKE, 20, 2.0); 
	            	spawnParticleBurst(targetLoc, Particle.FLAME, 20, 2.0); 
	            	spawnParticleBurst(targetLoc, Particle.SMOKE, 20, 3.0);  
	                
	                
	            	targetLoc.getWorld().playSound(targetLoc, Sound.ENTITY_FIREWORK_ROCKET_LARGE_BLAST_FAR, (float) 10, (float) 0.8);
	            	
	            	// 25 damage per hit; if the asteroid survives, its lock is cleared so a later
	            	// action can fire again.
	            	roidTarget.damage(25);

	            	lockedOnRoid.remove(roidTarget);
	                this.cancel();
	                return;
	            }

	            Vector motion = toTarget.normalize().multiply(speed);
	            this.current.add(motion);

	            world.spawnParticle(Particle.SMOKE, current, 1,0,0,0,0,null,true);
	        }
	    }.runTaskTimer(MineMain.getPlugin(), 0L, 1L);
	}

	
	/**
	 * Scatters count points uniformly inside a sphere of the given radius. Each point spawns 3
	 * particles with a spread of 1 on each axis. The force flag lets distant players see them.
	 */
	public static void spawnParticleBurst(Location center, Particle particle, int count, double radius) 
	{
	    World world = center.getWorld();
	    if (world == null) return;

	    Random random = new Random();

	    for (int i = 0; i < count; i++) 
	    {
	        // Random direction vector on unit sphere
	        double theta = 2 * Math.PI * random.nextDouble(); // azimuthal angle (0 to 2π)
	        double phi = Math.acos(2 * random.nextDouble() - 1); // polar angle (0 to π)
	        double r = radius * Math.cbrt(random.nextDouble()); // cube root for uniform distribution

	        double x = r * Math.sin(phi) * Math.cos(theta);
	        double y = r * Math.sin(phi) * Math.sin(theta);
	        double z = r * Math.cos(phi);

	        Location particleLoc = center.clone().add(x, y, z);

	        world.spawnParticle(particle, particleLoc, 3, 1, 1, 1,0,null, true);
	        
	        
	    }
	}
	
	
}

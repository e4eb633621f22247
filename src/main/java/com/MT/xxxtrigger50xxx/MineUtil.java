/*
 * Static helpers for a Minecraft server plugin: coloured chat feedback with a sound, tool wear
 * with an unbreaking roll, particle lines, arcs and chunk borders, text wrapping and menu items
 * for inventory screens, YAML item persistence, stack merging, per-device stack limits, range
 * checks and biome-name parsing. Nearly every method works only on its arguments and returns or
 * acts at once. The only shared state is a set of lazily filled static caches (the unbreaking
 * enchantment, skull and scroll items, the check mark, the tool material set), built on first use
 * and then reused. Methods that draw particles or schedule tasks run through the Bukkit API on the
 * server thread.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.triggersUtility.SkullCreator;
import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Belts.BeltManager;
import com.MT.xxxtrigger50xxx.Devices.Belts.LiftManager;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Mover;
import com.MT.xxxtrigger50xxx.Devices.MoverIOCenter;
import com.MT.xxxtrigger50xxx.Devices.PowerPylon;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class MineUtil 
{
	
	/**
	 * Radius handed to TUMaths.isPlayerNearby by isActive, so a location counts as active only
	 * while that helper finds a player within this distance.
	 */
	private static int activationRange = 64;
	
	/**
	 * The sound is played to this player alone, attached to their own entity, just before the red
	 * text arrives.
	 */
	public static void sendRedWarning(Player player, String message)
	{
		player.playSound(player, Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1F, 1F);
		player.sendMessage(ChatColor.RED+message);
	}
	
	/**
	 * Same feedback as sendRedWarning, but the text is yellow.
	 */
	public static void sendWarning(Player player, String message)
	{
		player.playSound(player, Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1F, 1F);
		player.sendMessage(ChatColor.YELLOW+message);
	}
	
	/**
	 * Senders that are not players, such as the console, get the yellow text with no sound,
	 * because only a Player can be sent one.
	 */
	public static void sendWarning(CommandSender sender, String message)
	{
		if (sender instanceof Player)
		{
			Player player = (Player)sender;
			player.playSound(player, Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1F, 1F);
		}
		
		sender.sendMessage(ChatColor.YELLOW+message);
	}
	
	public static void sendMessage(Player player, String message)
	{
		// Null or offline players are skipped without error, so callers may pass a reference to
		// someone who has since left.
		if (player==null || player.isOnline() == false) return;
		player.playSound(player, Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1F, 1F);
		player.sendMessage(ChatColor.GREEN+message);
	}
	
	/**
	 * Same rule as the CommandSender warning: a sound only for players, green text for every
	 * sender.
	 */
	public static void sendMessage(CommandSender sender, String message)
	{
		if (sender instanceof Player)
		{
			Player player = (Player)sender;
			player.playSound(player, Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1F, 1F);
		}
		sender.sendMessage(ChatColor.GREEN+message);
	}
	
	public static boolean isActive(Location loc)
	{
		return TUMaths.isPlayerNearby(loc, activationRange);
	}
	
	/**
	 * Default wear of a single point per use.
	 */
	public static void damageItemStack(ItemStack stack, Location location, Inventory inv)
	{
		damageItemStack(stack,location,inv,1);
	}
	
	/**
	 * Scans the enchantment registry for a name containing either "DURABILITY" or "UNBREAKING" and
	 * caches the first match. If nothing matches, the cache stays null and the scan runs again on
	 * every call.
	 */
	public static Enchantment getUnbreakingEnchantment()
	{
		if (cacheEnch!=null) return cacheEnch;
		
		for (Enchantment ench : Registry.ENCHANTMENT)
		{
			if (ench.getName().contains("DURABILITY") || ench.getName().contains("UNBREAKING"))
			{
				cacheEnch=ench;
				break;
			}
		}
		
		return cacheEnch;
	}
	
	private static Enchantment cacheEnch = null;
	
	/**
	 * Fractional damage below 1 is a probability. For example, 0.25 applies one point when the
	 * roll is at most 25, and nothing otherwise. Damage of 1 or more always applies unless
	 * unbreaking prevents it.
	 */
	public static void damageItemStack(ItemStack stack, Location location, Inventory inv, double damage)
	{
		boolean takeDamage = true;
		if (damage < 1)
		{
			// Math.ceil turns a successful fractional hit into one whole point of damage.
			if (TUMaths.rollRange(0,99) <= 100*damage)
				damage = Math.ceil(damage);
			else
				takeDamage = false;
		}
		
		if (takeDamage == true && stack.containsEnchantment(getUnbreakingEnchantment()))
		{
			// An unbreaking level L lets damage through only when the roll is at most 100/(L+1),
			// using integer division. Level 3 gives 25, so about three uses in four cost nothing;
			// level 2 gives 33.
			int chance = stack.getEnchantmentLevel(getUnbreakingEnchantment())+1;
			chance = 100/chance;
			
			if (TUMaths.rollRange(0,99) > chance)
			{
				takeDamage = false;
			}
		}
		
		if (takeDamage == false)
		{
			return;
		}
		
		// The new damage is truncated to an int, so a damage of 2.7 adds 2 points.
		Damageable damageable = ((Damageable)stack.getItemMeta());
		damageable.setDamage((int)(damageable.getDamage()+damage));
		
		// At or past the material's maximum durability, the break sound plays at the given
		// location and the stack is removed from the inventory, instead of having the new damage
		// written back.
		if (damageable.getDamage() >= stack.getType().getMaxDurability())
		{
			location.getWorld().playSound(location, Sound.ENTITY_ITEM_BREAK, 1F, 1F);
			inv.remove(stack);
		}
		else
		{
			// getItemMeta hands back a copy, so the meta must be set again for the added damage to
			// be kept.
			stack.setItemMeta(damageable);
		}
	}
	
	/**
	 * 
	 * @param startLocation - Start location of the line
	 * @param endLocation - End location of the line
	 * @param particle - Particle
	 * @param particleCount - The count of the particles per tick
	 * @param particleSpacing - Distance between particles
	 */
	public static void spawnParticleLine(Location startLocation, Location endLocation, Particle particle, int particleCount, double particleSpacing) 
	{
		// A null player makes the line visible to everyone in the start location's world.
		spawnParticleLine(startLocation,endLocation,particle,particleCount,particleSpacing,null);
	}
	
	/**
	 * Walks from the start toward the end in steps of particleSpacing. With a distance of 5 and a
	 * spacing of 1, points fall at 0, 1, 2, 3 and 4; the loop then stops because the last point is
	 * within one spacing of the end. If start and end coincide, the distance is 0 and nothing is
	 * drawn.
	 */
	public static void spawnParticleLine(Location startLocation, Location endLocation, Particle particle, int particleCount, double particleSpacing, Player player) 
	{
		World world = startLocation.getWorld();
		Vector direction = endLocation.toVector().subtract(startLocation.toVector()).normalize();
		for (double i = 0; i < startLocation.distance(endLocation); i = i + particleSpacing) 
		{
			Vector offset = direction.clone().multiply(i);
			Location particleLocation = startLocation.clone().add(offset);
			
			// The version-specific dust particle needs DustOptions data, so here it is always
			// drawn red at size 1. Every other particle is spawned with no extra data.
			if (particle.equals(MineMain.version.getDustParticle()))
			{
				Particle.DustOptions dust = new Particle.DustOptions(org.bukkit.Color.RED, 1);
				
				if (player!=null)
					player.spawnParticle(particle, particleLocation, particleCount, dust);
				else 
					world.spawnParticle(particle, particleLocation, particleCount, dust);
				
			}
			else
			{
				if (player!=null)
					player.spawnParticle(particle, particleLocation, particleCount);
				else 
					world.spawnParticle(particle, particleLocation, particleCount);
			}
			
			// This stops the walk once it is within one step of the end, so a point never lands on
			// or past the end location.
			if (particleLocation.distance(endLocation)<=particleSpacing)
			{
				break;
			}
		}
	}

	/**
	 * Same sampling as the other overloads, but each point is scheduled with a growing delay, so
	 * the line draws itself outward from the start. The caller supplies the dust options here.
	 */
	public static void spawnParticleLine(Location startLocation, Location endLocation, Particle particle, int particleCount, double particleSpacing, Player player, Particle.DustOptions dust) 
	{
		World world = startLocation.getWorld();
		Vector direction = endLocation.toVector().subtract(startLocation.toVector()).normalize();
		
		long delay = 0;
		for (double i = 0; i < startLocation.distance(endLocation); i = i + particleSpacing) 
		{
			// The delay grows by half the current offset, truncated to a whole tick. With a
			// spacing of 1, the delays come out as 0, 0, 1, 2, 4, 6 ticks, so later points arrive
			// at ever wider intervals.
			if (i!=0) delay = (long) (delay + (i/2));
			
			Vector offset = direction.clone().multiply(i);
			Location particleLocation = startLocation.clone().add(offset);
			
			// Each task captures its own particleLocation and runs on the main server thread after
			// delay ticks.
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() 
			{
			    @Override   
			    public void run() 
			    {
					if (particle.equals(MineMain.version.getDustParticle()))
					{
						if (player!=null)
							player.spawnParticle(particle, particleLocation, particleCount, dust);
						else 
							world.spawnParticle(particle, particleLocation, particleCount, dust);
						
					}
					else
					{
						if (player!=null)
							player.spawnParticle(particle, particleLocation, particleCount);
						else 
							world.spawnParticle(particle, particleLocation, particleCount);
					}
			    }
			}, delay);
			
			// Same early stop as the immediate version, so no task is scheduled for a point within
			// one step of the end.
			if (particleLocation.distance(endLocation)<=particleSpacing)
			{
				break;
			}
		}
	}
	
	/**
	 * Covers every block in the inclusive box between the two corners, in either order, and
	 * returns the block centres in the first corner's world. Corners (0,0,0) and (1,0,2) give
	 * 2×1×3 = 6 locations, with x outermost and z innermost.
	 */
	public static List<Location> generateLocationsInArea(Location corner1, Location corner2) 
	{
		List<Location> locations = new ArrayList<>();
		
	    int minX = Math.min(corner1.getBlockX(), corner2.getBlockX());
	    int minY = Math.min(corner1.getBlockY(), corner2.getBlockY());
	    int minZ = Math.min(corner1.getBlockZ(), corner2.getBlockZ());
	    int maxX = Math.max(corner1.getBlockX(), corner2.getBlockX());
	    int maxY = Math.max(corner1.getBlockY(), corner2.getBlockY());
	    int maxZ = Math.max(corner1.getBlockZ(), corner2.getBlockZ());

	    for (int x = minX; x <= maxX; x++) 
	    {
	        for (int y = minY; y <= maxY; y++) 
	        {
	            for (int z = minZ; z <= maxZ; z++) 
	            {
	                Location location = new Location(corner1.getWorld(), x + 0.5, y + 0.5, z + 0.5);
	                locations.add(location);
	            }
	        }
	    }

	    return locations;
	}
	
	/**
	 * Formats a gold "label: " followed by a white value.
	 */
	public static String colon(String pre, String post)
	{
		return ChatColor.GOLD+pre+": "+ChatColor.WHITE+post;
	}
	
	
	/**
	 * Returns the sample points spawnParticleLine would draw, using the same stepping and end
	 * cutoff. The list is empty when start and end coincide.
	 */
	public static ArrayList<Location> getLocationLine(Location startLocation, Location endLocation, double spacing) 
	{
		ArrayList<Location> locs = new ArrayList<>();
		
		Vector direction = endLocation.toVector().subtract(startLocation.toVector()).normalize();
		for (double i = 0; i < startLocation.distance(endLocation); i = i + spacing) 
		{
			Vector offset = direction.clone().multiply(i);
			Location lineLocation = startLocation.clone().add(offset);
			locs.add(lineLocation);
			
			if (lineLocation.distance(endLocation)<=spacing)
			{
				break;
			}
		}
		
		return locs;
	}
	
	/**
	 * Like getLocationLine, but each sample is snapped to its block's corner location and added
	 * only once, in order of first visit. A small spacing therefore still yields each crossed
	 * block a single time.
	 */
	public static ArrayList<Location> getBlockLine(Location startLocation, Location endLocation, double spacing) 
	{
		ArrayList<Location> locs = new ArrayList<>();
		
		Vector direction = endLocation.toVector().subtract(startLocation.toVector()).normalize();
		for (double i = 0; i < startLocation.distance(endLocation); i = i + spacing) 
		{
			Vector offset = direction.clone().multiply(i);
			Location lineLocation = startLocation.clone().add(offset);
			
			// Block locations carry whole-number coordinates, so several samples inside the same
			// block compare equal here.
			if (locs.contains(lineLocation.getBlock().getLocation()) == false)
				locs.add(lineLocation.getBlock().getLocation());
			
			if (lineLocation.distance(endLocation)<=spacing)
			{
				break;
			}
		}
		
		return locs;
	}
	
	
	/**
	 * Outlines the chunk holding the given location at that location's block height, with one
	 * particle per edge block. Corner blocks are drawn twice.
	 */
	public static void spawnChunkOutline(Location playerLocation, Particle particle) 
	{
		World world = playerLocation.getWorld();
		
	    // The shift by 4 is floor division by 16, so negative coordinates still land in the right
	    // chunk: x = -1 gives chunk -1, which covers blocks -16 to -1.
	    int chunkX = playerLocation.getBlockX() >> 4;
	    int chunkZ = playerLocation.getBlockZ() >> 4;
	    int yLevel = playerLocation.getBlockY();

	    // Draw particles along the X-axis
	    for (int x = 0; x <= 15; x++) 
	    {
	        spawnParticle(world, chunkX * 16 + x, yLevel, chunkZ * 16, particle);
	        spawnParticle(world, chunkX * 16 + x, yLevel, chunkZ * 16 + 15, particle);
	    }

	    // Draw particles along the Z-axis
	    for (int z = 0; z <= 15; z++) 
	    {
	        spawnParticle(world, chunkX * 16, yLevel, chunkZ * 16 + z, particle);
	        spawnParticle(world, chunkX * 16 + 15, yLevel, chunkZ * 16 + z, particle);
	    }
	}

	/**
	 * Spawns one particle at the block centre with zero offset and an almost-zero speed, so it
	 * stays where it was spawned.
	 */
	private static void spawnParticle(World world, int x, int y, int z, Particle particle) 
	{
		Location particleLocation = new Location(world,x+.5,y+.5,z+.5);
		world.spawnParticle(particle, particleLocation, 1, 0, 0, 0, .000000001);
	}
	
	/**
	 * Fuel time in seconds for a material: 0 for air, and 15 for any material not listed.
	 */
	public static int burnSeconds(Material material)
	{
		if (material.equals(Material.AIR)) return 0;
		if (material.equals(Material.STICK) || material.equals(Material.AZALEA) || material.equals(Material.FLOWERING_AZALEA)) return 5;
		if (material.equals(Material.COAL) || material.equals(Material.CHARCOAL)) return 80;
		if (material.equals(Material.BLAZE_ROD)) return 120;
		if (material.equals(Material.DRIED_KELP_BLOCK)) return 200;
		if (material.equals(Material.BAMBOO_BLOCK)) return 15;
		if (material.equals(Material.BAMBOO)) return 2;
		if (material.equals(Material.COAL_BLOCK)) return 800;
		if (material.equals(Material.LAVA_BUCKET)) return 500;

		return 15;
	}
	
    /**
     * Wraps the text, then indents each line with the given number of spaces and puts the colour
     * code before the spaces. With spaces = 2, "word" becomes colour + "  word".
     */
    public static ArrayList<String> wrapText(String text, int maxWidth, ChatColor lineColor, int spaces) 
    {
    	ArrayList<String> wrappedLines = wrapText(text, maxWidth);
    	ArrayList<String> lastLines = new ArrayList<String>();
    	
    	for (String line : wrappedLines)
    	{
    		if (spaces>0)
    		{
    			for (int i=spaces;i>0;--i)
    			{
    				line = " "+line;
    			}
    		}
    		
    		lastLines.add(lineColor+line);
    	}
    	
    	return lastLines;
    }
    
    /**
     * Wraps the text and puts the colour code in front of every line.
     */
    public static ArrayList<String> wrapText(String text, int maxWidth, ChatColor lineColor) 
    {
    	ArrayList<String> wrappedLines = wrapText(text, maxWidth);
    	ArrayList<String> lastLines = new ArrayList<String>();
    	
    	for (String line : wrappedLines)
    	{
    		lastLines.add(lineColor+line);
    	}
    	
    	return lastLines;
    }
    
    /**
     * Greedy word wrap on whitespace. The separating space is not counted against maxWidth, so a
     * line can run one character over. With maxWidth 5, "abc" plus "de" gives "abc de". A word
     * longer than maxWidth stays whole on a line of its own.
     */
    public static ArrayList<String> wrapText(String text, int maxWidth) 
    {
        ArrayList<String> wrappedLines = new ArrayList<>();
        String[] words = text.split("\\s+");
        StringBuilder currentLine = new StringBuilder();

        for (String word : words) 
        {
            if (currentLine.length() + word.length() > maxWidth) 
            {
                wrappedLines.add(currentLine.toString());
                currentLine = new StringBuilder();
            }

            if (currentLine.length() > 0) 
            {
                currentLine.append(" ");
            }
            currentLine.append(word);
        }

        if (currentLine.length() > 0) 
        {
            wrappedLines.add(currentLine.toString());
        }

        return wrappedLines;
    }
	
	public static TUIComponent createInfoComponent(int slot, String desc)
	{
		return createInfoComponent(slot,desc,false);
	}
	
	/**
	 * Builds a bell item named "Info", with the description wrapped at 30 characters as white
	 * lore, each line led by a space. It can be made to glow and is tagged with model data 9502
	 * before being placed in the slot.
	 */
	public static TUIComponent createInfoComponent(int slot, String desc, boolean addGlow)
	{
		ItemStack itemStack = TUItems.createItem(Material.BELL, MineItems.goldBold()+"Info");
		
		ArrayList<String> lore = new ArrayList<String>();
		
		for (String str : MineUtil.wrapText(desc, 30)) 
		{
			lore.add(ChatColor.WHITE+" "+str);
		}
		
		TUItems.addLore(itemStack, lore);
		
		if (addGlow) itemStack = TUMaths.addGlow(itemStack);
		
		return new TUIComponent(slot,TUItems.setModelData(itemStack,9502));
	}
	
	/**
	 * One cached head per direction, each built on first request.
	 */
	private static ItemStack northStack = null;
	private static ItemStack eastStack = null;
	private static ItemStack southStack = null;
	private static ItemStack westStack = null;
	
	/**
	 * The direction must be exactly "NORTH", "EAST", "SOUTH" or "WEST". Any other value returns a
	 * new plain player head each time. For valid directions the same cached instance is returned
	 * on every call, so a caller changing it also changes what later calls receive.
	 */
	public static ItemStack getCardinalHead(String direction)
	{
		if (direction.equals("NORTH"))
		{
			if (northStack == null)
			{
				northStack = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZGEyMjFlNGY5NmJlZTYyNjE3NTIzOTZhMzI2NWZmYTRkZWRmOGZmNDgzOWFiZDE0ZjQ5ZWRlZTFlNTMwOTIifX19");
			}
			
			return northStack;
		}
		else if (direction.equals("EAST"))
		{
			if (eastStack == null)
			{
				eastStack = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMWFlZWY4OGUyYzkyOGI0NjZjNmVkNWRlYWE0ZTE5NzVhOTQzNmMyYjFiNDk4ZjlmN2NiZjkyYTliNTk5YTYifX19");
			}
			
			return eastStack;
		}
		else if (direction.equals("SOUTH"))
		{
			if (southStack == null)
			{
				southStack = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDcxMDEzODQxNjUyODg4OTgxNTU0OGI0NjIzZDI4ZDg2YmJiYWU1NjE5ZDY5Y2Q5ZGJjNWFkNmI0Mzc0NCJ9fX0=");
			}
			
			return southStack;
		}
		else if (direction.equals("WEST"))
		{
			if (westStack == null)
			{
				westStack = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvODBjOTQ4M2Y1MWQxMjY3NDMyZTBmMmYzYmFhOGNkOTNlNjViNWVhYzc0ODJiMjdkYmNjZWJhZmI3MjE3NDhiIn19fQ==");
			}
			
			return westStack;
		}
		
		return new ItemStack(Material.PLAYER_HEAD);
	}
	
	/**
	 * Cached scroll buttons, built once by the two getters below.
	 */
	private static ItemStack leftStack = null;
	private static ItemStack rightStack = null;
	
	/**
	 * Tries to build a textured head, and falls back to a plain arrow if SkullCreator returns
	 * null. Either way it gets the localised "scroll left" name and model data 9503. The result is
	 * cached, and setModelData's return value replaces the cached stack.
	 */
	public static ItemStack getLeftScollingStack()
	{
		if (leftStack == null)
		{
			leftStack = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvY2RjOWU0ZGNmYTQyMjFhMWZhZGMxYjViMmIxMWQ4YmVlYjU3ODc5YWYxYzQyMzYyMTQyYmFlMWVkZDUifX19");
			
			if (leftStack == null)
			{
				leftStack = TUItems.createItem(Material.ARROW,MineItems.goldBold()+LocaleUtil.uiText("General_Scroll_Left"));
			}
			else
			{
				ItemMeta im = leftStack.getItemMeta();
				im.setDisplayName(MineItems.goldBold()+LocaleUtil.uiText("General_Scroll_Left"));
				leftStack.setItemMeta(im);
			}
			
			leftStack = TUItems.setModelData(leftStack, 9503);
		}
		return leftStack;
	}
	
	/**
	 * Mirror of the left scroll getter, using the "scroll right" text and model data 9504.
	 */
	public static ItemStack getRightScrollingStack()
	{
		if (rightStack == null)
		{
			rightStack = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvOTU2YTM2MTg0NTllNDNiMjg3YjIyYjdlMjM1ZWM2OTk1OTQ1NDZjNmZjZDZkYzg0YmZjYTRjZjMwYWI5MzExIn19fQ==");
			
			if (rightStack == null)
			{
				rightStack = TUItems.createItem(Material.ARROW,MineItems.goldBold()+LocaleUtil.uiText("General_Scroll_Right"));
			}
			else
			{
				ItemMeta im = rightStack.getItemMeta();
				im.setDisplayName(MineItems.goldBold()+LocaleUtil.uiText("General_Scroll_Right"));
				rightStack.setItemMeta(im);
			}
			
			rightStack = TUItems.setModelData(rightStack, 9504);
		}
		
		return rightStack;
	}
	
	/**
	 * Rewrites the localised display name on the shared cached stack every time it is called, then
	 * wraps that stack in a component whose left click only plays a button sound.
	 */
	public static TUIComponent createLeftScroll(int slot)
	{
		ItemStack itemStack = getLeftScollingStack();
		ItemMeta meta = itemStack.getItemMeta();
		meta.setDisplayName(MineItems.goldBold()+LocaleUtil.uiText("General_Scroll_Left"));
		itemStack.setItemMeta(meta);
		
		return new TUIComponent(slot,itemStack)
		{
			@Override
	        public void onLeftClick(Player player) 
			{
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1F, 1F);
			}
		};
	}
	
	/**
	 * Right-hand counterpart of createLeftScroll, with the same shared-stack name refresh and
	 * click sound.
	 */
	public static TUIComponent createRightScroll(int slot)
	{
		ItemStack itemStack = getRightScrollingStack();
		ItemMeta meta = itemStack.getItemMeta();
		meta.setDisplayName(MineItems.goldBold()+LocaleUtil.uiText("General_Scroll_Right"));
		itemStack.setItemMeta(meta);
		
		return new TUIComponent(slot,itemStack)
		{
			@Override
	        public void onLeftClick(Player player) 
			{
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1F, 1F);
			}
		};
	}
	
	/**
	 * The return button always sits in slot 49. A left click plays a sound and reopens the guide
	 * menu, passing null as the second argument.
	 */
	public static TUIComponent createReturnArrow()
	{
		ItemStack itemStack = MainMenu.createReturnArrow();
		return new TUIComponent(49,itemStack)
		{
			@Override
	        public void onLeftClick(Player player)
			{
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1F, 1F);
				MainMenu.openGuideMenu(player, null);
			}
		};
	}
	
	private static ItemStack checkMark = null;
	/**
	 * A relative path, so it resolves against the server's working directory.
	 */
	private static final String FILE_PATH = "plugins/Minetorio/SavedStacks.yml";
	
	/**
	 * Builds a cached check-mark head and falls back to green concrete if the head cannot be made.
	 * Either way it is tagged with model data 9558.
	 */
	public static ItemStack getCheckMarkStack()
	{
		if (checkMark==null)
		{
			checkMark = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZWUyOGJlYTlkMzkzNzNkMzZlZThmYTQwZWM4M2Y5YzNmY2RkOTMxNzUyMjc3NDNmOWRkMWY3ZTc4ODZiN2VlNSJ9fX0=");
			if (checkMark==null)
			{
				checkMark = TUItems.createItem(Material.GREEN_CONCRETE, MineItems.goldBold()+" "); 
			}
			checkMark = TUItems.setModelData(checkMark, 9558);
		}
		return checkMark;
	}
	
	/**
	 * Once a second (every 20 ticks), teleports the entity speed blocks straight toward the
	 * target. It stops when the entity is dead or invalid, or within one block of the target. With
	 * speed 0.5 and 10 blocks to go, it takes 19 steps.
	 */
	public static void movementTest(LivingEntity entity, Location targetLocation, double speed) 
	{
		new BukkitRunnable() 
		{
	        @Override
	        public void run() 
	        {
	            if (entity.isDead() || !entity.isValid()) 
	            {
	                cancel();
	                return;
	            }

	            Location currentLocation = entity.getLocation();
	            if (currentLocation.distance(targetLocation) < 1.0) 
	            {
	                cancel();
	                return;
	            }

	            Vector direction = targetLocation.toVector().subtract(currentLocation.toVector()).normalize();
	            Vector scaledDirection = direction.multiply(speed);

	            entity.teleport(currentLocation.add(scaledDirection));
	        }
	    }.runTaskTimer(MineMain.getPlugin(), 0L, 20L);
	}
	
    /**
     * Loads the whole file each call, so other keys already saved are kept. The stack's serialized
     * map is written under the key, replacing any earlier section of that name. A failed write is
     * only printed, and the caller is not told.
     */
    public static void saveItemStack(ItemStack item, String key) 
    {
        File file = new File(FILE_PATH);
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);

        // Serialize the ItemStack to a Map
        Map<String, Object> serializedItem = item.serialize();

        // Save the serialized item to the config
        config.createSection(key, serializedItem);

        try 
        {
            config.save(file); // Save the config to the file
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * The key must already exist in the file. Otherwise getConfigurationSection returns null and
     * the chained call throws. getValues(false) takes the section's top level only, matching what
     * saveItemStack wrote.
     */
    public static ItemStack loadItemStack(String key) 
    {
        File file = new File(FILE_PATH);
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);

        // Retrieve the serialized item from the config
        Map<String, Object> serializedItem = config.getConfigurationSection(key).getValues(false);

        // Deserialize the ItemStack from the Map
        return ItemStack.deserialize(serializedItem);
    }
    
    /**
     * Merges stacks only among the listed slots, and only forward: each slot pulls similar items
     * from slots later in the list until it is full. With 40, 30 and 10 of one item (max 64), slot
     * one takes 24 and reaches 64; slot two then takes the last 10, ending at 16; slot three is
     * emptied.
     */
    public static void mergeItemStacks(Inventory inventory, List<Integer> targetSlots) 
    {
        for (int i = 0; i < targetSlots.size(); i++) 
        {
            int slot = targetSlots.get(i);
            ItemStack currentItem = inventory.getItem(slot);

            // Empty slots have nothing to receive, and full slots have no room, so both are
            // skipped as receivers.
            if (currentItem == null || currentItem.getAmount() == currentItem.getMaxStackSize()) 
            {
                continue;
            }

            for (int j = i + 1; j < targetSlots.size(); j++) 
            {
                int otherSlot = targetSlots.get(j);
                ItemStack otherItem = inventory.getItem(otherSlot);

                if (otherItem == null || !currentItem.isSimilar(otherItem)) 
                {
                    continue;
                }

                // Moves as much as fits: either the room left in the receiver or everything in the
                // donor, whichever is smaller.
                int transferAmount = Math.min(currentItem.getMaxStackSize() - currentItem.getAmount(), otherItem.getAmount());
                currentItem.setAmount(currentItem.getAmount() + transferAmount);
                otherItem.setAmount(otherItem.getAmount() - transferAmount);

                // Both slots are written back explicitly, and an emptied donor is cleared to null
                // rather than left as a zero-amount stack.
                inventory.setItem(slot, currentItem);

                if (otherItem.getAmount() <= 0) 
                {
                    inventory.setItem(otherSlot, null);
                } 
                else 
                {
                    inventory.setItem(otherSlot, otherItem);
                }

                if (currentItem.getAmount() == currentItem.getMaxStackSize()) 
                {
                    break; // Move to next slot if max stack size is reached
                }
            }
        }
    }
    
    /**
     * Runs the same forward merge over every slot of the inventory in index order, so
     * lower-numbered slots fill first.
     */
    public static void mergeItemStacks(Inventory inventory) 
    {
    	List<Integer> targetSlots = new ArrayList<Integer>();
    	
    	for (int i = 0; i < inventory.getSize(); ++i )
    	{
    		targetSlots.add(i);
    	}
    	
        for (int i = 0; i < targetSlots.size(); i++) 
        {
            int slot = targetSlots.get(i);
            ItemStack currentItem = inventory.getItem(slot);

            if (currentItem == null || currentItem.getAmount() == currentItem.getMaxStackSize()) 
            {
                continue;
            }

            for (int j = i + 1; j < targetSlots.size(); j++) 
            {
                int otherSlot = targetSlots.get(j);
                ItemStack otherItem = inventory.getItem(otherSlot);

                if (otherItem == null || !currentItem.isSimilar(otherItem)) 
                {
                    continue;
                }

                int transferAmount = Math.min(currentItem.getMaxStackSize() - currentItem.getAmount(), otherItem.getAmount());
                currentItem.setAmount(currentItem.getAmount() + transferAmount);
                otherItem.setAmount(otherItem.getAmount() - transferAmount);

                inventory.setItem(slot, currentItem);

                if (otherItem.getAmount() <= 0) 
                {
                    inventory.setItem(otherSlot, null);
                } 
                else 
                {
                    inventory.setItem(otherSlot, otherItem);
                }

                if (currentItem.getAmount() == currentItem.getMaxStackSize()) 
                {
                    break; // Move to next slot if max stack size is reached
                }
            }
        }
    }
    
    /**
     * Materials with any durability, filled on the first isTool call.
     */
    private static HashSet<Material> toolMats = new HashSet<Material>();
    /**
     * Treats every material with a maximum durability above zero as a tool, which includes armour
     * and anything else that wears. The set is built from all materials on first use.
     */
    public static boolean isTool(Material material)
    {

    	if (toolMats.size()==0)
    	{
	    	for (Material mat : Material.values())
	    	{
	    		if (mat.getMaxDurability()>0)
	    		{
	    			toolMats.add(mat);
	    		}
	    	}
    	}
    	
    	return toolMats.contains(material);
    	
    }
    
    /**
     * Limits how many of an item a mover target holds. A rocket silo gets 100; containers keep the
     * material's normal stack size; train stations get four times that. Other devices get max/8 +
     * 1, rounded up to at least 3. For example, 64 gives 9 and 16 gives 3, and a single-stack item
     * would give 1 but is raised to 3, or 4 for potions. A lava bucket always gets 1.
     */
    public static int getMoverMaxStackSize(Material matType, MoverIOCenter.DeviceIOType type)
    {
    	int stackSize = matType.getMaxStackSize();
    	
    	if (type.equals(MoverIOCenter.DeviceIOType.ROCKET_SILO))
    	{
    		stackSize = 100;
    	}
    	else if (MoverIOCenter.isContainer(type) == false)
    	{
    		if (type.equals(MoverIOCenter.DeviceIOType.TRAIN_STATION))
    			stackSize = stackSize*4;
    		else
    		{
	    		// stackSize/8 is already integer division, so Math.floor does not change the
	    		// result.
	    		stackSize = (int) Math.floor(stackSize/8);
	    		stackSize = stackSize + 1;
    		}
    		
    		if (stackSize <= 3)
    		{
    			stackSize = 3;
    			
    			if (matType.toString().contains("POTION")) stackSize = 4;
    			if (matType.equals(Material.LAVA_BUCKET)) stackSize = 1;
    		}
    	}
    	
    	return stackSize;
    }
    
    /**
     * Turns an enum name into title case: OAK_LOG becomes "Oak Log". Empty pieces from doubled
     * underscores are skipped.
     */
    public static String formatMaterialName(Material material) 
    {
        String[] words = material.toString().toLowerCase().split("_");
        StringBuilder formattedName = new StringBuilder();
        for (String word : words) 
        {
            if (!word.isEmpty()) 
            {
                formattedName.append(Character.toUpperCase(word.charAt(0)))
                             .append(word.substring(1))
                             .append(" ");
            }
        }
        return formattedName.toString().trim();
    }
    
    /**
     * True for items that are either of the two pylon device stacks, matched by name.
     */
    public static boolean isPylonDevice (ItemStack stack)
    {
    	if (Device.isDeviceStack(stack, "Power Pylon")) return true;
    	if (Device.isDeviceStack(stack, "Power Pylon Mk2")) return true;
    	
    	return false;
    }
    
    /**
     * A device counts as a pylon if it is a PowerPylon or has the builtInPylon flag set.
     */
    public static boolean isPylonDevice (Device device)
    {
    	if (device instanceof PowerPylon || device.builtInPylon)
    		return true;
    	return false;
    }
    
    /**
     * Returns the mapped permission text when one exists, and otherwise the input unchanged.
     */
    public static String getPermissionMask(String string)
    {
    	return MineMain.builtPermissionMask.getOrDefault(string, string);
    }
    
    public static FixedMetadataValue fixed = new FixedMetadataValue(MineMain.getPlugin(), "MT-DISPOSE");
    /**
     * Non-persistent entities are not saved with their chunk, so this entity disappears when the
     * chunk unloads or the server stops.
     */
    public static void setDisposableEntity(Entity entity)
    {
    	entity.setPersistent(false);
    }
    
	/**
	 * Raises both ends by one block and samples points+1 positions at t = i/points, lifted by
	 * sin(πt)·arcHeight. With 10 points and an arc height of 2, the midpoint at t = 0.5 sits 2
	 * blocks above the straight line, and both ends sit on it. The final true is the force flag,
	 * which asks clients to show the particles from farther away than usual.
	 */
	public static void spawnArcedParticleLine(World world, Location start, Location end, Particle particle, int points, double arcHeight, Player player) 
	{
	    start = start.clone().add(0,1,0);
	    end = end.clone().add(0,1,0);
	    Vector diff = end.clone().subtract(start).toVector();
	    for (int i = 0; i <= points; i++) 
	    {
	        double t = (double) i / (double) points;
	        double x = start.getX() + t * diff.getX();
	        double y = start.getY() + t * diff.getY();
	        double z = start.getZ() + t * diff.getZ();
	        double arc = Math.sin(Math.PI * t) * arcHeight;
	        y += arc;
	        if(player == null)
	        {
	        	world.spawnParticle(particle, new Location(world, x, y, z), 1, 0, 0, 0, 0, null, true);
	        	
	        }
	        else
	        {
	        	player.spawnParticle(particle, new Location(world, x, y, z), 1, 0, 0, 0, 0, null, true);
	        }
	    }
	}
	
		/**
		 * Same arc as the overload above, drawn in coloured dust. A new DustOptions is built for
		 * each point, with the given colour and size.
		 */
		public static void spawnArcedParticleLine(World world, Location start, Location end, org.bukkit.Color color, int points, double arcHeight, float dustSize, Player player) 
		{
		    start = start.clone().add(0,1,0);
		    end = end.clone().add(0,1,0);
		    Vector diff = end.clone().subtract(start).toVector();
		    for (int i = 0; i <= points; i++) 
		    {
		        double t = (double) i / (double) points;
		        double x = start.getX() + t * diff.getX();
		        double y = start.getY() + t * diff.getY();
		        double z = start.getZ() + t * diff.getZ();
		        double arc = Math.sin(Math.PI * t) * arcHeight;
		        y += arc;
		        Particle.DustOptions dust = new Particle.DustOptions(color,dustSize);
		        if(player == null)
		        {
		        	world.spawnParticle(Particle.DUST, new Location(world, x, y, z), 1, 0, 0, 0, 0, dust, true);
		        	
		        }
		        else
		        {
		        	player.spawnParticle(Particle.DUST, new Location(world, x, y, z), 1, 0, 0, 0, 0, dust, true);
		        }
		    }
		}
		
	
	/**
	 * Axis-aligned cube test: every axis must differ by at most range, and both locations must
	 * share a world.
	 */
	public static boolean isWithinCubeRangeOLD(Location a, Location b, double range)
	{
    	double dx = Math.abs( a.getX() - b.getX() );
        double dy = Math.abs( a.getY() - b.getY() );
        double dz = Math.abs( a.getZ() - b.getZ() );
        
        return ( dx <= range && dy <= range && dz <= range && a.getWorld().equals(b.getWorld()) );
	}
	
	/**
	 * Same cube test with early exits. It returns false on the first axis out of range and
	 * compares worlds last. For example, (0,0,0) against (3,0,-3) with range 3 is inside.
	 */
	public static boolean isWithinCubeRange(Location a, Location b, double range)
	{
	    double ax = a.getX(); double bx = b.getX();
	    if(Math.abs(ax-bx) > range) return false;
	    double ay = a.getY(); double by = b.getY();
	    if(Math.abs(ay-by) > range) return false;
	    double az = a.getZ(); double bz = b.getZ();
	    if(Math.abs(az-bz) > range) return false;
	   
	    return a.getWorld().equals(b.getWorld());
	}
	
	/**
	 * Centres a box of side 2×range on the source block's centre and returns whatever entities the
	 * world reports inside it.
	 */
	public static Collection<Entity> getEntitiesInCubeRange(Location source, double range)
	{
		double x = source.getBlockX()+.5;
		double y = source.getBlockY()+.5;
		double z = source.getBlockZ()+.5;
		
		BoundingBox box = new BoundingBox(x-range, y-range, z-range, x+range, y+range, z+range);		
		return source.getWorld().getNearbyEntities(box);
	}
	
	
	/**
	 * Returns a sorted copy, nearest first; the input list is left as it was. Squared distance
	 * gives the same order without a square root. All devices must share the target's world,
	 * because Bukkit's distanceSquared throws otherwise.
	 */
	public static List<Device> sortDevicesByDistance(Location target, List<Device> devices) 
	{
	    List<Device> sorted = new ArrayList<>(devices);
	    sorted.sort(Comparator.comparingDouble(d -> d.getLocation().distanceSquared(target)));
	    return sorted;
	}
    
    /*
     * Returns true if the checkType (WALL,FENCE) is in the inventory
     */
    public static boolean hasInventoryTaggedItem(Inventory inv, String checkType)
    {
		// Only "WALL" and "FENCE" are recognised, and any other checkType returns false. Empty
		// slots come through as null and are skipped.
		for (ItemStack stack : inv)
		{
			if (stack==null) continue;
			
			if (checkType.equals("WALL"))
			{
				if (stack.getAmount()>0 && Tag.WALLS.isTagged(stack.getType()))
				{
					return true;
				}
			}
			else if (checkType.equals("FENCE"))
			{
				if (stack.getAmount()>0 && Tag.FENCES.isTagged(stack.getType()))
				{
					return true;
				}
			}
		}
		
		return false;
    }
    
    /*
     * Returns the material to place.
     */
    public static Material removeInventoryTaggedItem(Inventory inv, String checkType)
    {
		// Takes one item from the first stack carrying the requested tag and returns its material.
		// The result is null when nothing matches or the checkType is not recognised.
		for (ItemStack stack : inv)
		{
			if (stack==null) continue;
			
			if (checkType.equals("WALL"))
			{
				if (Tag.WALLS.isTagged(stack.getType()))
				{
					Material type = stack.getType();
					stack.setAmount(stack.getAmount()-1);
					return type;
				}
			}
			else if (checkType.equals("FENCE"))
			{
				if (Tag.FENCES.isTagged(stack.getType()))
				{
					Material type = stack.getType();
					stack.setAmount(stack.getAmount()-1);
					return type;
				}
			}
		}
		
		return null;
    }
    
    /**
     * Detects Paper by probing for one of its classes; a missing class means another server type.
     */
    public static boolean isPaperServer()
    {
        try
        {
            Class.forName("com.destroystokyo.paper.PaperConfig");

            return true;
        }
        catch (ClassNotFoundException exc)
        {
            return false;
        }
    }
    
    /**
     * Any server not detected as Paper counts as Spigot here.
     */
    public static boolean isSpigotServer()
    {
    	return !isPaperServer();
    }
    
    /**
     * True when the location is claimed by any one of the device, mover, belt or lift registries,
     * checked in that order.
     */
    public static boolean isMinetorioLocation(Location loc)
    {
    	if (Device.isDevice(loc)) return true;
    	if (Mover.isMover(loc)) return true;
    	if (BeltManager.getBelt(loc) != null) return true;
    	if (LiftManager.getLift(loc) != null) return true;
    	return false;
    }
	
	/**
	 * Prefixes the plugin banner and white text, then passes the message to TUMaths.dm.
	 */
	public static void sendBannerMessage(String message)
	{
		TUMaths.dm(MineMain.getBanner()+ChatColor.WHITE+message);
	}
	/**
	 * Pulls a namespaced key out of a biome's string form. It cuts from "generator:" up to the
	 * nearest '=', ']' or space, keeps only the text after the last '/', drops the prefix and
	 * upper-cases the result. "x=minecraft:dark_forest]" gives "DARK_FOREST", and
	 * "minecraft:worldgen/biome/plains" gives "PLAINS". A null input, or one without the prefix,
	 * gives null.
	 */
	public static String extractBiomeName(String biomeString, String generator)
	{
		if (biomeString!=null)
		{
			if (biomeString==null || biomeString.contains(generator))
			{
				int start = biomeString.indexOf(generator+":");
				if (start==-1) return null;
				int end = biomeString.indexOf("=", start);
		        int closeBracket = biomeString.indexOf("]", start);
		        int space = biomeString.indexOf(" ", start);
		        
		        int endIndex = biomeString.length();
		        // Keeps the smallest delimiter index that was found; if none was found, the key
		        // runs to the end of the string.
		        for (int index : new int[]{end, closeBracket, space}) 
		        {
		            if (index != -1 && index < endIndex) 
		            {
		                endIndex = index;
		            }
		        }
		        
		        String rawKey = biomeString.substring(start, endIndex).trim();
		        if (rawKey.contains("/"))
		        {
		        	rawKey = rawKey.substring(rawKey.lastIndexOf("/")+1).trim();
		        }
		        return rawKey.replace(generator+":", "").toUpperCase();
			}
		}		
		return null;
	}
	
	/**
	 * Uses the "minecraft" namespace by default.
	 */
	public static String extractBiomeName(String input)
	{
		return extractBiomeName(input,"minecraft");
	}
	
    /**
     * Returns the parsed name from the "minecraft" namespace when it resolves, and otherwise
     * "Unresolved: " followed by the biome's raw string.
     */
    public static String extractBiomeName(Block block) 
    {
    	String biomeString = block.getBiome().toString();
    	
        String mcName = extractBiomeName(biomeString,"minecraft");
        
        if (mcName != null) return mcName;
        
        extractBiomeName(biomeString,"terraformgenerator");
        
        return "Unresolved: "+biomeString;
    }
    
    /**
     * Does nothing when occlusion is switched off. Beyond the given Manhattan distance, line of
     * sight decides: a visible entity is shown and a blocked one hidden, and show or hide is
     * called only when the state would change. Within the distance the entity is always shown.
     * With a distance of 16, a player 10 blocks away always sees it.
     */
    public static void displayOccluding(Player player, Location fromLocation, Entity linkedEntity, int distance)
    {
		if (MineMain.useOcclusion == false) return;
    	if (MinetorioListener.getManhattanDistance(player.getLocation(), fromLocation) > distance)
		{
			if (player.hasLineOfSight(linkedEntity))
			{
				boolean canSee = player.canSee(linkedEntity);
				
				if (canSee == false)
				{
					player.showEntity(MineMain.getPlugin(), linkedEntity);
				}
			}
			else
			{
				boolean canSee = player.canSee(linkedEntity);
				
				if (canSee == true)
				{
					player.hideEntity(MineMain.getPlugin(), linkedEntity);
				}
			}
		}
		else
		{
			player.showEntity(MineMain.getPlugin(), linkedEntity);
		}
    }
    
    /**
     * Calls hideEntity only when the player can currently see the entity.
     */
    public static void hideDisplay(Player player, Entity linkedEntity)
    {
    	if (player.canSee(linkedEntity) == true)
    	{
    		player.hideEntity(MineMain.getPlugin(), linkedEntity);
    	}
    }
    /**
     * Per-player set of entities, keyed by the Player object. clearPlayer drops one player's entry
     * and clearAll empties the whole map.
     */
    private static final Map<Player, Set<Entity>> hiddenEntities = new HashMap<>();

    public static void clearPlayer(Player player) 
    {
    	hiddenEntities.remove(player);
    }
    
    public static void clearAll()
    {
    	hiddenEntities.clear();
    }
}

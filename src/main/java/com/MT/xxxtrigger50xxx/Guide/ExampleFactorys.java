package com.MT.xxxtrigger50xxx.Guide;

import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Arrow heads that show a flow direction in menus.
 */
public class ExampleFactorys 
{
	private static HashMap<String, ItemStack> directionHeads = new HashMap<>();
	
	/**
	 * The arrow head for a direction: UP, DOWN, LEFT, RIGHT or a compass direction (NORTH, EAST,
	 * SOUTH, WEST). In a chest menu north is up, so UP is the north arrow and DOWN the south one.
	 * Each head is built once and then shared by all callers, so callers clone it before changing
	 * it. An unknown direction gives a plain head.
	 */
	public static ItemStack directionHead(String direction)
	{
		// Compass names pass through unchanged, and any other string goes to getCardinalHead as it
		// is.
		String cardinal = direction;
		
		if(direction.equals("UP"))
		{
			cardinal = "NORTH";
		}
		else if(direction.equals("DOWN"))
		{
			cardinal = "SOUTH";
		}
		else if(direction.equals("LEFT"))
		{
			cardinal = "WEST";
		}
		else if(direction.equals("RIGHT"))
		{
			cardinal = "EAST";
		}
		
		// The cache is keyed by compass name, so UP and NORTH share one stack.
		ItemStack head = directionHeads.get(cardinal);
		
		if(head == null)
		{
			head = MineUtil.getCardinalHead(cardinal);
			
			// The textured head may be missing, and a plain head is used in its place.
			if(head == null)
			{
				head = new ItemStack(Material.PLAYER_HEAD);
			}
			
			// The plain fallback head is cached too, so a missing texture is not looked up again.
			directionHeads.put(cardinal, head);
		}
		
		return head;
	}
}

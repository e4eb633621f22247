/*
 * Describes named nebula fields, each added to a static list when constructed, with a distance
 * band, density, color and an item composition. Composition strings are parsed into a map from
 * item stack to integer chance, and rollComposition picks at most one item from it per call.
 */
package com.MT.xxxtrigger50xxx.Planets;

import com.MT.triggersUtility.TUMaths;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class NebulaField 
{
	/**
	 * Every constructed field is appended and never removed; getFields returns this live list.
	 */
	private static ArrayList<NebulaField> fields = new ArrayList<>();
	
	private String fieldName;
	
	private double startDistance;
	private double stopDistance;
	
	private double density;
	private Color color;
	
	private HashMap<ItemStack, Integer> composition = new HashMap<>();
	
	public NebulaField(String name)
	{
		setFieldName(name);
		fields.add(this);
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public double getStartDistance() {
		return startDistance;
	}

	public void setStartDistance(double startDistance) {
		this.startDistance = startDistance;
	}

	public double getStopDistance() {
		return stopDistance;
	}

	public void setStopDistance(double stopDistance) {
		this.stopDistance = stopDistance;
	}

	public static ArrayList<NebulaField> getFields() {
		return fields;
	}

	public double getDensity() {
		return density;
	}

	public void setDensity(double density) {
		this.density = density;
	}

	/**
	 * Expects R/G/B, e.g. 255/128/0; a missing part or a non-number throws, and Color.fromRGB
	 * rejects components outside 0 to 255.
	 */
	public void setColor(String RGBString) 
	{
		String[] parts = RGBString.split("/");
		this.color = Color.fromRGB(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]), Integer.valueOf(parts[2]));
	}
	
	public Color getColor() {
		return color;
	}
	
	/**
	 * Each entry is MATERIAL:chance, e.g. IRON_ORE:12.7 stores 12 after truncation; entries are
	 * added to the existing map rather than replacing it.
	 */
	public void setComposition(List<String> compStrings)
	{
		for(String string : compStrings)
		{
			String[] parts = string.split(":");
			double chance = Double.valueOf(parts[1]);
			ItemStack stack = new ItemStack(Material.valueOf(parts[0]));
			
			composition.put(stack, (int) chance);
		}
		
	}
	
	/**
	 * Rolls each entry on its own and, of those that pass, returns the one with the smallest
	 * chance: with A at 50 and B at 10 both passing, B wins. Ties keep the first seen, and null
	 * means none passed.
	 */
	public ItemStack rollComposition()
	{
		ItemStack lowest = null;
		int lowestChance = 0;
		
		for(ItemStack stack : new ArrayList<ItemStack>(composition.keySet()))
		{
			int chance = composition.get(stack);
			if(TUMaths.rollRange(0, 99) <= chance)
			{
				if(lowest == null)
				{
					lowest = stack;
					lowestChance = chance;
				}
				else
				{
					if(chance < lowestChance)
					{
						lowest = stack;
						lowestChance = chance;
					}
				}
			}
		}
		
		return lowest;
	}
	
	public HashMap<ItemStack, Integer> getCompositionChances()
	{
		return this.composition;
	}
	
	
}

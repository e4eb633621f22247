package com.MT.xxxtrigger50xxx.Planets;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Planets.SpaceObjects.ResourceAsteroid;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.bukkit.Material;

/**
 * A named field holding three chance tables for asteroid ores, sizes and main materials. Each
 * table is rolled on its own.
 */
public class AsteroidField 
{
	/**
	 * Every constructed field registers itself here, and getAsteroidFields hands out this live list
	 * rather than a copy.
	 */
	private static ArrayList<AsteroidField> fields = new ArrayList<>();
	
	private String fieldName;
	
	private double startDistance;
	private double stopDistance;
	
	private double density;
	private double scaler;
	
	/**
	 * Insertion order matters: on equal chances, both roll and mostLikely keep the entry added
	 * first.
	 */
	private LinkedHashMap<Material, Double> oreTypes = new LinkedHashMap<>();
	private LinkedHashMap<ResourceAsteroid.Size, Double> sizeTypes = new LinkedHashMap<>();
	private LinkedHashMap<Material, Double> mainTypes = new LinkedHashMap<>();
	
	public AsteroidField(String name)
	{
		setFieldName(name);
		// Names are not checked, so two fields built with the same name are both listed.
		fields.add(this);
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public static ArrayList<AsteroidField> getAsteroidFields() {
		return fields;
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

	public double getDensity() {
		return density;
	}

	public void setDensity(double density) {
		this.density = density;
	}

	public double getScaler() {
		return scaler;
	}

	public void setScaler(double scaler) {
		this.scaler = scaler;
	}
	
	/**
	 * A null material (a name matchMaterial did not recognise) is skipped. A repeated material
	 * overwrites the earlier chance.
	 */
	public void addOreType(Material mat, double chance)
	{
		if (mat == null) return;
		oreTypes.put(mat, chance);
	}
	
	public void addSizeType(ResourceAsteroid.Size size, double chance)
	{
		if (size == null) return;
		sizeTypes.put(size, chance);
	}
	
	public void addMainType(Material mat, double chance)
	{
		if (mat == null) return;
		mainTypes.put(mat, chance);
	}
	
	/**
	 * Minable asteroids (decorative false) always get an ore, because their stored resource is made
	 * from it: when no entry hits, the most likely ore is taken, and STONE when the field lists
	 * none. Decorative asteroids may come out without ore pieces (null).
	 */
	public Material rollOreType(boolean decorative)
	{
		Material rolled = roll(oreTypes);
		if (rolled == null && !decorative)
		{
			rolled = mostLikely(oreTypes);
			if (rolled == null)
			{
				rolled = Material.STONE;
			}
		}
		return rolled;
	}
	
	/**
	 * Never null: falls back to the most likely size, and SMALL when the field lists none.
	 */
	public ResourceAsteroid.Size rollSize()
	{
		ResourceAsteroid.Size rolled = roll(sizeTypes);
		if (rolled == null)
		{
			rolled = mostLikely(sizeTypes);
		}
		if (rolled == null)
		{
			rolled = ResourceAsteroid.Size.SMALL;
		}
		return rolled;
	}
	
	/**
	 * Never null: falls back to the most likely material, and STONE when the field lists none.
	 */
	public Material rollMainType()
	{
		Material rolled = roll(mainTypes);
		if (rolled == null)
		{
			rolled = mostLikely(mainTypes);
		}
		if (rolled == null)
		{
			rolled = Material.STONE;
		}
		return rolled;
	}
	
	/**
	 * Chances are percentages, as in NebulaField, e.g. 12.5 for 12.5%. Every entry is rolled on its
	 * own, and a roll below its chance counts as a hit, so 100 always hits. Of the hits, the one with the smallest chance wins, so the rarer
	 * entry takes priority, as in NebulaField. On a tie the first listed wins. Returns null when
	 * nothing hits.
	 */
	private static <K> K roll(LinkedHashMap<K, Double> table)
	{
		// With ores {IRON 40, DIAMOND 5}, DIAMOND comes out 5% of the time and IRON 0.40 × 0.95 =
		// 38%. The remaining 57% is null.
		K lowest = null;
		double lowestChance = 0;
		
		for (K key : table.keySet())
		{
			double chance = table.get(key);
			if (TUMaths.rollRange(0.0, 100.0) < chance)
			{
				if (lowest == null || chance < lowestChance)
				{
					lowest = key;
					lowestChance = chance;
				}
			}
		}
		
		return lowest;
	}
	
	/**
	 * Returns the entry with the highest chance, the first listed on a tie, or null for an empty
	 * table.
	 */
	private static <K> K mostLikely(LinkedHashMap<K, Double> table)
	{
		K highest = null;
		double highestChance = 0;
		
		for (K key : table.keySet())
		{
			double chance = table.get(key);
			// The null test lets the first entry win even when every chance is 0 or below.
			if (highest == null || chance > highestChance)
			{
				highest = key;
				highestChance = chance;
			}
		}
		
		return highest;
	}
	
}

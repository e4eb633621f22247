/*
 * Models a planet bound to a world by name, holding values for time, gravity, weather, solar
 * placement and atmosphere, and adding itself to a static list when constructed. Setting the storm
 * level is the one setter with a side effect: it creates or updates a WeatherController for the
 * bound world. The resource zone methods resolve an item to a lowercase name and match it against
 * name:value modifier strings, and getWorld caches the Bukkit world once it is found.
 */
package com.MT.xxxtrigger50xxx.Planets;

import com.MT.triggersUtility.SkullCreator;
import com.MT.xxxtrigger50xxx.MineItems;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class Planet 
{
	public static enum Gas
	{
		OXYGEN, HYDROGEN
	}
	
	private String planetName;
	private String boundWorld;
	
	private double dayTimeSpeed = 1, gravityLevel = 1, tempature = 1, 
			cropGrowth = 1, stormLevel = 1, tidalLevels = 1, windLevels = 1,
			moonBonus = 1, sunBonus = 1, meteorIntensity = 0, lightningIntensity = 0;
	
	public WeatherController weatherController;
	
	private double startPlanetDistance = 0, solarAngle = 0, solarHeight = 0, 
			solarRotation = 0, solarScale = 1;
	
	
	/**
	 * Entries are name:value strings read by resourceZoneChanceMod; the name all sets the fallback
	 * value.
	 */
	private ArrayList<String> resourceZoneChanceMods = new ArrayList<>();
	public void setResourceZoneChanceMods(ArrayList<String> resourceZoneChanceMods) {
		this.resourceZoneChanceMods = resourceZoneChanceMods;
	}

	public void setResourceZoneRichnessMods(ArrayList<String> resourceZoneRichnessMods) {
		this.resourceZoneRichnessMods = resourceZoneRichnessMods;
	}

	private ArrayList<String> resourceZoneRichnessMods = new ArrayList<>();
	
	
	private int rotationSpeed = 10, rotation = 0;
	
	private String atlasMaterial, atlastHeadCode;
	
	/**
	 * The atmosphere map is declared further down, but field initializers run before this body, so
	 * it already exists here; each planet starts with oxygen 0.25 and hydrogen 0.1.
	 */
	public Planet(String name, String world)
	{
		this.planetName = name;
		this.boundWorld = world;
		this.atmosphereComposition.put(Gas.OXYGEN, 0.25);
		this.atmosphereComposition.put(Gas.HYDROGEN, 0.1);
		allPlanets.add(this);
	}
	
	public String getPlanetName()
	{
		return this.planetName;
	}
	
	/**
	 * The compound assignment truncates solarRotation into the int field, and one wrap is applied
	 * past 360: 355 plus 10 gives 5, while exactly 360 is kept.
	 */
	public void rotate()
	{
		rotation += getSolarRotation();
		if(rotation > 360)
		{
			rotation -= 360;
		}
	}
	
	private HashMap<Gas, Double> atmosphereComposition = new HashMap<>();
	
	public void setGasLevel(Gas gas, double level)
	{
		this.atmosphereComposition.put(gas, level);
	}
	
	public double getGasLevel(Gas gas)
	{
		return this.atmosphereComposition.getOrDefault(gas, 0D);
	}
	
	
	public double getStormLevel() {
		return stormLevel;
	}

	/**
	 * The controller is created on the first call with the world name set at that moment; later
	 * calls only pass the new level on.
	 */
	public void setStormLevel(double stormLevel) {
		this.stormLevel = stormLevel;
		
		if(weatherController == null)
		{
			weatherController = new WeatherController(this.getBoundWorld(), stormLevel);
		}
		else
		{
			weatherController.changeStormLevel(stormLevel);
		}
	}

	public double getGravityLevel() {
		return gravityLevel;
	}

	public void setGravityLevel(double gravityLevel) {
		this.gravityLevel = gravityLevel;
	}

	public double getTidalLevels() {
		return tidalLevels;
	}

	public void setTidalLevels(double tidalLevels) {
		this.tidalLevels = tidalLevels;
	}

	public double getWindLevels() {
		return windLevels;
	}

	public void setWindLevels(double windLevels) {
		this.windLevels = windLevels;
	}

	public double getMoonBonus() {
		return moonBonus;
	}

	public void setMoonBonus(double moonBonus) {
		this.moonBonus = moonBonus;
	}

	public double getSunBonus() {
		return sunBonus;
	}

	public void setSunBonus(double sunBonus) {
		this.sunBonus = sunBonus;
	}

	public double getMeteorIntensity() {
		return meteorIntensity;
	}

	public void setMeteorIntensity(double meteorIntensity) {
		this.meteorIntensity = meteorIntensity;
	}

	public double getCropGrowth() {
		return cropGrowth;
	}

	public void setCropGrowth(double cropGrowth) {
		this.cropGrowth = cropGrowth;
	}

	public double getTempature() {
		return tempature;
	}

	public void setTempature(double tempature) {
		this.tempature = tempature;
	}

	public String getBoundWorld() {
		return boundWorld;
	}

	public void setBoundWorld(String boundWorld) {
		this.boundWorld = boundWorld;
	}

	public double getDayTimeSpeed() {
		return dayTimeSpeed;
	}

	public void setDayTimeSpeed(double dayLightHours) 
	{
		this.dayTimeSpeed = dayLightHours;
	}

	public double getLightningIntensity() {
		return lightningIntensity;
	}

	public void setLightningIntensity(double lightningIntensity) {
		this.lightningIntensity = lightningIntensity;
	}
	
	public String getAtlasMaterial() {
		return atlasMaterial;
	}

	public void setAtlasMaterial(String atlasMaterial) {
		this.atlasMaterial = atlasMaterial;
	}
	
	public String getAtlastHeadCode() {
		return atlastHeadCode;
	}

	public void setAtlastHeadCode(String atlastHeadCode) {
		this.atlastHeadCode = atlastHeadCode;
	}
	
	/**
	 * Filled by the constructor; getPlanets hands out a copy, so adding or removing entries in it
	 * leaves this list unchanged.
	 */
	private static ArrayList<Planet> allPlanets = new ArrayList<>();

	public static ArrayList<Planet> getPlanets() 
	{
		return new ArrayList<>(allPlanets);
	}
	
	/**
	 * Exact, case-sensitive match; the first match wins and null means no planet has that name.
	 */
	public static Planet getByPlanetName(String name)
	{
		for(Planet planet : allPlanets)
			if(planet.getPlanetName().equals(name))
				return planet;
		
		return null;
	}

	public double getStartPlanetDistance() {
		return startPlanetDistance;
	}

	public void setStartPlanetDistance(double startPlanetDistance) {
		this.startPlanetDistance = startPlanetDistance;
	}

	public double getSolarAngle() {
		return solarAngle;
	}

	public void setSolarAngle(double solarAngle) {
		this.solarAngle = solarAngle;
	}
	
	/**
	 * A head code of NONE falls back to a plain item from atlasMaterial, which must be a valid
	 * Material name or valueOf throws; the head code must be non-null because equals is called on
	 * it.
	 */
	public ItemStack getPlanetStack()
	{
		if(getAtlastHeadCode().equals("NONE"))
		{
			return new ItemStack(Material.valueOf(atlasMaterial));
		}
		else
		{
			return SkullCreator.getHead(getAtlastHeadCode());
		}
	}

	public int getRotationSpeed() {
		return rotationSpeed;
	}

	public void setRotationSpeed(int rotationSpeed) {
		this.rotationSpeed = rotationSpeed;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public double getSolarHeight() {
		return solarHeight;
	}

	public void setSolarHeight(double solarHeight) {
		this.solarHeight = solarHeight;
	}

	public double getSolarRotation() {
		return solarRotation;
	}

	public void setSolarRotation(double solarRotation) {
		this.solarRotation = solarRotation;
	}

	public double getSolarScale() {
		return solarScale;
	}

	public void setSolarScale(double solarScale) {
		this.solarScale = solarScale;
	}
	
	/**
	 * Returns 1 when no modifiers exist. Otherwise the name comes from the stripped display name,
	 * then the item name, then the formatted material name, and is lowercased. An exact name entry
	 * returns at once; else the last all entry applies, else 1. With all:2 and iron ore:5, an item
	 * named Iron Ore gives 5 and any other item gives 2.
	 */
	public double resourceZoneChanceMod(ItemStack zoneResource)
	{
		if(resourceZoneChanceMods.size() == 0)
		{
			return 1;
		}
		else
		{
			String name = ChatColor.stripColor(zoneResource.getItemMeta().getDisplayName());
			if(name.length() == 0)
				name = MineItems.formatMaterialName(zoneResource.getItemMeta().getItemName());
			
			
			if(name.length() == 0)
				name = MineItems.formatMaterialName(zoneResource.getType().toString());
			
			name = name.toLowerCase();
			
			double allValue = 1;
			if(name.length() != 0)
			{
				for(String mod : resourceZoneChanceMods)
				{
					String[] parts = mod.split(":");
					if(parts[0].toLowerCase().equals(name))
					{
						// Values are parsed as whole numbers, so a value such as 1.5 throws
						// instead of being read.
						return Integer.valueOf(parts[1]);
					}
					else if(parts[0].toLowerCase().equals("all"))
					{
						allValue = Integer.valueOf(parts[1]);
					}
				}
				
				return allValue;
			}
			else
				return allValue;
		}
	}
	
	/**
	 * Same lookup and fallback order as resourceZoneChanceMod, applied to the richness modifier
	 * list.
	 */
	public double resourceZoneRichnessMod(ItemStack zoneResource)
	{
		if(resourceZoneRichnessMods.size() == 0)
		{
			return 1;
		}
		else
		{
			String name = ChatColor.stripColor(zoneResource.getItemMeta().getDisplayName());
			if(name.length() == 0)
				name = MineItems.formatMaterialName(zoneResource.getItemMeta().getItemName());
			
			if(name.length() == 0)
				name = MineItems.formatMaterialName(zoneResource.getType().toString());
			
			name = name.toLowerCase();
			double allValue = 1;
			
			if(name.length() != 0)
			{
				for(String mod : resourceZoneRichnessMods)
				{
					String[] parts = mod.split(":");
					if(parts[0].toLowerCase().equals(name))
					{
						return Integer.valueOf(parts[1]);
					}
					else if(parts[0].toLowerCase().equals("all"))
					{
						allValue = Integer.valueOf(parts[1]);
					}
				}
				
				return allValue;
			}
			else
				return allValue;
		}
	}

	/**
	 * Transient, so it is skipped by serialization; a null from Bukkit.getWorld is not cached, so
	 * an unloaded world is looked up again on the next call.
	 */
	private transient World world;
	public World getWorld()
	{
		if(world != null)
			return world;
		
		return (world = Bukkit.getWorld(getBoundWorld()));
	}
}

/*
 * Keeps the recipe tables for the sifter, the crusher and resource zones (deep drill) as
 * per-category lists of encoded item stacks, and turns them into lookup maps that the sifting,
 * crushing and zone-generation methods read. Each row carries its parameters as lore lines ("Min:
 * 1", "Material: SAND", "General Biome: CAVE/10"). updateChoices parses those lines into the
 * static maps. The static table instance and TablesMenu.tables share one map after saving or
 * loading. Defaults must be populated before saving, and saving must happen before loading, for
 * the maps to be rebuilt from the current rows.
 */
package com.MT.xxxtrigger50xxx.Guide;

import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.TablesMenu.Category;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.Planets.Planet;
import com.MT.xxxtrigger50xxx.Planets.PlanetHandler;
import com.MT.xxxtrigger50xxx.ResourceZone;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MinetorioTables extends Saveable
{

	private static final long serialVersionUID = 5147661155101000654L;
	
	/**
	 * Single shared instance. onCreate only assigns it when it is still null, so the first
	 * instance wins. populateDefaults and updateChoices dereference it, so it must be set before
	 * either runs.
	 */
	public static MinetorioTables table;
	
	/**
	 * Category to encoded stack strings. After saveTables or loadTables this is the same map
	 * object as TablesMenu.tables, so edits through either are seen by both.
	 */
	public HashMap<Category,ArrayList<String>> tables = new HashMap<Category,ArrayList<String>>();
	
	public MinetorioTables()
	{
		super("Table Data","MinetorioTables");
	}
	
	@Override
	public void onCreate(boolean isFirstTime) 
	{
		if(table == null)
		{
			table = this;
		}
		
		// Runs 20 server ticks later. The order matters: defaults are added to TablesMenu.tables,
		// saveTables adopts that map and saves it, and loadTables rebuilds the lookup maps from
		// it. populateDefaults calls get(cat).add, so TablesMenu.tables must already hold a list
		// for SIFTER, CRUSHER and RESOURCE_ZONE by then.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable()
		{
			public void run()
			{
				populateDefaults();
				
				saveTables();
				loadTables();
			}
		},20);
	}
	
	public void saveTables()
	{
		tables = TablesMenu.tables;
		save();
	}
	
	public void loadTables()
	{
		// Missing categories get empty lists so that later get(cat) calls never return null. Only
		// three categories are parsed into lookup maps; any others are stored but not parsed here.
		TablesMenu.tables = tables;
		
		for(Category cat : Category.values())
		{
			if(!TablesMenu.tables.containsKey(cat))
			{
				TablesMenu.tables.put(cat, new ArrayList<String>());
			}
		}
		
		updateChoices(Category.SIFTER);
		updateChoices(Category.CRUSHER);
		updateChoices(Category.RESOURCE_ZONE);
	}
	
	/**
	 * Keys of defaults that were already added once. A default whose key is here is not added
	 * again, even if its row was later removed from the table. Sifter keys are prefixed with the
	 * category; crusher keys are the bare stack string. Deep-drill defaults do not use this list.
	 */
	public ArrayList<String> alreadyPopulated = new ArrayList<String>();
	
	public static void populateDefaults()
	{
		if(table.alreadyPopulated == null)
		{
			table.alreadyPopulated = new ArrayList<String>();
		}
		
		// Arguments after the stack are chance, min, max, the default flag, and one or two input
		// materials. For example, iron nuggets come from sand or red sand with a chance of 15 and
		// 2 to 4 per result.
		populateDefaultRecipe(Category.SIFTER, new ItemStack(Material.SAND), 25, 1, 1, false, Material.SAND, Material.RED_SAND);
		populateDefaultRecipe(Category.SIFTER, new ItemStack(Material.FLINT), 25, 1, 1, true, Material.SAND, Material.RED_SAND);
		populateDefaultRecipe(Category.SIFTER, new ItemStack(Material.IRON_NUGGET), 15, 2, 4, false, Material.SAND, Material.RED_SAND);
		populateDefaultRecipe(Category.SIFTER, new ItemStack(Material.STICK), 25, 1, 3, false, Material.SAND, Material.RED_SAND);
		populateDefaultRecipe(Category.SIFTER, new ItemStack(Material.BONE), 15, 1, 1, false, Material.SAND, Material.RED_SAND);
		populateDefaultRecipe(Category.SIFTER, new ItemStack(Material.GOLD_NUGGET), 5, 1, 1, false, Material.SAND, Material.RED_SAND);
		// Copper nuggets are only added when MineMain.is1218AndBelow is false.
		if(!MineMain.is1218AndBelow)
		{
			populateDefaultRecipe(Category.SIFTER, new ItemStack(Material.COPPER_NUGGET), 5, 1, 1, false, Material.SAND, Material.RED_SAND);
		}
		populateDefaultRecipe(Category.SIFTER, new ItemStack(Material.STRING), 5, 1, 1, false, Material.SAND, Material.RED_SAND);
		// With a chance of 100, clay is always among the hits when dirt is sifted. siftStack keeps
		// the hit with the lowest chance, so clay is only the result when nothing rarer also hits.
		populateDefaultRecipe(Category.SIFTER, new ItemStack(Material.CLAY_BALL), 100, 1, 1, true, Material.DIRT, null);
		populateDefaultRecipe(Category.SIFTER, new ItemStack(Material.WHEAT_SEEDS), 5, 1, 1, false, Material.DIRT, null);
		populateDefaultRecipe(Category.SIFTER, new ItemStack(Material.PUMPKIN_SEEDS), 5, 1, 1, false, Material.DIRT, null);
		populateDefaultRecipe(Category.SIFTER, new ItemStack(Material.MELON_SEEDS), 5, 1, 1, false, Material.DIRT, null);
		populateDefaultRecipe(Category.SIFTER, new ItemStack(Material.POTATO), 2, 1, 1, false, Material.DIRT, null);
		populateDefaultRecipe(Category.SIFTER, new ItemStack(Material.CARROT), 2, 1, 1, false, Material.DIRT, null);
		populateDefaultRecipe(Category.SIFTER, new ItemStack(Material.BONE), 20, 1, 1, false, Material.DIRT, null);
		populateDefaultRecipe(Category.SIFTER, new ItemStack(Material.FLINT), 10, 1, 1, false, Material.DIRT, null);
		populateDefaultRecipe(Category.SIFTER, new ItemStack(Material.STICK), 25, 1, 1, false, Material.DIRT, null);
		// A barrier result is turned into air by siftStack. With a chance of 100, soul sand gives
		// nothing unless one of its rarer entries also hits.
		populateDefaultRecipe(Category.SIFTER, new ItemStack(Material.BARRIER), 100, 1, 1, true, Material.SOUL_SAND, null);
		populateDefaultRecipe(Category.SIFTER, new ItemStack(Material.SOUL_SAND), 33, 1, 1, false, Material.SOUL_SAND, null);
		populateDefaultRecipe(Category.SIFTER, new ItemStack(Material.QUARTZ), 5, 1, 1, false, Material.SOUL_SAND, null);
		populateDefaultRecipe(Category.SIFTER, new ItemStack(Material.GOLD_NUGGET), 5, 1, 3, false, Material.SOUL_SAND, null);
		populateDefaultRecipe(Category.SIFTER, new ItemStack(Material.ENDER_PEARL), 1, 1, 1, false, Material.SOUL_SAND, null);
		populateDefaultRecipe(Category.SIFTER, new ItemStack(Material.BARRIER), 100, 1, 1, true, Material.SOUL_SOIL, null);
		populateDefaultRecipe(Category.SIFTER, new ItemStack(Material.SOUL_SOIL), 33, 1, 1, false, Material.SOUL_SOIL, null);
		populateDefaultRecipe(Category.SIFTER, new ItemStack(Material.BONE), 5, 1, 1, false, Material.SOUL_SOIL, null);
		populateDefaultRecipe(Category.SIFTER, new ItemStack(Material.NETHER_WART), 1, 1, 1, false, Material.SOUL_SOIL, null);
		populateDefaultRecipe(Category.SIFTER, new ItemStack(Material.WARPED_FUNGUS), 10, 1, 1, false, Material.SOUL_SOIL, null);

		
		//gravel crushing
		ArrayList<Material> gravelMats = new ArrayList<Material>();
		gravelMats.add(Material.CALCITE);
		gravelMats.add(Material.TUFF);
		gravelMats.add(Material.DIORITE);
		gravelMats.add(Material.ANDESITE);
		gravelMats.add(Material.GRANITE);
		
		// Any one of these five stones crushes into one gravel, with an amount needed of 1.
		populateDefaultRecipeCrusher(new ItemStack(Material.GRAVEL), gravelMats, 1);
		
		gravelMats = new ArrayList<Material>();
		gravelMats.add(Material.COBBLESTONE);
		
		populateDefaultRecipeCrusher(new ItemStack(Material.GRAVEL), gravelMats, 1);
		
		gravelMats = new ArrayList<Material>();
		gravelMats.add(Material.NETHERRACK);
		// Two netherrack are needed for one soul sand.
		populateDefaultRecipeCrusher(new ItemStack(Material.SOUL_SAND), gravelMats, 2);
		
		//charcoal crushing
		
		ArrayList<Material> logMats = new ArrayList<Material>();
		
		// Every Material whose name contains "_LOG" or "_WOOD" is included, which also picks up
		// stripped variants.
		for(Material material : Material.values())
		{
			if(material.toString().contains("_LOG") || material.toString().contains("_WOOD"))
			{
				logMats.add(material);
			}
		}
		
		populateDefaultRecipeCrusher(new ItemStack(Material.CHARCOAL), logMats, 1);
		
		ArrayList<Material> stickCrush = new ArrayList<Material>();
		stickCrush.add(Material.STICK);
		// Eight sticks per charcoal. The crusher map is keyed by input material, so when two rows
		// share an input, the row parsed later replaces the earlier one.
		populateDefaultRecipeCrusher(new ItemStack(Material.CHARCOAL), stickCrush, 8);
		
		
		
		//cobble crush
		ArrayList<Material> slateCrush = new ArrayList<Material>();
		slateCrush.add(Material.DEEPSLATE);
		slateCrush.add(Material.COBBLED_DEEPSLATE);		
		populateDefaultRecipeCrusher(new ItemStack(Material.COBBLESTONE,2), slateCrush, 1);
		
		//sand crushing
		ArrayList<Material> gravelCrush = new ArrayList<Material>();
		gravelCrush.add(Material.GRAVEL);
		populateDefaultRecipeCrusher(new ItemStack(Material.SAND), gravelCrush, 1);
		
		ArrayList<Material> sandCrush = new ArrayList<Material>();
		sandCrush.add(Material.SANDSTONE);
		populateDefaultRecipeCrusher(new ItemStack(Material.SAND,4), sandCrush, 1);
		// Reusing the list works because the helper only reads it into lore lines before it
		// returns.
		sandCrush.clear();
		sandCrush.add(Material.RED_SANDSTONE);
		populateDefaultRecipeCrusher(new ItemStack(Material.RED_SAND,4), sandCrush, 1);
		
		//nuggets
		sandCrush.clear();
		sandCrush.add(Material.SMOOTH_BASALT);
		populateDefaultRecipeCrusher(new ItemStack(Material.IRON_NUGGET,5), sandCrush, 1);
		
		//Deep Drill Orders
		
		ArrayList<String> mods = new ArrayList<String>();
		
		//Iron
		mods.add(ChatColor.WHITE+"General Biome: CAVE/10");
		// Modifier lines use the form "Label: key/bonus", which updateChoices parses. For iron the
		// base chance is 2. It gains 10 when the biome name contains CAVE, and 2 for each of the
		// thresholds 0.25, 0.2 and 0.0 that is at or below the block temperature.
		mods.add(ChatColor.WHITE+"Temp Low Bonus: 0.25/2");
		mods.add(ChatColor.WHITE+"Temp Low Bonus: 0.2/2");
		mods.add(ChatColor.WHITE+"Temp Low Bonus: 0.0/2");
		
		// The arguments are the base chance, then the minimum and maximum stored resource before
		// richness is applied.
		populateDefaultDeepDrill(new ItemStack(Material.RAW_IRON), 2, 3500, 7000, mods);
		
		// populateDefaultDeepDrill copies the lines with addAll, so clearing the list here does
		// not change a row that was already built.
		mods.clear();
		
		//Copper
		
		mods.add(ChatColor.WHITE+"General Biome: SAVANNA/10");
		mods.add(ChatColor.WHITE+"General Biome: PLAINS/10");
		
		populateDefaultDeepDrill(new ItemStack(Material.RAW_COPPER), 6, 7000, 14000, mods);
		
		mods.clear();
		
		//Gold
		mods.add(ChatColor.WHITE+"Y Level Low Bonus: -32/1");
		
		// The base chance is 0, yet generateResourceZone still passes when the 0 to 99 roll is 0.
		// At a block Y of -32 or lower the chance becomes 1, so a roll of 0 or 1 passes.
		populateDefaultDeepDrill(new ItemStack(Material.RAW_GOLD), 0, 2000, 4000, mods);
		
		mods.clear();
		
		//Redstone
		mods.add(ChatColor.WHITE+"General Biome: LUSH/10");
		
		populateDefaultDeepDrill(new ItemStack(Material.REDSTONE), 0, 5000, 10000, mods);
		
		mods.clear();
		
		//Coal
		mods.add(ChatColor.WHITE+"General Biome: SWAMP/10");
		mods.add(ChatColor.WHITE+"General Biome: FOREST/2");
		
		populateDefaultDeepDrill(new ItemStack(Material.COAL), 0, 5000, 10000, mods);
		
		mods.clear();
		
		//Uranium
		mods.add(ChatColor.WHITE+"Not Biome General: OCEAN");
		// Uranium is blocked in any biome whose name contains OCEAN. It is also blocked at a
		// temperature of 0.3 or higher, so 0.25 is allowed and 0.3 is not.
		mods.add(ChatColor.WHITE+"Colder Then: 0.3");
		
		populateDefaultDeepDrill(MineItems.getIndustrialItem("Uranium Ore"), 10, 5000, 10000, mods);
		
		mods.clear();
		
		//Oil
		mods.add(ChatColor.WHITE+"IS OIL");
		// "IS OIL" marks zones of this row to store oil. "Warmer Then: 0.2" blocks the row
		// wherever the temperature is 0.2 or lower.
		mods.add(ChatColor.WHITE+"General Biome: DEEP/10");
		mods.add(ChatColor.WHITE+"General Biome: DESERT/10");
		mods.add(ChatColor.WHITE+"General Biome: BADLANDS/10");
		mods.add(ChatColor.WHITE+"Temp High Bonus: 0.0/2");
		mods.add(ChatColor.WHITE+"Warmer Then: 0.2");
		
		populateDefaultDeepDrill(new ItemStack(Material.BUCKET), 2, 100000, 200000, mods);
	
		mods.clear();
		

	}
	
	/**
	 * Creates the instance if none exists and rebuilds the maps from its current tables. It does
	 * not add defaults.
	 */
	public static void enableTables()
	{
		if(table == null)
		{
			table = new MinetorioTables();
		}
		table.loadTables();
	}
	
	
	/**
	 * Builds the parameter lore, encodes the stack, and appends the string only if it is not
	 * already in the category's list and its category-prefixed key is not in alreadyPopulated.
	 */
	private static void populateDefaultRecipe(Category cat,ItemStack stack,int chance,int min,int max,boolean def,Material proccessMaterial,Material pm2)
	{
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(ChatColor.WHITE+"Min: "+min);
		lore.add(ChatColor.WHITE+"Max: "+max);
		lore.add(ChatColor.WHITE+"Chance: "+chance);
		lore.add(ChatColor.WHITE+"Default: "+def);
		lore.add(ChatColor.WHITE+"Material: "+proccessMaterial);
		if(pm2 != null)
		{
			lore.add(ChatColor.WHITE+"Material: "+pm2);
		}
		
		TUItems.addLore(stack,lore);
		String str = TUItems.createStackString(stack);
		String popSTR = cat.toString()+":"+str;
		if(!TablesMenu.tables.get(cat).contains(str) && !table.alreadyPopulated.contains(popSTR))
		{
			TablesMenu.tables.get(cat).add(str);
			table.alreadyPopulated.add(popSTR);
		}
	}
	
	/**
	 * Same as populateDefaultRecipe, for CRUSHER rows. It writes one "Material:" line per input
	 * and an "Amount Needed:" line.
	 */
	private static void populateDefaultRecipeCrusher(ItemStack stack,ArrayList<Material> mats,int amountNeeded)
	{

		ArrayList<String> lore = new ArrayList<String>();
		lore.add(ChatColor.WHITE+"Amount Needed: "+amountNeeded);
		for(Material mat : mats)
		{
			lore.add(ChatColor.WHITE+"Material: "+mat);
		}
		
		TUItems.addLore(stack,lore);
		String str = TUItems.createStackString(stack);
		if(!TablesMenu.tables.get(Category.CRUSHER).contains(str) && !table.alreadyPopulated.contains(str))
		{
			TablesMenu.tables.get(Category.CRUSHER).add(str);
			table.alreadyPopulated.add(str);
		}
	}
	
	
	/**
	 * Appends the row unless the same string is already listed. There is no alreadyPopulated
	 * check, so a removed deep-drill default is added again the next time defaults are populated.
	 */
	private static void populateDefaultDeepDrill(ItemStack stack, int chance, int min, int max, ArrayList<String> mods)
	{
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(ChatColor.WHITE+"Min: "+min);
		lore.add(ChatColor.WHITE+"Max: "+max);
		lore.add(ChatColor.WHITE+"Chance: "+chance);
		
		lore.addAll(mods);
		
		TUItems.addLore(stack,lore);
		String str = TUItems.createStackString(stack);
		
		if(!TablesMenu.tables.get(Category.RESOURCE_ZONE).contains(str))
		{
			TablesMenu.tables.get(Category.RESOURCE_ZONE).add(str);
		}
	}

	/**
	 * Crusher lookups are keyed by input material and hold the output stack and the input amount
	 * it needs. The sifter maps go from input material to output material to chance, min, max,
	 * default flag or output stack. Because the output material is the inner key, two sifter rows
	 * with the same input and output type overwrite each other.
	 */
	public static HashMap<Material,ItemStack> crushChoices = new HashMap<Material,ItemStack>();
	public static HashMap<Material,Integer> crushCounts = new HashMap<Material,Integer>();
	public static HashMap<Material,HashMap<Material,Integer>> siftChances = new HashMap<Material,HashMap<Material,Integer>>();
	public static HashMap<Material,HashMap<Material,ItemStack>> siftResults = new HashMap<Material,HashMap<Material,ItemStack>>();
	public static HashMap<Material,HashMap<Material,Integer>> siftMin = new HashMap<Material,HashMap<Material,Integer>>();
	public static HashMap<Material,HashMap<Material,Integer>> siftMax = new HashMap<Material,HashMap<Material,Integer>>();
	public static HashMap<Material,HashMap<Material,Boolean>> defaultMaterial = new HashMap<Material,HashMap<Material,Boolean>>();


	
	//resource zone data, keyed by the table stack
	private static HashMap<ItemStack,ArrayList<String>> biomeBlockedGeneral = new HashMap<ItemStack,ArrayList<String>>();
	/**
	 * These maps are keyed by the stack decoded from each table row. lookups therefore depend on
	 * ItemStack equality, and generateResourceZone requires every key in rzChance to have entries
	 * here.
	 */
	private static HashMap<ItemStack,HashMap<String,Integer>> biomeGeneralBonus = new HashMap<ItemStack,HashMap<String,Integer>>();
	private static HashMap<ItemStack,HashMap<Double,Integer>> tempLowBonus = new HashMap<ItemStack,HashMap<Double,Integer>>();
	private static HashMap<ItemStack,HashMap<Double,Integer>> tempHighBonus = new HashMap<ItemStack,HashMap<Double,Integer>>();
	private static HashMap<ItemStack,HashMap<Integer,Integer>> yLowBonus = new HashMap<ItemStack,HashMap<Integer,Integer>>();
	private static HashMap<ItemStack,Integer> rzMin = new HashMap<ItemStack,Integer>();
	private static HashMap<ItemStack,Integer> rzMax = new HashMap<ItemStack,Integer>();
	private static HashMap<ItemStack,Integer> rzChance = new HashMap<ItemStack,Integer>();
	private static HashMap<ItemStack,Boolean> oilMat = new HashMap<ItemStack,Boolean>();
	private static HashMap<ItemStack,Double> rzColderThen = new HashMap<ItemStack,Double>();
	private static HashMap<ItemStack,Double> rzWarmerThen = new HashMap<ItemStack,Double>();

	
	/**
	 * Maps each table stack to a copy with the parsed parameter lines removed. Zones are created
	 * with this copy.
	 */
	private static HashMap<ItemStack, ItemStack> cleanStack = new HashMap<ItemStack,ItemStack>();
	
	/**
	 * Adds one copy of each cleaned resource-zone stack to the player's inventory.
	 */
	public static void giveCleaned(Player player)
	{
		for(ItemStack cleaned : cleanStack.values())
		{
			player.getInventory().addItem(cleaned);
		}
	}
	
	public static ResourceZone generateResourceZone(Location loc)
	{
		return generateResourceZone(loc,1D);
	}
	/**
	 * Checks each resource against the biome, the temperature and Y. It adds the bonuses and
	 * scales the result by the planet modifier, then rolls 0 to 99 against the chance. Among the
	 * hits, a candidate replaces the current pick when its adjusted chance is below the pick's
	 * base chance in rzChance. A second roll against mod * 100 can still reject the pick. The
	 * stored amount is then rolled and scaled by richness. Returns null when nothing is picked or
	 * the gate fails.
	 */
	public static ResourceZone generateResourceZone(Location loc,double mod)
	{
		ItemStack lowest = null;
		Block block = loc.getBlock();
		double temp = block.getTemperature();
		Biome biome = block.getBiome();
		
		Planet planet = null;
		if(MineMain.useSpaceContent)
		{
			planet = PlanetHandler.getPlanetByWorld(loc.getWorld());
		}
		
		//find which resource takes prio
		for(ItemStack possible : new ArrayList<ItemStack>(rzChance.keySet()))
		{
			boolean blocked = false;
			for(String blockedBiome : biomeBlockedGeneral.get(possible))
			{
				if(biome.toString().contains(blockedBiome))
				{
					blocked = true;
					break;
				}
			}
			
			//temperature cold
			if(rzColderThen.containsKey(possible))
			{
				// "Colder Then" blocks when the temperature is at or above the threshold.
				if(temp >= rzColderThen.get(possible))
				{
					blocked = true;
				}
			}
			
			//temperature hot
			if(rzWarmerThen.containsKey(possible))
			{
				// "Warmer Then" blocks when the temperature is at or below the threshold.
				if(temp <= rzWarmerThen.get(possible))
				{
					blocked = true;
				}
			}
			
			if(!blocked)
			{
				int chance = rzChance.get(possible);
				
				for(String bonusBiome : new ArrayList<String>(biomeGeneralBonus.get(possible).keySet()))
				{
					if(biome.toString().contains(bonusBiome))
					{
						chance += biomeGeneralBonus.get(possible).get(bonusBiome);
					}
				}
				
				// A low-temperature bonus applies when the threshold is at or below the
				// temperature. For iron at a temperature of 0.22, the 0.2 and 0.0 thresholds pass
				// and 0.25 does not, giving 2 + 2 = 4.
				for(double tempThreshhold : new ArrayList<Double>(tempLowBonus.get(possible).keySet()))
				{
					if(tempThreshhold <= temp)
					{
						chance += tempLowBonus.get(possible).get(tempThreshhold);
					}
				}
				
				for(double tempThreshhold : new ArrayList<Double>(tempHighBonus.get(possible).keySet()))
				{
					if(tempThreshhold >= temp)
					{
						chance += tempHighBonus.get(possible).get(tempThreshhold);
					}
				}
				
				
				// Applies when the block Y is at or below the threshold. For gold at Y -40 the
				// threshold -32 passes, adding 1.
				for(int yLevelThreshold : new ArrayList<Integer>(yLowBonus.get(possible).keySet()))
				{
					if(loc.getBlockY() <= yLevelThreshold)
					{
						chance += yLowBonus.get(possible).get(yLevelThreshold);
					}
				}
				
				
				
				
				if(planet != null)
				{
					// A planet modifier of 0 removes this resource from consideration on that
					// planet. Otherwise the chance is scaled and truncated, so 12 * 0.5 gives 6.
					double chanceMod = planet.resourceZoneChanceMod(possible);
					//meaning do not have a chance of happening
					if(chanceMod == 0D)
					{
						continue;
					}
					
					chance = (int)(chance * chanceMod);
				}
				
				int rolled = TUMaths.rollRange(0, 99);
				if(rolled <= chance)
				{
					if(lowest == null)
					{
						lowest = possible;
					}
					else
					{
						if(chance < rzChance.get(lowest))
						{
							lowest = possible;
						}
					}
				}
			}
		}
		
		if(lowest == null)
		{
			return null;
		}
		
		// With mod 1 the roll is compared against 100. A smaller mod rejects proportionally more
		// zones.
		if(TUMaths.rollRange(0, 100) > mod * 100D)
		{
			return null;
		}
		
		ItemStack cleaned = cleanStack.get(lowest);
		
		ResourceZone rz = new ResourceZone(loc,cleaned);
		
		// Unboxing is sound here because updateChoices puts an entry into oilMat for every parsed
		// row, as it does for rzChance.
		if(oilMat.get(lowest))
		{
			rz.setStoredLiquid(Device.LiquidType.OIL);
		}
		
		// Four independent rolls each add 0.25, so richness ranges from 1.0 to 2.0 before the
		// planet modifier is applied.
		double richness = 1.0;
		if(TUMaths.rollRange(0, 99) <= 50)
		{
			richness += 0.25;
		}
		
		if(TUMaths.rollRange(0, 99) <= 25)
		{
			richness += 0.25;
		}
		
		if(TUMaths.rollRange(0, 99) <= 10)
		{
			richness += 0.25;
		}
				
		if(TUMaths.rollRange(0, 99) <= 5)
		{
			richness += 0.25;
		}
		
		
		if(planet != null)
		{
			double richMod = planet.resourceZoneRichnessMod(cleaned);
			// A richness modifier of 0 leaves richness unchanged, unlike the chance modifier of 0,
			// which skips the resource.
			if(richMod != 0D)
			{
				richness *= richMod;
			}
		}

		// For copper, a roll of 10000 at richness 1.5 gives 15000. With a richnessScale of 2 that
		// becomes 30000. The compound multiplication casts back to int.
		int amount = (int) (TUMaths.rollRange(rzMin.get(lowest),rzMax.get(lowest)) * (richness));
		amount *= MineMain.richnessScale;
		
		rz.setStoredResource(amount);

		return rz;
	}
	
	/**
	 * Rebuilds the lookup maps from the category's rows. Entries are added or overwritten but
	 * never removed, so data from a row that has since been deleted stays in the maps.
	 */
	public static void updateChoices(Category cat)
	{
		if(cat.equals(Category.RESOURCE_ZONE))
		{
			for(String strStack : table.tables.get(cat))
			{
				ItemStack stack = TUItems.createStackFromString(strStack);
				
				// The per-stack modifier maps are created only once and are not cleared, so a
				// re-parse overwrites matching keys but keeps any others.
				if(!biomeGeneralBonus.containsKey(stack))
				{
					biomeGeneralBonus.put(stack, new HashMap<String,Integer>());
					tempLowBonus.put(stack, new HashMap<Double,Integer>());
					tempHighBonus.put(stack, new HashMap<Double,Integer>());
					yLowBonus.put(stack, new HashMap<Integer,Integer>());
					biomeBlockedGeneral.put(stack, new ArrayList<String>());
				}
				
				int min = 1;
				int max = 1;
				int chance = 0;
				
				// Reset to false before parsing, so only a row with an "IS OIL" line is marked as
				// oil.
				oilMat.put(stack, false);
				
				ArrayList<String> newLore = new ArrayList<String>();
				
				// Every resource-zone row needs lore. A line like "General Biome: CAVE/10" is
				// split on ": " and then on "/", giving key "CAVE" and bonus 10. A malformed
				// number throws NumberFormatException and stops the whole pass.
				for(String str : stack.getItemMeta().getLore())
				{
					boolean pluginLore = false;
					if(str.contains("Min: "))
					{
						min = Integer.valueOf(ChatColor.stripColor(str.split(": ")[1]));
						pluginLore = true;
					}
					if(str.contains("Max: "))
					{
						max = Integer.valueOf(ChatColor.stripColor(str.split(": ")[1]));
						pluginLore = true;
					}		

					if(str.contains("Chance: "))
					{
						chance = Integer.valueOf(ChatColor.stripColor(str.split(": ")[1]));
						pluginLore = true;
					}		
					
					if(str.contains("General Biome:"))
					{
						biomeGeneralBonus.get(stack).put(ChatColor.stripColor(str.split(": ")[1].split("/")[0]),Integer.valueOf(ChatColor.stripColor(str.split(": ")[1].split("/")[1])));
						pluginLore = true;
					}
					
					if(str.contains("Temp Low Bonus:"))
					{
						tempLowBonus.get(stack).put(Double.valueOf(ChatColor.stripColor(str.split(": ")[1].split("/")[0])),Integer.valueOf(ChatColor.stripColor(str.split(": ")[1].split("/")[1])));
						pluginLore = true;
					}
					

					if(str.contains("Temp High Bonus:"))
					{
						tempHighBonus.get(stack).put(Double.valueOf(ChatColor.stripColor(str.split(": ")[1].split("/")[0])),Integer.valueOf(ChatColor.stripColor(str.split(": ")[1].split("/")[1])));
						pluginLore = true;
					}
					
					if(str.contains("Y Level Low Bonus:"))
					{
						yLowBonus.get(stack).put(Integer.valueOf(ChatColor.stripColor(str.split(": ")[1].split("/")[0])),Integer.valueOf(ChatColor.stripColor(str.split(": ")[1].split("/")[1])));
						pluginLore = true;
					}
					
					if(str.contains("Not Biome General:"))
					{
						biomeBlockedGeneral.get(stack).add(ChatColor.stripColor(str.split(": ")[1]));
						pluginLore = true;
					}
					
					if(str.contains("Warmer Then:"))
					{
						
						rzWarmerThen.put(stack, Double.valueOf(ChatColor.stripColor(str.split(": ")[1])));
						pluginLore = true;
					}
					
					if(str.contains("Colder Then:"))
					{
						rzColderThen.put(stack, Double.valueOf(ChatColor.stripColor(str.split(": ")[1])));
						pluginLore = true;
					}
					
					if(str.contains("IS OIL"))
					{
						oilMat.put(stack, true);
						pluginLore = true;
					}
					
					// Lines that match no label are kept, and become the lore of the cleaned
					// stack.
					if(!pluginLore)
					{
						newLore.add(str);
					}
				}
				
				rzMin.put(stack, min);
				rzMax.put(stack, max);
				rzChance.put(stack, chance);
				
				ItemStack cleanedStack = stack.clone();
				ItemMeta meta = cleanedStack.getItemMeta();
				meta.setLore(newLore);
				cleanedStack.setItemMeta(meta);
				
				cleanStack.put(stack, cleanedStack);
			}
		}
		else
		{
			for(String strStack : table.tables.get(cat))
			{
				int min = 1;
				int max = 1;
				int chance = 0;
				int crushCount = 1;
				boolean def = false;
				
				ArrayList<Material> types = new ArrayList<Material>();
				
				ItemStack stack = TUItems.createStackFromString(strStack);
				
				// The stack amount is used as both min and max unless "Min:" or "Max:" lines
				// override it.
				if(stack.getAmount() > 0)
				{
					min = stack.getAmount();
					max = stack.getAmount();
				}
				
				// Each parsed line is removed, so the stored result stack carries only the
				// remaining lore.
				if(TUItems.hasLoreLineNoColor(stack,"Min:"))
				{
					min = Integer.valueOf(ChatColor.stripColor(TUItems.getLoreLineNoColor(stack,"Min:").split(": ")[1]));
					TUItems.removeLoreNoColor(stack,"Min:");
				}
				if(TUItems.hasLoreLineNoColor(stack,"Max:"))
				{
					max = Integer.valueOf(ChatColor.stripColor(TUItems.getLoreLineNoColor(stack,"Max:").split(": ")[1]));
					TUItems.removeLoreNoColor(stack,"Max:");
				}		

				if(TUItems.hasLoreLineNoColor(stack,"Chance:"))
				{
					chance = Integer.valueOf(ChatColor.stripColor(TUItems.getLoreLineNoColor(stack,"Chance:").split(": ")[1]));
					TUItems.removeLoreNoColor(stack,"Chance:");
				}		
				
				if(TUItems.hasLoreLineNoColor(stack,"Amount Needed:"))
				{
					crushCount = Integer.valueOf(ChatColor.stripColor(TUItems.getLoreLineNoColor(stack,"Amount Needed:").split(": ")[1]));
					TUItems.removeLoreNoColor(stack,"Amount Needed:");
				}
				
				if(TUItems.hasLoreLineNoColor(stack,"Default:"))
				{
					def = Boolean.valueOf(ChatColor.stripColor(TUItems.getLoreLineNoColor(stack,"Default:").split(": ")[1]));

					TUItems.removeLoreNoColor(stack,"Default:");
				}	
				

				// The loop relies on each removal to reach the next "Material:" line.
				// Material.valueOf throws IllegalArgumentException on a name the server does not
				// know.
				while(TUItems.hasLoreLineNoColor(stack,"Material:"))
				{
					
					types.add(Material.valueOf(ChatColor.stripColor(TUItems.getLoreLineNoColor(stack,"Material:").split(": ")[1])));
					TUItems.removeLoreNoColor(stack,"Material:");
				}
								

				if(types.size() > 0)
				{
					// Every listed input material is registered with the same parsed values and
					// result stack.
					for(Material type : types)
					{						if(cat.equals(Category.SIFTER))
					{
						if(!siftChances.containsKey(type))
						{
							siftChances.put(type, new HashMap<Material,Integer>());
							siftMin.put(type, new HashMap<Material,Integer>());
							siftMax.put(type, new HashMap<Material,Integer>());
							defaultMaterial.put(type, new HashMap<Material,Boolean>());
							siftResults.put(type, new HashMap<Material,ItemStack>());
						}
						
						siftChances.get(type).put(stack.getType(), chance);
						siftMin.get(type).put(stack.getType(), min);
						siftMax.get(type).put(stack.getType(), max);
						defaultMaterial.get(type).put(stack.getType(), def);
						siftResults.get(type).put(stack.getType(), stack);
					}			
					if(cat.equals(Category.CRUSHER))
					{
						crushChoices.put(type, stack);
						crushCounts.put(type, crushCount);
					}
					
					}
				}
			}
		}
	}
	
	public static boolean isSiftable(ItemStack stack)
	{
		return siftChances.containsKey(stack.getType());
	}
	
	/**
	 * Each of the input's outputs is rolled from 1 to 100 against its chance. Among the hits, the
	 * lowest chance wins. When nothing hits, a default-flagged entry that missed is used instead.
	 * The result is a clone with its amount rolled between min and max. Returns null when the
	 * input is not siftable, or when nothing hits and no default missed.
	 */
	public static ItemStack siftStack(ItemStack stack)
	{
		if(isSiftable(stack))
		{
			HashMap<ItemStack,Integer> rolled = new HashMap<ItemStack,Integer>();
			
			ItemStack def = null;
			
			for(Material mChoice : siftChances.get(stack.getType()).keySet())
			{
				ItemStack choice = siftResults.get(stack.getType()).get(mChoice);
				int chance = siftChances.get(stack.getType()).get(mChoice);
				
				if(TUMaths.rollRange(1, 100) <= chance)
				{
					rolled.put(choice, chance);
				}
				else
				{
					// A default entry only becomes the fallback when it misses. When it hits, it
					// is already among the rolled results.
					if(defaultMaterial.get(stack.getType()).get(mChoice))
					{
						def = choice;
					}
				}
			}
			
			ItemStack sifted = null;
			
			if(rolled.size() == 0 && def != null)
			{
				sifted = def;
			}
			
			if(rolled.size() > 0)
			{
				for(ItemStack choice : new ArrayList<ItemStack>(rolled.keySet()))
				{
					if(sifted == null)
					{
						sifted = choice;
					}
					else
					{
						// Equal chances keep whichever came first in HashMap order.
						if(rolled.get(sifted) > rolled.get(choice))
						{
							sifted  = choice;
						}
					}
				}
			}
			
			if(sifted != null)
			{
				sifted = sifted.clone();
				// Min and max are looked up by the result's type, which matches the
				// output-material keys used in updateChoices.
				sifted.setAmount(TUMaths.rollRange(siftMin.get(stack.getType()).get(sifted.getType()), siftMax.get(stack.getType()).get(sifted.getType())));
				//barrier results are returned as an air stack
				if(sifted.getType().equals(Material.BARRIER))
				{
					sifted.setType(Material.AIR);
				}
				return sifted;
			}

			return null;
		}
		
		return null;
	}
	
	/**
	 * Returns a new list of input materials, so changing it does not alter the map.
	 */
	public static ArrayList<Material> getCrushables()
	{
		return new ArrayList<Material>(crushChoices.keySet());
	}

	/**
	 * Returns 1 for stacks that are not crushable.
	 */
	public static int crushCount(ItemStack stack)
	{
		if(isCrushable(stack))
		{
			return crushCounts.get(stack.getType());
		}
		
		return 1;
	}
	
	public static boolean isCrushable(ItemStack stack)
	{
		return crushChoices.containsKey(stack.getType());
	}
	
	/**
	 * Requires at least crushCounts items in the stack. One netherrack returns null, and two
	 * return soul sand. The stack returned is the one held in crushChoices, so changing it changes
	 * later results.
	 */
	public static ItemStack crushStack(ItemStack stack)
	{
		if(isCrushable(stack))
		{
			if(crushCounts.get(stack.getType()) <= stack.getAmount())
			{
				return crushChoices.get(stack.getType());
			}
			else
			{
				return null;
			}
		}
		
		return null;
	}
	
	/**
	 * Looks up the output by material only and skips the amount check.
	 */
	public static ItemStack crushStackIgnoreAmount(ItemStack stack)
	{
		if(isCrushable(stack))
		{
			return crushChoices.get(stack.getType());
		}
		
		return null;
	}


}

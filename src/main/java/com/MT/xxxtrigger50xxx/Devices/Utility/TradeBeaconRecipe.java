package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.xxxtrigger50xxx.MineItems;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;

/**
 * One trade a Trade Beacon can offer while a ship of its type is in orbit. A trade is only offered
 * when the beacon's grid score reaches minScore and the placer owns techNeeded.
 */
public class TradeBeaconRecipe {

	/**
	 * The ships that can visit a beacon. ANY is never rolled as a ship (the roll starts at 1); its
	 * trades are offered by every ship.
	 */
	public static enum ShipType {
		ANY, MINING, FARMING, INDUSTRIAL, MILITARY
	}

	/**
	 * Ship -> its trades, in the order they were added. populateDefaultTradeRecipes replaces the
	 * whole map.
	 */
	private static HashMap<ShipType, ArrayList<TradeBeaconRecipe>> tradeRecipes = new HashMap<ShipType, ArrayList<TradeBeaconRecipe>>();

	private ShipType ship;
	private ItemStack result;
	private ItemStack firstIngredient;
	private ItemStack secondIngredient;
	private int maxUses;
	private int minScore;
	private String techNeeded;

	/**
	 * secondIngredient may be null. A techNeeded of "None" means no tech is needed.
	 */
	public TradeBeaconRecipe(ShipType ship, ItemStack result, ItemStack firstIngredient, ItemStack secondIngredient, int maxUses, int minScore, String techNeeded) {
		this.ship = ship;
		this.result = result;
		this.firstIngredient = firstIngredient;
		this.secondIngredient = secondIngredient;
		this.maxUses = maxUses;
		this.minScore = minScore;
		this.techNeeded = techNeeded;
	}

	/**
	 * A new merchant recipe each call, so every beacon counts its own uses.
	 */
	public MerchantRecipe getRecipe() {
		// The merchant recipe starts at 0 uses and gives no experience. After maxUses trades it is
		// used up. The result is cloned so trading never changes the stored stack.
		MerchantRecipe recipe = new MerchantRecipe(result.clone(), 0, maxUses, false);
		// Ingredients are cloned for the same reason as the result.
		recipe.addIngredient(firstIngredient.clone());
		if (secondIngredient != null) {
			recipe.addIngredient(secondIngredient.clone());
		}
		return recipe;
	}

	public int getMinScore() {
		return minScore;
	}

	public String getTechNeeded() {
		return techNeeded;
	}

	/**
	 * The trades of this ship followed by the trades every ship offers. Never null.
	 */
	public static ArrayList<TradeBeaconRecipe> getTradeRecipes(ShipType ship) {
		ArrayList<TradeBeaconRecipe> recipes = new ArrayList<TradeBeaconRecipe>();
		// A null ship gets only the ANY trades, because the second check also passes for null.
		if (ship != null && tradeRecipes.containsKey(ship)) {
			recipes.addAll(tradeRecipes.get(ship));
		}
		// Asking for ANY itself returns its list once, not twice.
		if (ship != ShipType.ANY && tradeRecipes.containsKey(ShipType.ANY)) {
			recipes.addAll(tradeRecipes.get(ShipType.ANY));
		}
		return recipes;
	}

	/**
	 * Adds a trade. Trades whose items are missing (an industrial item not in items.yml) are
	 * skipped.
	 */
	public static void addTradeRecipe(TradeBeaconRecipe recipe) {
		// secondIngredient is not checked, because null just means a one-item trade.
		if (recipe.ship == null || recipe.result == null || recipe.firstIngredient == null) {
			return;
		}
		// The first trade of a ship creates that ship's list.
		if (!tradeRecipes.containsKey(recipe.ship)) {
			tradeRecipes.put(recipe.ship, new ArrayList<TradeBeaconRecipe>());
		}
		tradeRecipes.get(recipe.ship).add(recipe);
	}

	private static void populateDefaultTradeRecipe(ShipType ship, ItemStack result, ItemStack firstIngredient, ItemStack secondIngredient, int maxUses, int minScore, String techNeeded) {
		addTradeRecipe(new TradeBeaconRecipe(ship, result, firstIngredient, secondIngredient, maxUses, minScore, techNeeded));
	}

	/**
	 * Replaces all trades with the built-in ones. Runs on enable, after the items are loaded.
	 */
	public static void populateDefaultTradeRecipes() {
		// A new map drops every trade added before this call, so trades added elsewhere must come
		// after it.
		tradeRecipes = new HashMap<ShipType, ArrayList<TradeBeaconRecipe>>();

		// Every ship buys plates and sells a little of the basics.
		populateDefaultTradeRecipe(ShipType.ANY, new ItemStack(Material.EMERALD, 1), MineItems.getIndustrialItem("Iron Plate", 16), null, 8, 0, "None");
		populateDefaultTradeRecipe(ShipType.ANY, new ItemStack(Material.EMERALD, 1), MineItems.getIndustrialItem("Copper Plate", 16), null, 8, 0, "None");
		// Selling works the other way round: 2 emeralds buy 4 Electronic Circuit, 4 times, once
		// the score reaches 10.
		populateDefaultTradeRecipe(ShipType.ANY, MineItems.getIndustrialItem("Electronic Circuit", 4), new ItemStack(Material.EMERALD, 2), null, 4, 10, "None");

		// Mining ships deal in ores and uranium.
		populateDefaultTradeRecipe(ShipType.MINING, new ItemStack(Material.EMERALD, 2), new ItemStack(Material.COAL, 32), null, 8, 0, "None");
		populateDefaultTradeRecipe(ShipType.MINING, new ItemStack(Material.DIAMOND, 1), new ItemStack(Material.EMERALD, 6), null, 3, 20, "None");
		populateDefaultTradeRecipe(ShipType.MINING, MineItems.getIndustrialItem("Uranium 235", 1), new ItemStack(Material.EMERALD, 12), null, 2, 50, "Nuclear Power");

		// Farming ships buy food and sell seeds and animals' goods.
		populateDefaultTradeRecipe(ShipType.FARMING, new ItemStack(Material.EMERALD, 1), new ItemStack(Material.WHEAT, 24), null, 8, 0, "None");
		populateDefaultTradeRecipe(ShipType.FARMING, new ItemStack(Material.EMERALD, 1), new ItemStack(Material.CARROT, 24), null, 8, 0, "None");
		populateDefaultTradeRecipe(ShipType.FARMING, new ItemStack(Material.BONE_MEAL, 16), new ItemStack(Material.EMERALD, 1), null, 6, 0, "None");

		// Industrial ships buy intermediate products and sell advanced parts.
		populateDefaultTradeRecipe(ShipType.INDUSTRIAL, new ItemStack(Material.EMERALD, 3), MineItems.getIndustrialItem("Steel Plate", 16), null, 6, 10, "None");
		// A two-ingredient trade: 6 emeralds plus 4 Plastic Bar give 2 Advanced Circuit, 4 uses,
		// score 30 and the named tech.
		populateDefaultTradeRecipe(ShipType.INDUSTRIAL, MineItems.getIndustrialItem("Advanced Circuit", 2), new ItemStack(Material.EMERALD, 6), MineItems.getIndustrialItem("Plastic Bar", 4), 4, 30, "Advanced Material Processing");
		populateDefaultTradeRecipe(ShipType.INDUSTRIAL, MineItems.getIndustrialItem("Processing Unit", 1), new ItemStack(Material.EMERALD, 16), MineItems.getIndustrialItem("Advanced Circuit", 2), 2, 60, "Advanced Material Processing");

		// Military ships buy explosives and sell ammunition.
		populateDefaultTradeRecipe(ShipType.MILITARY, new ItemStack(Material.EMERALD, 2), MineItems.getIndustrialItem("Explosive", 8), null, 6, 10, "Military");
		populateDefaultTradeRecipe(ShipType.MILITARY, new ItemStack(Material.ARROW, 32), new ItemStack(Material.EMERALD, 2), null, 6, 0, "None");
		populateDefaultTradeRecipe(ShipType.MILITARY, MineItems.getIndustrialItem("Artillery Shell", 2), new ItemStack(Material.EMERALD, 10), null, 2, 40, "Military");
	}

}

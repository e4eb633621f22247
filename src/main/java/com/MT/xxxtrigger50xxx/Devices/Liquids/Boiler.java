package com.MT.xxxtrigger50xxx.Devices.Liquids;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Generators.CombustionGenerator;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Burns solid fuel from the furnace's fuel slot, like the combustion generator, but heats water
 * into steam instead of making power: each burning action turns 60 water into 90 steam, which is
 * pushed into adjacent pipes. Movers may feed it fuel and take the empty buckets left by lava.
 */
public class Boiler extends CombustionGenerator
{
	/**
	 * Each burning action turns 60 water into 90 steam, and both tanks hold 100.
	 */
	private static final long serialVersionUID = -3929409797254451317L;
	
	private static String classSpacedNamed = "Boiler";
	
	public static int neededWater = 60;
	public static int producedSteam = 90;
	
	private short burnLeft = 0;
	
	public Boiler(Location loc)
	{
		super(loc);
		deviceName = classSpacedNamed;
		// No power is made, so it joins a grid as a consumer.
		setPowerGen(0);
		this.addLiquidType(LiquidType.WATER, 100);
		this.addLiquidType(LiquidType.STEAM, 100);
		this.updateDeviceHeadItem();
	}
	
	@Override
	public int getGridScore()
	{
		return 2;
	}
	
	@Override
	public void action()
	{
		if (getFurnace() == null) createFurnace(materialType); // the furnace is transient and is recreated after loading
		if (getGrid() != null)
		{
			// Steam is pushed out first so the tank has room for this action's steam.
			if (getStoredLiquid(LiquidType.STEAM) > 0)
			{
				LiquidUtil.moveLiquids(this, LiquidType.STEAM);
			}
			// Fuel is lit last, so none is spent while water is short or the steam tank is full.
			// Each action needs 60 of the 100 water.
			if (getStoredLiquid(LiquidType.WATER) < neededWater)
			{
				setFailReason("Need more water");
			}
			else if (getStoredLiquid(LiquidType.STEAM) + producedSteam > getMaxLiquid(LiquidType.STEAM))
			{
				setFailReason("Steam tank full");
			}
			else if (burn())
			{
				removeLiquid(LiquidType.WATER, neededWater);
				addLiquid(LiquidType.STEAM, producedSteam);
				getGrid().getLogger().logLiquid(LiquidType.WATER, -neededWater);
				getGrid().getLogger().logLiquid(LiquidType.STEAM, producedSteam);
				// Set only on a successful burn.
				setConsumingPower(true);
				setFailReason("None");
			}
			else
			{
				setFailReason("Need fuel");
			}
			// This runs whatever the outcome, so the furnace flame follows the remaining burn
			// time.
			getFurnace().setBurnTime(burnLeft);
			this.visualUpdate(this.closestPlayerDistance <= 32);
		}
		if (closestPlayerDistance <= 32)
			getFurnace().getInventory().setSmelting(getStatusStack());
	}
	
	/**
	 * Spends one action of burn time, lighting a new fuel item from slot 1 when none is left.
	 * Burn time is twice the item's burn seconds; a lava bucket is emptied, not used up.
	 */
	private boolean burn()
	{
		if (burnLeft <= 0)
		{
			ItemStack vFuel = getFurnace().getInventory().getFuel();
			// The empty bucket left behind by lava stays in the fuel slot and must never be lit
			// again.
			if (TUItems.isValid(vFuel) && vFuel.getAmount() > 0 && vFuel.getType().equals(Material.BUCKET) == false && MineUtil.burnSeconds(vFuel.getType()) > 0)
			{
				// Burn time counts actions: fuel worth 80 burn seconds lasts 160 actions.
				burnLeft = (short) (MineUtil.burnSeconds(vFuel.getType()) * 2);
				if (vFuel.getType().equals(Material.LAVA_BUCKET) == false)
				{
					logItem(vFuel, -1);
					vFuel.setAmount(vFuel.getAmount() - 1);
				}
				else
					vFuel.setType(Material.BUCKET);
			}
		}
		if (burnLeft > 0)
		{
			burnLeft--;
			return true;
		}
		return false;
	}
	
	private ItemStack getStatusStack()
	{
		Material mat = Material.GREEN_CONCRETE;
		String displayName = ChatColor.GREEN + "" + ChatColor.BOLD + "Making Steam";
		int modelID = 9536;
		boolean isOn = this.getPoweredState().equals(PoweredState.ON);
		// "Turned Off" wins over "No Fuel" whenever the device is not ON.
		if (burnLeft <= 0 || isOn == false)
		{
			displayName = ChatColor.RED + "" + ChatColor.BOLD + (isOn ? "No Fuel" : "Turned Off");
			mat = Material.RED_CONCRETE;
			modelID = 9535;
		}
		ArrayList<String> lore = TUItems.basicLore(MineUtil.colon(" Burn Time", burnLeft + "s"));
		// The "/100" shown matches the tank sizes set in the constructor.
		lore.add(MineUtil.colon(" Stored Water", getStoredLiquid(LiquidType.WATER) + "/100"));
		lore.add(MineUtil.colon(" Stored Steam", getStoredLiquid(LiquidType.STEAM) + "/100"));
		if (getFailReason() != null && !getFailReason().equals("None"))
		{
			lore.add(" " + ChatColor.RED + getFailReason());
		}
		return TUItems.setModelData(TUItems.createItem(mat, displayName, lore), modelID);
	}
	
	/**
	 * Registered by MinetorioListener.registerDevices, which calls this for the recipe.
	 */
	public static void addRecipe()
	{
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Liquid Pipe", 4));
		ings.add(MineItems.getIndustrialItem("Iron Plate", 4));
		ings.add(new ItemStack(Material.FURNACE, 1));
		RecipeUtils.addDefaultRecipe(new Boiler(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, true);
	}
}

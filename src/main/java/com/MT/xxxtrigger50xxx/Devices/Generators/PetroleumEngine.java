package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * A generator on a blast furnace that burns petroleum piped in from an oil refinery instead of
 * solid fuel. It keeps the furnace screen of the combustion generator for its status item; movers
 * take nothing out of it.
 */
public class PetroleumEngine extends CombustionGenerator
{
	private static final long serialVersionUID = -3929409797254451316L;
	
	private static String classSpacedNamed = "Petroleum Engine";
	
	public static int petrolPerAction = 10;
	
	public PetroleumEngine(Location loc)
	{
		super(loc);
		setMaterial("BLAST_FURNACE");
		deviceName = classSpacedNamed;
		setPowerGen(40);
		// Ten actions of petroleum can be banked.
		addLiquidType(LiquidType.PETROL, 100);
		this.updateDeviceHeadItem();
	}
	
	@Override
	public void action()
	{
		// A restored engine starts with no furnace, and the code below uses getFurnace() without a
		// null check.
		if (getFurnace() == null) createFurnace(materialType); // the furnace is transient and is recreated after loading
		if (getGrid() != null)
		{
			// Less than petrolPerAction stays in the tank until topped up. A partial amount is
			// never burned.
			if (getStoredLiquid(LiquidType.PETROL) >= petrolPerAction)
			{
				removeLiquid(LiquidType.PETROL, petrolPerAction);
				getGrid().getLogger().logLiquid(LiquidType.PETROL, -petrolPerAction);
				// Each action turns 10 petroleum into getPowerGen() power, which is 40 here.
				getGrid().addPower(this, getPowerGen());
				setProducingPower(true);
				setFailReason("None");
				// A short burn time keeps the block lit while petroleum lasts.
				getFurnace().setBurnTime((short) 2);
			}
			else
			{
				setProducingPower(false);
				setFailReason("Need " + petrolPerAction + " Petroleum");
				// A burn time of 0 lets the furnace block go dark.
				getFurnace().setBurnTime((short) 0);
			}
			this.visualUpdate(this.closestPlayerDistance <= MineMain.distantDistance);
		}
		// The status item in the smelting slot is refreshed only while a player is within 32
		// blocks.
		if (closestPlayerDistance <= 32)
			getFurnace().getInventory().setSmelting(getStatusStack());
	}
	
	private ItemStack getStatusStack()
	{
		Material mat = Material.GREEN_CONCRETE;
		String displayName = ChatColor.GREEN + "" + ChatColor.BOLD + "Producing Power";
		int modelID = 9536;
		boolean isOn = this.getPoweredState().equals(PoweredState.ON);
		// "Turned Off" wins whenever the powered state is not ON, whatever the fuel. "No
		// Petroleum" shows only when the engine is on but idle.
		if (!isProducingPower() || isOn == false)
		{
			displayName = ChatColor.RED + "" + ChatColor.BOLD + (isOn ? "No Petroleum" : "Turned Off");
			mat = Material.RED_CONCRETE;
			modelID = 9535;
		}
		ArrayList<String> lore = TUItems.basicLore(MineUtil.colon(" Stored Petroleum", getStoredLiquid(LiquidType.PETROL) + "/" + getMaxLiquid(LiquidType.PETROL)));
		return TUItems.setModelData(TUItems.createItem(mat, displayName, lore), modelID);
	}
	
	/**
	 * Registered by MinetorioListener.registerDevices, which calls this for the recipe.
	 */
	public static void addRecipe()
	{
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Engine Unit", 4));
		ings.add(MineItems.getIndustrialItem("Steel Plate", 4));
		ings.add(MineItems.getIndustrialItem("Liquid Pipe", 2));
		ings.add(new ItemStack(Material.BLAST_FURNACE, 1));
		RecipeUtils.addDefaultRecipe(new PetroleumEngine(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}
}

/*
 * Defines the advanced assembler, a crude-assembler variant that runs ADVANCED recipes, draws 5
 * power per action and 1 when idle, and has 4 module slots. addDevice registers the class under
 * its display name, adds its item to the guide's manufacturing category and adds a BASIC recipe
 * for it.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

@SuppressWarnings("removal")
public class AdvancedAssembler extends CrudeAssembler
{

	private static final long serialVersionUID = 1283672420942263675L;

	private static String classSpacedNamed = "Advanced Assembler";
	
	public AdvancedAssembler(Location loc)
	{
		super(loc);
		this.deviceName = classSpacedNamed;
		setMaterial("SMITHING_TABLE");
		setNeedsPower(true);
		setIdlePower(1);
		setActionPower(5);
		this.aseemblerType = MTRecipe.RecipeType.ADVANCED;
		updateDeviceHeadItem();
		
		// Gives the assembler a 100-unit capacity for every liquid type.
		for(Device.LiquidType type : Device.LiquidType.values())
			addLiquidType(type, 100);
		setModuleSlots(4);
	}
	
	public static void addDevice()
	{
		//Add to device list
		MinetorioListener.deviceClasses.put(classSpacedNamed, AdvancedAssembler.class);
		
		//Generate and register Item into guide
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.MANUFACTORING, new AdvancedAssembler(null).getDeviceStack(), false);
		
		//Add recipe to list
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		// Recipe inputs are 1 Electronic Circuit, 2 Copper Cable and 6 Iron Plate; a fresh
		// instance with a null location supplies the result stack.
		ings.add(MineItems.getIndustrialItem("Electronic Circuit"));
		ings.add(MineItems.getIndustrialItem("Copper Cable", 2));
		ings.add(MineItems.getIndustrialItem("Iron Plate", 6));
		RecipeUtils.addDefaultRecipe(new AdvancedAssembler(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, true);
	}

}

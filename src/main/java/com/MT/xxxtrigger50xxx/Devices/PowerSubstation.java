package com.MT.xxxtrigger50xxx.Devices;

import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Higher-tier pylon, three grid score against the base pylon, crafted from a pylon, two advanced
 * circuits and an engine unit.
 */
public class PowerSubstation extends PowerPylon{


	private static final long serialVersionUID = -3911232797254451315L;
	private static String classSpacedNamed = "Power Substation";
	
	public PowerSubstation(Location loc) {
		super(loc);
		//material can be changed with this
		setMaterial("OBSERVER"); //set device material by tostring of material name

		deviceName = classSpacedNamed;
		setActionTimer(3);
		setActionPower(2);
		
		setOpenable(true);
		
		//device acts on a grid, acts as power post
		setGridRange(10);
		//device updates UI, either custom or auto
		setUseUI(true);
		//if the items in this device need to be transported to guide (not in a vanilla container like a chest)
		setStoreForm(false);
		updateDeviceHeadItem();
		displayLockedHorizontal = true;		
		
		// Set here and again in postCreate, so the flag holds both for new devices and for ones
		// rebuilt through postCreate.
		isPylon = true;
	}
	@Override
	public void postCreate(boolean isFirstTime) {		
		isPylon = true;
	}
	@Override
	public int getGridScore() {
		return 3;
	}
	
	@Override
	//update visuals
	public void visualUpdate(boolean nearbyPlayer){

		visualIconUpdate(nearbyPlayer, Material.BEACON, 1.);
	}
	public static void addDevice() {
		//registers the device class, its guide entry and its recipe
		MinetorioListener.deviceClasses.put(classSpacedNamed, PowerSubstation.class);
		// A throwaway instance with a null location is built only to read its device stack; the
		// constructor must therefore tolerate a null location.
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new PowerSubstation(null).getDeviceStack(), false); 
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();		
		ings.add(MineItems.getIndustrialItem("Advanced Circuit", 2));
		ings.add((new PowerPylon(null)).getDeviceStack());
		ings.add(MineItems.getIndustrialItem("Engine Unit"));
		
		RecipeUtils.addDefaultRecipe(new PowerSubstation (null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);		
	}
	
	
}

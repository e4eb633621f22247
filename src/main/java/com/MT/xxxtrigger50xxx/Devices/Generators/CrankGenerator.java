/*
 * Implements a hand-cranked generator: on each action while on a grid, one crank is turned into
 * one delivery of its 5 power and the flag is cleared, so power is produced only in an action that
 * follows a crank.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;
import com.MT.xxxtrigger50xxx.StoryTeller;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class CrankGenerator extends Device
{
	private static final long serialVersionUID = -1819409797254451315L;

	private StoryTeller.CloudEnviroment cEnv;
	/**
	 * This flag is set from outside this class; each action uses up at most one crank, so several
	 * cranks between actions still give power only once.
	 */
	public boolean cranked = false;
	
	public CrankGenerator(Location loc)
	{
		super(loc);
		setMaterial("LEVER");
		deviceName = "Crank Generator";
		setActionTimer(1);
		setOpenable(true);
		setGridRange(5);
		setStoreForm(false);
		setPowerGen(5);
	}
	
	@Override
	public void updateUI()
	{}
	
	@Override
	public void action()
	{
		if (getGrid() == null) return;
		
		if (cranked)
		{
			setProducingPower(true);
			this.getGrid().addPower(this,getPowerGen());
			cranked=false;
		}
		else
		{
			setProducingPower(false);
		}
	}
	
	public StoryTeller.CloudEnviroment getCloudEnviroment()
	{
		return cEnv;
	}
	
	/**
	 * Registers a crude recipe of redstone and a lever, using a null-location instance only for
	 * its device stack.
	 */
	public static void addRecipe()
	{
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.REDSTONE));
		ings.add(new ItemStack(Material.LEVER));
		RecipeUtils.addDefaultRecipe(new CrankGenerator(null).getDeviceStack(), ings, MTRecipe.RecipeType.CRUDE, false);
	}
}

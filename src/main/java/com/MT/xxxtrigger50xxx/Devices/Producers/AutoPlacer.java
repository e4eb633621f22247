/*
 * Each action takes one block item from the inputs and sets the block directly in front of the
 * device to that material. The checks run in a fixed order: power, player distance with chunk
 * loading, build permission and devices, whether the spot is open, and finally whether an input
 * qualifies. Power is charged only after a block is placed. getPlaceable picks the first input
 * stack that passes its filter, and action takes one item from that stack.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.ItemStack;

/**
 * Places a block from its inputs on this device's facing side, the opposite of the Auto Breaker.
 * It only places into air, water or lava, never over a device, and only where its placer may
 * build.
 */
public class AutoPlacer extends Device
{

	private static final long serialVersionUID = 7232923070728037024L;
	private static String classSpacedNamed = "Auto Placer";

	public AutoPlacer(Location loc)
	{
		super(loc);
		
		//Base params
		setMaterial("DROPPER");
		deviceName = classSpacedNamed;
		setActionTimer(3);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(3);
		// Input and output slots and the UI layout come from the automatic helpers, which updateUI
		// also relies on.
		useAutoSlots();
		setUsingAutoUI(true);
		setPollutionGen(2);
		
		//Renders
		updateDeviceHeadItem();
	}
	
	public void updateUI()
	{
		useAutoUI();
	}
	
	public ArrayList<String> extraInfoLore()
	{
		return MineUtil.wrapText("Places the first block from its input slots in front of it, into air, water or lava.", 45, ChatColor.WHITE, 1);
	}
	
	public void visualUpdate(boolean activeAction)
	{
		//Icon update
		visualIconUpdate(activeAction, Material.SMOOTH_STONE, 0.5);
	}

	@Override
	public void action()
	{	
		// Without power it returns without setting a fail reason, so the reason set earlier is
		// left as it was.
		if(!isPowered() || !this.getGrid().hasPower(this.getActionPower()))
		{
			return;
		}
		// Both conditions must hold to stop: a distant player is fine while the chunk stays
		// loaded.
		if(closestPlayerDistance > MineMain.distantDistance && !isChunkLoaded())
		{
			this.setFailReason("Need player nearby");
			return;
		}
		BlockFace facing = this.getFacing();
		Block block = this.getLocation().getBlock().getRelative(facing);
		
		// Missing build permission and an existing device give the same fail reason.
		if(!MinetorioListener.canBuild(this, block.getLocation()) || Device.isDevice(block.getLocation()))
		{
			this.setFailReason("Permission needed for block place");
			return;
		}
		Material there = block.getType();
		// The fluids are replaced by the new block; anything else, including plants and snow
		// layers, blocks placement.
		if(!there.equals(Material.AIR) && !there.equals(Material.CAVE_AIR) && !there.equals(Material.WATER) && !there.equals(Material.LAVA))
		{
			this.setFailReason("Block in the way");
			return;
		}
		ItemStack stack = getPlaceable();
		if(stack == null)
		{
			this.setFailReason("No block to place");
			return;
		}
		// Only the material is copied, so the block gets that material's default block data, not
		// any state carried by the item.
		block.setType(stack.getType());
		logItem(stack, -1);
		stack.setAmount(stack.getAmount() - 1);
		getGrid().consumePower(this, this.getActionPower());
		setConsumingPower(true);
		this.setFailReason("None");
		
		//Play a sound
		if(closestPlayerDistance <= MineMain.closeDistance)
		{
			block.getWorld().playSound(block.getLocation(), Sound.BLOCK_LODESTONE_PLACE, 1, 1);
		}
	}
	
	/**
	 * The first input stack that is a plain block: device items and other items of this plug-in
	 * are never placed as blocks.
	 */
	private ItemStack getPlaceable()
	{
		for(ItemStack stack : this.getInputItems())
		{
			// The isAir test is added on top of isBlock. Stacks named as devices or marked as this
			// plug-in's items are skipped even when they are blocks.
			if(TUItems.isValid(stack) && stack.getType().isBlock() && !stack.getType().isAir()
					&& Device.getDeviceStackName(stack) == null && !MineItems.isMinetorioItem(stack))
			{
				return stack;
			}
		}
		return null;
	}
	
	public static void addDevice()
	{
		MinetorioListener.deviceClasses.put(classSpacedNamed, AutoPlacer.class);
		
		// The menu entry and the recipe each build their own device stack from a fresh instance
		// with no location.
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.AUTOMATION, new AutoPlacer(null).getDeviceStack(), false);
		
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.CLOCK));
		ings.add(new ItemStack(Material.DROPPER));
		ings.add(new ItemStack(Material.SMOOTH_STONE, 7));
		RecipeUtils.addDefaultRecipe(new AutoPlacer(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, true);
	}
}

/*
 * Breaks the block directly in front of the device on each action and puts its drops in the
 * device's output slot. The constructor sets fixed power, timer, module and UI parameters.
 * action() checks, in order, power, output space, a nearby player or loaded chunk, build
 * permission and the target block, and only then picks a tool from the input items. Block items in
 * the inputs act as a whitelist of targets, and pickaxes in the inputs are both the tool and what
 * gets worn down. Most failed checks record a fail reason instead of breaking.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.ItemStack;

public class AutoBreaker extends Device
{

	private static final long serialVersionUID = 7232923070728037023L;
	/**
	 * Used both as the device name and as the registry key in addDevice, so all three stay in step
	 * through this one value.
	 */
	private static String classSpacedNamed = "Auto Breaker";

	public AutoBreaker(Location loc)
	{
		super(loc);
		
		//Base params
		setMaterial("DISPENSER");
		deviceName = classSpacedNamed;
		setActionTimer(3);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(3);
		useAutoSlots();
		setUsingAutoUI(true);
		setPollutionGen(5);
		
		//Module slots
		setModuleSlots(3);
		setUseProdModules(false);
		
		//Renders
		updateDeviceHeadItem();
	
		
	}
	
	public void updateUI()
	{
		useAutoUI();
	}
	
	public ArrayList<String> extraInfoLore()
	{
		return MineUtil.wrapText("Placing a block in a input slot will make the autobreaker only break the block in front of it if its that type of block. "
				+ "Otherwise without any block in an input slot the device will break whatever is in front of it.", 45, ChatColor.WHITE, 1);
	}
	
	public void visualUpdate(boolean activeAction)
	{
		//Icon update
		visualIconUpdate(activeAction, Material.GOLDEN_PICKAXE, 1);
	}

	@Override
	public void action()
	{	
		// The device must be on and the grid must be able to supply the full action power;
		// otherwise it returns without setting any fail reason.
		if(isPowered() && this.getGrid().hasPower(this.getActionPower()))
		{
			if(getOutputSlot() != -1)
			{
				// Either condition is enough: a player within distantDistance, or a loaded chunk
				// even with no player near.
				if(closestPlayerDistance <= MineMain.distantDistance || isChunkLoaded())
				{		
					BlockFace facing = this.getFacing();
					Block block = this.getLocation().getBlock().getRelative(facing);
					
					//Make sure the block may be broken here
					if(MinetorioListener.canBuild(this, block.getLocation()))
					{
						// Another device in front is never broken; this returns silently without a
						// fail reason.
						if(Device.isDevice(block.getLocation())) return;
						
						//Ignore air, water, lava and unbreakable blocks
						if(!block.getType().equals(Material.AIR) && !block.getType().equals(Material.WATER) && !block.getType().equals(Material.LAVA) && block.getType().getHardness() != -1) 
						{
							//Target check
							ArrayList<Material> targetType = this.getTargets();
							// An empty target list means anything breakable qualifies; otherwise
							// the block's type must match one of the block items in the input
							// slots.
							if(targetType.size() == 0 || (targetType.size() != 0 && targetType.contains(block.getType())))
							{			
								//Break the block
								ItemStack bestPickaxe = getBestPickaxe();
								ItemStack stonePickaxe = this.getStonePickaxe();
								ItemStack chosenPickaxe = null;
								// The stone pickaxe is tried first, so it takes the wear whenever
								// it suits the block, and the best pickaxe is used only when it
								// does not.
								if(stonePickaxe != null && block.isPreferredTool(stonePickaxe))
								{
									chosenPickaxe = stonePickaxe;
								}						
								if(chosenPickaxe == null && bestPickaxe != null && block.isPreferredTool(bestPickaxe))
								{
									chosenPickaxe = bestPickaxe;
								}

								if(chosenPickaxe != null)
								{
									// Wear is applied before the drops are read, using the same
									// chosen stack that getDrops is given.
									MineUtil.damageItemStack(chosenPickaxe, this.getLocation(), this.getInventory());
									Collection<ItemStack> drops = block.getDrops(chosenPickaxe);
									for(ItemStack drop : drops)
									{
										// Checked again for every drop; each drop that goes into
										// the output slot consumes action power, so a block with
										// two drops costs twice, and drops with no slot fall into
										// the world at the block's center.
										if(this.getOutputSlot() != -1)
										{
											getInventory().setItem(this.getOutputSlot(), drop);
											getGrid().consumePower(this, this.getActionPower());
											setConsumingPower(true);
										}
										else
										{
											block.getWorld().dropItemNaturally(TUMaths.centerLocation(block.getLocation(), 0.5), drop);
										}
									}
									// Cleared only after getDrops, which reads the block's current
									// type.
									block.setType(Material.AIR);

									//Play a sound
									if(closestPlayerDistance <= MineMain.closeDistance)
									{
										block.getWorld().playSound(block.getLocation(), Sound.BLOCK_CALCITE_BREAK, 1, 1);									
									}
								}
								else if(stonePickaxe == null && bestPickaxe == null)
								{
									this.setFailReason("Missing pickaxe");
								}
								else
								{
									// Reached when a pickaxe exists but neither candidate is a
									// preferred tool, e.g. only a wooden pickaxe facing iron ore.
									this.setFailReason("Need better tool");
								}
							}
							else
							{
								this.setFailReason("Waiting for target material");
							}
						}
						else this.setFailReason("Nothing to break");
					}
					else this.setFailReason("Permission needed for block break");					
				}
				else this.setFailReason("Need player nearby");
			}
			else this.setFailReason("No output space");
		}			
	}
	
	/**
	 * Any valid input item whose material name contains PICKAXE counts, whatever its tier.
	 */
	private ArrayList<ItemStack> getPicks()
	{
		ArrayList<ItemStack> picks = new ArrayList<ItemStack>();
		for(ItemStack stack : this.getInputItems())
		{
			if(TUItems.isValid(stack))
			{
				if(stack.getType().toString().contains("PICKAXE")) picks.add(stack);
			}
		}		
		return picks;
	}
	
	/**
	 * Only block materials become targets, so pickaxes in the same inputs never count as targets.
	 */
	private ArrayList<Material> getTargets()
	{
		ArrayList<Material> materials = new ArrayList<Material>();
		for(ItemStack stack : this.getInputItems())
		{
			if(TUItems.isValid(stack))
			{
				if(stack.getType().isBlock()) materials.add(stack.getType());
			}
		}		
		return materials;
	}
	
	/**
	 * A wooden pickaxe is replaced by any other pickaxe, stone by iron or better, and iron by diamond or netherite.
	 * Netherite returns at once. For example, inputs [wooden, iron] give iron.
	 */
	private ItemStack getBestPickaxe()
	{
		// The first pickaxe seen is kept as is; a later one replaces it only under the rules
		// above, so inputs [stone, wooden] give stone.
		ItemStack best = null;
		for(ItemStack pickaxe : this.getPicks())
		{
			if(best == null) best = pickaxe;
			else
			{
				if(best.getType().equals(Material.WOODEN_PICKAXE) && !pickaxe.getType().equals(Material.WOODEN_PICKAXE)) best = pickaxe;
				if(best.getType().equals(Material.STONE_PICKAXE) && (pickaxe.getType().equals(Material.IRON_PICKAXE) || pickaxe.getType().equals(Material.DIAMOND_PICKAXE) || pickaxe.getType().equals(Material.NETHERITE_PICKAXE))) best = pickaxe;
				if(best.getType().equals(Material.IRON_PICKAXE) && (pickaxe.getType().equals(Material.DIAMOND_PICKAXE) || pickaxe.getType().equals(Material.NETHERITE_PICKAXE))) best = pickaxe;
			}
			if(best != null)
			{
				if(best.getType().equals(Material.NETHERITE_PICKAXE))
				{
					return best;
				}
			}			
		}		
		return best;
	}
	
	/**
	 * Returns the first stone pickaxe among the input items, or null when there is none.
	 */
	private ItemStack getStonePickaxe()
	{
		for(ItemStack stack : this.getInputItems())
		{
			if(stack.getType().equals(Material.STONE_PICKAXE)) return stack;
		}
		return null;
	}
		
	public static void addDevice()
	{
		//Register the device class
		MinetorioListener.deviceClasses.put(classSpacedNamed, AutoBreaker.class);
		
		//Register with ItemMenu
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.AUTOMATION, new AutoBreaker(null).getDeviceStack(), false);
		
		//Crafting recipe
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.CLOCK));
		ings.add(new ItemStack(Material.DISPENSER));
		ings.add(new ItemStack(Material.SMOOTH_STONE, 7));
		// The recipe takes one clock, one dispenser and seven smooth stone.
		RecipeUtils.addDefaultRecipe(new AutoBreaker(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, true);
	}

}

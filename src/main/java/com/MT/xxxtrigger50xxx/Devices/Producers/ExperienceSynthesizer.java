/*
 * Turns input items into stored experience, one item per powered action. Once at least 7.1 points
 * are stored, it exchanges them with a glass bottle for an experience bottle. On each action it
 * first tries to absorb a non-bottle item while stored experience is below 7.1. Only when nothing
 * was absorbed does it bottle. Otherwise it records a fail reason explaining why it is idle.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;

public class ExperienceSynthesizer extends Device {
	private static final long serialVersionUID = 4211610198705429712L;
	private static String classSpacedNamed = "Experience Synthesizer";
	public ExperienceSynthesizer(Location loc) {
		super(loc);
		setMaterial("PRISMARINE_BRICK_SLAB");
		deviceName = classSpacedNamed;
		setIdlePower(1);
		setActionTimer(1);
		setActionPower(10);
		setPollutionGen(2);
		setUseUI(true);
		useAutoSlots();
		useAutoUI();
		setModuleSlots(6);
	}

	@Override
	public int getGridScore() {return 4;}
	@Override
	public void updateUI() {useAutoUI();}

	@Override
	public ArrayList<String> extraInfoLore() {
		return TUItems.basicLore(
			MineUtil.colon(" Stored EXP", (""+TUMaths.roundDouble(exp, 3)+"/7.1")),
			MineUtil.colon(" Last Extracted", ""+TUMaths.roundDouble(lastEXP, 3))
		);
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.EXPERIENCE_BOTTLE, 0.5);
	}

	private double exp = 0, lastEXP = 0;

	@Override
	public void action() {
		if (isPowered() && getGrid().hasPower(getActionPower())) {
			boolean extracted = false;
			ItemStack glassBottle = null;
			// Glass bottles are only remembered, and the last one seen wins. The first other item
			// found is absorbed and ends the loop, so stored experience can go past 7.1: 7.0 plus
			// an amethyst shard gives 8.0.
			for (ItemStack item : getInputItems()) {
				if (item.getType().equals(Material.GLASS_BOTTLE)) glassBottle = item;
				else if (exp < 7.1) {
					extracted = true;
					double gained = getExperience(item);
					// On a productivity tick the gain is doubled, so an amethyst shard adds 2.
					if (productivityTick()) gained *= 2d;
					lastEXP = gained;
					exp += lastEXP;
					item.setAmount(item.getAmount() - 1);
					if (closestPlayerDistance <= 8) getLocation().getWorld().playSound(getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 0.5f, 2f);
					incrementProductivity();
					break;
				}
			}
			// Bottling runs only on actions where no item was absorbed.
			if (!extracted) { //do bottling
				if (glassBottle != null) {
					if (getOutputSlot() != -1) {
						if (exp >= 7.1) {
							// Subtracting keeps any surplus, so 8.0 stored leaves 0.9 after one
							// bottle.
							exp -= 7.1;
							glassBottle.setAmount(glassBottle.getAmount() - 1);
							getInventory().setItem(getOutputSlot(), new ItemStack(Material.EXPERIENCE_BOTTLE));
							if (closestPlayerDistance <= 8) getLocation().getWorld().playSound(getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 0.5f, 1.8f);
						} else setFailReason("Need at least 7.1 stored EXP");
					} else setFailReason("No output slot");
				} else {
					if (exp >= 7.1) setFailReason("Missing glass bottle");
					else setFailReason("Nothing to extract");
				}
			}
		}
	}
	/**
	 * Gains per item, for example redstone 0.1 or lapis 0.25; Minetorio items and any material not
	 * listed give 0.01. Seven amethyst shards reach only 7.0, so an eighth is needed before a
	 * bottle can be made.
	 */
	public static double getExperience(ItemStack stack) {
		if (!MineItems.isMinetorioItem(stack)) {
			Material material = stack.getType();
			if (material.equals(Material.REDSTONE)) return 0.1;
			else if (material.equals(Material.LAPIS_LAZULI)) return 0.25;
			else if (material.equals(Material.AMETHYST_SHARD)) return 1;
			else if (material.equals(Material.SPIDER_EYE) || material.equals(Material.ENDER_PEARL) || material.equals(Material.BONE)
				|| material.equals(Material.ROTTEN_FLESH) || material.equals(Material.SLIME_BALL) || material.equals(Material.MAGMA_CREAM)) return 0.2;
		}
		return 0.01;
	}
	/**
	 * Registers the device under its display name in the automation menu and adds a basic recipe
	 * of circuits, lapis blocks and a redstone block.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, ExperienceSynthesizer.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.AUTOMATION, new ExperienceSynthesizer(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Electronic Circuit", 3));
		ings.add(new ItemStack(Material.LAPIS_BLOCK,2));
		ings.add(new ItemStack(Material.REDSTONE_BLOCK));
		RecipeUtils.addDefaultRecipe(new ExperienceSynthesizer(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, true);
	}
}

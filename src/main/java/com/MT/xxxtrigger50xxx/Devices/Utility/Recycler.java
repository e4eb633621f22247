/*
 * Breaks one recyclable input item back into part of its ingredients each time the device acts,
 * and pays action power only when an item was taken apart. action() picks the first usable input
 * stack and gets an ingredient list from the item's own Minetorio recipe or, when enabled, from
 * the vanilla recycle table. It then rolls each ingredient against returnPercent and writes the
 * results into free output slots. addDevice registers the device class, its menu entry and its
 * crafting recipe.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public class Recycler extends Device {

	private static String classSpacedNamed = "Recycler";
	/**
	 * Chance, from 0 to 1, that each unit of an ingredient counts toward the return; extraInfoLore
	 * shows it as a whole percent, so 0.5 reads as 50%.
	 */
	private double returnPercent;

	public Recycler(Location loc) {
		super(loc);
		this.deviceName = classSpacedNamed;
		this.setMaterial("LOOM");
		this.setActionPower(5);
		this.setIdlePower(1);
		this.setActionTimer(1);
		this.useAutoSlots();
		this.setOpenable(true);
		this.setUseUI(true);
		returnPercent = 0.5;
	}

	@Override
	public void action() {
		if (getGrid() == null) {
			return;
		}
		// Checked before scanning so a full output stops the device with a visible reason; later
		// checks repeat it because each write can fill the last slot.
		if (getOutputSlot() == -1) {
			setFailReason("No output space");
			return;
		}

		boolean working = false;
		for (ItemStack input : getInputItems()) {
			if (getOutputSlot() == -1) {
				break;
			}
			if (input == null || input.getAmount() <= 0) {
				continue;
			}

			Material type = input.getType();
			if (!RecipeUtils.hasRecycleRecipe(type)) {
				continue;
			}

			ItemStack single = input.clone();
			single.setAmount(1);
			if (!isUndamagedTool(single)) {
				continue;
			}

			List<ItemStack> ingredients = null;
			boolean isVanilla = true;

			if (MineItems.isMinetorioItem(single)) {
				MTRecipe mtRecipe = RecipeUtils.getFirstRecipe(single);
				if (mtRecipe != null) {
					ingredients = mtRecipe.getIngredientsRemoveLiquids();
					isVanilla = false;
				}
			}

			// A Minetorio item that has no recipe of its own also reaches the vanilla table here.
			if (isVanilla && MineMain.useVanillaRecycing) {
				ingredients = RecipeUtils.getRecycleIngredients(type);
			}
			if (ingredients == null) {
				continue;
			}

			// One input is taken before any output is placed, so if output space runs out partway
			// through the list, the ingredients after that point are not produced.
			input.setAmount(input.getAmount() - 1);
			for (ItemStack ing : ingredients) {
				int returned = 0;
				// Each unit is rolled separately and the count is then capped at one, so an
				// ingredient gives at most one item: 4 units at 0.5 give one item with chance 1 -
				// 0.5^4 = 0.9375, and otherwise none.
				for (int i = 0; i < ing.getAmount(); i++) {
					if (Math.random() < returnPercent) {
						returned++;
					}
				}
				if (returned <= 0) {
					continue;
				}
				if (returned > 1) {
					returned = 1;
				}

				ItemStack output = ing.clone();
				output.setAmount(returned);
				int slot = getOutputSlot();
				if (slot == -1) {
					break;
				}
				getInventory().setItem(slot, output);
			}

			working = true;
			// At most one item is recycled per action call.
			break;
		}

		if (working) {
			getGrid().consumePower(this, getActionPower());
			setConsumingPower(true);
			if (closestPlayerDistance <= 6) {
				getLocationREADONLY().getWorld().playSound(getLocationREADONLY(), Sound.BLOCK_BEEHIVE_SHEAR, .5f, .5f);
			}
		}
	}

	@Override
	public void updateUI() {
		useAutoUI();
	}

	@Override
	public ArrayList<String> extraInfoLore() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(ChatColor.YELLOW + "Returns " + (int) (returnPercent * 100) + "% of ingredients");
		return lore;
	}

	private boolean isUndamagedTool(ItemStack stack) {
		ItemMeta itemMeta;
		// Items whose meta is not Damageable count as undamaged, and damageable ones pass only at
		// exactly zero damage.
		if ((itemMeta = stack.getItemMeta()) instanceof Damageable) {
			Damageable damageable = (Damageable) itemMeta;
			if (damageable.getDamage() == 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	private static final long serialVersionUID = 1L;

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, Recycler.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.AUTOMATION, new Recycler(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Steel Plate", 5));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit", 2));
		RecipeUtils.addDefaultRecipe(new Recycler(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}
}

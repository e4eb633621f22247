/*
 * Converts copper items one oxidation stage up or down, one item per input stack on each action.
 * action takes a single item from every input stack, rewrites its material with deoxidizeCopper or
 * oxidizeCopper depending on the deo toggle, and writes it to an output slot, drawing action power
 * from the grid only if at least one item moved. Clicking UI slot 13 flips the toggle, and
 * extraInfoLore shows its current value. The two static conversion methods work on material names,
 * stripping and re-adding the WAXED_ prefix so that waxed items stay waxed.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class CopperChamber extends Device{
	private static final long serialVersionUID = 1L;

	private static String classSpacedNamed = "Copper Chamber";
	
	/**
	 * True means deoxidize mode, which is the default; onUIClick flips it.
	 */
	private boolean deo = true;
	
	public CopperChamber(Location loc) {
		super(loc);

		deviceName = classSpacedNamed;
		
		setMaterial("WAXED_COPPER_BULB");
		setActionPower(2);
		setIdlePower(1);
		setActionTimer(1);
		useAutoSlots();
		setOpenable(true);
		setUseUI(true);
		updateDeviceHeadItem();	
	}
	
	@Override
	public void updateUI() {
		useAutoUI();
	}
	
	@Override
	public void action() {
		if (getGrid() == null) {
			return;
		}
		
		// This returns early when no slot is free at all; the loop checks again for each item
		// because every converted item fills a slot.
		if (getOutputSlot() == -1) {
			setFailReason("No output space");
			return;
		}
		
		boolean working = false;
		
		// Each input stack gives up one item per action, and each converted item is written to
		// the first empty output slot; once none is left, the remaining inputs wait.
		for (ItemStack input : getInputItems()) {
			int outSlot = getOutputSlot();
			if (outSlot == -1) {
				break;
			}
			// The input loses one item even when the conversion returns false, so a non-copper
			// item passes into the output unchanged.
			ItemStack splitStack = input.clone();
			splitStack.setAmount(1);
			input.setAmount(input.getAmount() - 1);
			
			if (deo) {
				deoxidizeCopper(splitStack);
			}else {
				oxidizeCopper(splitStack);
			}
			getInventory().setItem(outSlot, splitStack);
			
			// closestPlayerDistance comes from Device; the sound plays only when a player is
			// within 6 blocks.
			if (closestPlayerDistance <= 6) {
				getLocationREADONLY().getWorld().playSound(getLocationREADONLY(), Sound.BLOCK_BEEHIVE_SHEAR, 0.5f, 0.5f);
				
			}
			
			working = true;
		}
		if (working) {
			setActionPower(getActionPower());
			getGrid().consumePower(this, getActionPower());
			setConsumingPower(true);
		}
	}
	
	@Override
	public void onUIClick(InventoryClickEvent event) {
	
		// Slot 13 is the toggle; calling updateUI redraws the screen so it shows the new mode.
		if (event.getSlot() == 13) {
			deo = !deo;
			
			((Player)event.getWhoClicked()).playSound(event.getWhoClicked(), Sound.UI_BUTTON_CLICK,1.0f,1.0f);
			updateUI();
		}
	}
	
	@Override
	public ArrayList<String> extraInfoLore(){
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Deoxidize",new StringBuilder().append(deo).append(" ").toString()));
	

		lore.add(" ");
		lore.add(ChatColor.YELLOW + " -> Click to toggle");
		
		return lore;
	}
	
	/**
	 * Prefixes run in oxidation order, and the empty string stands for the unoxidized base name.
	 */
	private static final String[] stages = { "", "EXPOSED_", "WEATHERED_", "OXIDIZED_" };

	public static boolean oxidizeCopper(ItemStack stack) {
        if (stack == null) return false;
        Material type = stack.getType();
        String name = type.name();

        // Allow non-block copper too (like lightning rod)
        if (!name.contains("COPPER") && !name.contains("LIGHTNING_ROD")) {
            return false;
        }

        boolean waxed = false;
        if (name.startsWith("WAXED_")) {
            waxed = true;
            name = name.substring(6); // Remove "WAXED_"
        }

        // Special case: only full copper block -> exposed copper
        if (name.equals("COPPER_BLOCK")) {
            Material next = waxed ? Material.WAXED_EXPOSED_COPPER : Material.EXPOSED_COPPER;
            stack.setType(next);
            return true;
        }

        // Attempt to advance standard oxidation stages
        for (int i = 0; i < stages.length - 1; i++) {
            // The empty prefix matches every name, so for EXPOSED_CUT_COPPER step 0 tries
            // EXPOSED_EXPOSED_CUT_COPPER, gets null from matchMaterial, and step 1 then yields
            // WEATHERED_CUT_COPPER. For an OXIDIZED_ name, only step 0 can run and it fails, so
            // the method returns false.
            if (name.startsWith(stages[i])) {
                String baseName = name.substring(stages[i].length());
                String nextName = stages[i + 1] + baseName;
                if (waxed) {
                    nextName = "WAXED_" + nextName;
                }
                Material next = Material.matchMaterial(nextName);
                if (next != null) {
                    stack.setType(next);
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean deoxidizeCopper(ItemStack stack) {
        if (stack == null) return false;
        Material type = stack.getType();
        String name = type.name();

        if (!name.contains("COPPER") && !name.contains("LIGHTNING_ROD")) {
            return false;
        }

        boolean waxed = false;
        if (name.startsWith("WAXED_")) {
            waxed = true;
            name = name.substring(6);
        }

        // The block has to be handled separately because its exposed form is EXPOSED_COPPER, while
        // its base form is COPPER_BLOCK rather than COPPER.
        if (name.equals("EXPOSED_COPPER")) {
            Material prev = waxed ? Material.WAXED_COPPER_BLOCK : Material.COPPER_BLOCK;
            stack.setType(prev);
            return true;
        }

        // The search runs from the most oxidized prefix down and never treats the empty prefix as
        // a source. For example, WEATHERED_COPPER_BULB matches at i=2 and becomes
        // EXPOSED_COPPER_BULB, while an unoxidized name matches nothing and returns false.
        for (int i = stages.length - 1; i > 0; i--) {
            if (name.startsWith(stages[i])) {
                String baseName = name.substring(stages[i].length());
                String prevName = stages[i - 1] + baseName;
                if (waxed) {
                    prevName = "WAXED_" + prevName;
                }
                Material prev = Material.matchMaterial(prevName);
                if (prev != null) {
                    stack.setType(prev);
                    return true;
                }
            }
        }

        return false;
    }
	
	/**
	 * Registers the class under its spaced name, then builds a device with a null location twice:
	 * once for the menu stack and once for the recipe result.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, CopperChamber.class);
		
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.AUTOMATION, new CopperChamber(null).getDeviceStack(), false);
		
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Copper Plate",3));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit",1));
		RecipeUtils.addDefaultRecipe(new CopperChamber(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}
}

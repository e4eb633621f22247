/*
 * An assembler that reuses CrudeAssembler's behaviour on a loom block but works from BASIC
 * recipes, drawing 5 power per action and 1 when idle, with three module slots. addDevice
 * registers it and its guide menu stack and adds its own recipe.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class BasicAssembler extends CrudeAssembler {

    public BasicAssembler(Location loc) {
        super(loc);
        deviceName=classSpacedNamed;
        setMaterial("LOOM");
        setNeedsPower(true);
        setIdlePower(1);
        setActionPower(5);
        // Set before updateDeviceHeadItem so the head item is built for this tier.
        aseemblerType = MTRecipe.RecipeType.BASIC;
        updateDeviceHeadItem();
        this.displayRotationOffset=180;
        setModuleSlots(3);
    }

    private static final long serialVersionUID = 1026485010011585452L;

    private static String classSpacedNamed = "Basic Assembler";

    public static void addDevice(){
        MinetorioListener.deviceClasses.put(classSpacedNamed, BasicAssembler.class);
        ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.MANUFACTORING,new BasicAssembler(null).getDeviceStack(), false);

        ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
        ings.add(new ItemStack(Material.COPPER_INGOT,2));
        ings.add(new ItemStack(Material.IRON_BLOCK,1));
        ings.add(new ItemStack(Material.SMOOTH_STONE,6));
        // The assembler is crafted from 2 copper ingots, an iron block and 6 smooth stone using a
        // CRUDE recipe.
        RecipeUtils.addDefaultRecipe(new BasicAssembler(null).getDeviceStack(),ings, MTRecipe.RecipeType.CRUDE,false);
    }

}

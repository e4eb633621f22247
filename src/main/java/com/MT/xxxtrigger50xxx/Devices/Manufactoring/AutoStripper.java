/*
 * Converts one item per action into its plain or base form: logs to stripped logs; any wool,
 * carpet, terracotta, concrete powder, bed, candle or banner to the white or plain version;
 * coloured concrete to white concrete; coloured glass and panes to plain glass; and aged copper to
 * unaged copper. action takes the first input item that matches, charges the grid, logs the
 * change, takes one from that input and writes a one-item result to the output slot. addDevice
 * registers the class, its guide menu stack and its crafting recipe.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.Tag;
import org.bukkit.inventory.ItemStack;

public class AutoStripper extends Device {

    private static final long serialVersionUID = 1L;

    private static String classSpacedNamed = "Auto Stripper";

    /**
     * A null location is accepted here, since addDevice builds throwaway instances only to get the
     * device's item stack.
     */
    public AutoStripper(Location loc) {
        super(loc);
        deviceName = classSpacedNamed;
        setMaterial("STONECUTTER");
        setActionPower(3);
        setIdlePower(1);
        setActionTimer(1);
        useAutoSlots();
        setOpenable(true);
        setUseUI(true);
        setModuleSlots(3);
        setUseProdModules(false);
    }

    @Override
    public void updateUI() {
        useAutoUI();
    }

    @Override
    public void action() {
        if(getGrid()!=null && getGrid().hasPower(getActionPower())){
            // A -1 slot means there is nowhere to put a result, so the device records why and
            // returns before any power is spent.
            if(getOutputSlot()==-1){setFailReason("Not output space"); return;}

            ItemStack in = null;
            ItemStack out = null;
            Sound s = null;

            // Only the first matching input is converted per action, and branch order matters:
            // WHITE_CONCRETE_POWDER is caught by the concrete powder tag before the name check for
            // CONCRETE, which would otherwise turn it into white concrete.
            for(ItemStack i : getInputItems()){
                // Already stripped logs are excluded, otherwise STRIPPED_OAK_LOG would give
                // STRIPPED_STRIPPED_OAK_LOG and Material.valueOf would throw
                // IllegalArgumentException.
                if(Tag.LOGS.isTagged(i.getType()) && !i.getType().toString().contains("STRIPPED_")){

                    in=i;
                    // The clone keeps the input's item meta, and only a single item is produced
                    // whatever the stack size.
                    ItemStack o = i.clone();
                    o.setAmount(1);
                    // For example OAK_LOG becomes STRIPPED_OAK_LOG by prefixing the material name.
                    o.setType(Material.valueOf("STRIPPED_"+i.getType().toString()));
                    out=o;
                    s=Sound.ITEM_AXE_STRIP;
                    break;
                }else if(Tag.WOOL.isTagged(i.getType())){
                    in=i;
                    ItemStack o = i.clone();
                    o.setAmount(1);
                    o.setType(Material.WHITE_WOOL);
                    out=o;
                    s=Sound.UI_LOOM_TAKE_RESULT;
                    break;
                }else if(Tag.WOOL_CARPETS.isTagged(i.getType())){
                    in=i;
                    ItemStack o = i.clone();
                    o.setAmount(1);
                    o.setType(Material.WHITE_CARPET);
                    out=o;
                    s=Sound.UI_LOOM_TAKE_RESULT;
                    break;
                }else if(Tag.TERRACOTTA.isTagged(i.getType())){
                    in=i;
                    ItemStack o = i.clone();
                    o.setAmount(1);
                    o.setType(Material.TERRACOTTA);
                    out=o;
                    s=Sound.UI_STONECUTTER_TAKE_RESULT;
                    break;
                }else if(Tag.CONCRETE_POWDER.isTagged(i.getType())){
                    in=i;
                    ItemStack o = i.clone();
                    o.setAmount(1);
                    o.setType(Material.WHITE_CONCRETE_POWDER);
                    out=o;
                    s=Sound.BLOCK_SAND_BREAK;
                    break;
                }else if(Tag.BEDS.isTagged(i.getType())){
                    in=i;
                    ItemStack o = i.clone();
                    o.setAmount(1);
                    o.setType(Material.WHITE_BED);
                    out=o;
                    s=Sound.BLOCK_SAND_BREAK;
                    break;
                }else if(Tag.CANDLES.isTagged(i.getType())){
                    in=i;
                    ItemStack o = i.clone();
                    o.setAmount(1);
                    o.setType(Material.WHITE_CANDLE);
                    out=o;
                    s=Sound.BLOCK_SAND_BREAK;
                    break;
                }else if(Tag.BANNERS.isTagged(i.getType())){
                    in=i;
                    ItemStack o = i.clone();
                    o.setAmount(1);
                    o.setType(Material.WHITE_BANNER);
                    out=o;
                    s=Sound.BLOCK_SAND_BREAK;
                    break;
                }else{
                    // Types without a matching tag are matched by substrings of the material name.
                    String t = i.getType().toString();
                    // For example RED_CONCRETE becomes WHITE_CONCRETE.
                    if(t.contains("CONCRETE")){
                        in=i;
                        ItemStack o = i.clone();
                        o.setAmount(1);
                        o.setType(Material.WHITE_CONCRETE);
                        out=o;
                        s=Sound.UI_LOOM_TAKE_RESULT;
                        break;
                    }else if(t.contains("GLASS") && t.contains("_PANE")){
                        in=i;
                        ItemStack o = i.clone();
                        o.setAmount(1);
                        o.setType(Material.GLASS_PANE);
                        out=o;
                        s=Sound.UI_LOOM_TAKE_RESULT;
                        break;
                    }else if(t.contains("GLASS") && !t.contains("_PANE")){
                        in=i;
                        ItemStack o = i.clone();
                        o.setAmount(1);
                        o.setType(Material.GLASS);
                        out=o;
                        s=Sound.UI_LOOM_TAKE_RESULT;
                        break;
                    }else if((t.contains("COPPER") || t.contains("LIGHTNING_ROD"))
                            && (t.contains("EXPOSED_") || t.contains("WEATHERED_") || t.contains("OXIDIZED_"))
                            ){
                        // Strip the oxidation stage from the copper item
                        in=i;
                        ItemStack o = i.clone();
                        o.setAmount(1);
                        // Removing the stage prefix gives the base name: WEATHERED_CUT_COPPER
                        // becomes CUT_COPPER and WAXED_OXIDIZED_COPPER becomes WAXED_COPPER.
                        String typeStr = t.replace("EXPOSED_", "")
                                .replace("WEATHERED_", "")
                                .replace("OXIDIZED_", "");
                        // The plain copper block is the one type whose base name differs, so
                        // EXPOSED_COPPER, reduced to COPPER, is mapped to COPPER_BLOCK, and the
                        // waxed form likewise.
                        if(typeStr.equals("COPPER")){typeStr="COPPER_BLOCK";}
                        if(typeStr.equals("WAXED_COPPER")){typeStr="WAXED_COPPER_BLOCK";}
                        o.setType(Material.valueOf(typeStr));
                        out=o;
                        s=Sound.ITEM_AXE_STRIP;
                        break;
                    }else{continue;}
                }
            }

            // No convertible input means no power is drawn this action.
            if(in==null || out==null){return;}

            // Power and the logger entries are only recorded once a conversion is certain, with -1
            // for the consumed input and +1 for the produced item.
            setConsumingPower(true);
            getGrid().consumePower(this, getActionPower());
            getGrid().getLogger().logItem(in, -1);
            getGrid().getLogger().logItem(out, 1);

            in.setAmount(in.getAmount()-1);
            // setItem replaces the output slot's contents with the one-item result.
            getInventory().setItem(getOutputSlot(), out);
            // The sound plays only with a player within 8 blocks, quietly at volume 0.2 and pitch
            // 0.8.
            if(MinetorioListener.isPlayerNearby1DOPT(getLocationREADONLY(), 8)) {
                getWorld().playSound(getLocationREADONLY(), s, 0.2f, 0.8f);
            }
        }else{return;}
    }

    /**
     * Registers the device by its spaced name, adds it to the manufacturing guide menu, and adds a
     * CRUDE recipe from a redstone block and a stonecutter.
     */
    public static void addDevice(){
        MinetorioListener.deviceClasses.put(classSpacedNamed, AutoStripper.class);
        ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.MANUFACTORING,new AutoStripper(null).getDeviceStack(), false);

        ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
        ings.add(new ItemStack(Material.REDSTONE_BLOCK));
        ings.add(new ItemStack(Material.STONECUTTER));
        RecipeUtils.addDefaultRecipe(new AutoStripper(null).getDeviceStack(),ings, MTRecipe.RecipeType.CRUDE,true);
    }

}

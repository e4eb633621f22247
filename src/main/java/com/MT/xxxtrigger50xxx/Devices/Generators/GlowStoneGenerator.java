/*
 * Runs a lodestone generator that burns glowstone dust from its inputs to feed a fixed 10 power
 * per action call to its grid. Each dust consumed sets a fuel counter of 180 calls (360 in the
 * Nether) and places one random Nether block in the output slot. action() then spends one fuel per
 * call and only refills once the counter has reached 0. The world type is cached at construction
 * and decides the Nether doubling.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.triggersUtility.SkullCreator;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;

public class GlowStoneGenerator extends Device {
	private static final long serialVersionUID = -313509797254451315L;
	
	
	private static String classSpacedNamed = "Glowstone Generator";
	
	public GlowStoneGenerator(Location loc) {
		super(loc);
		setMaterial("LODESTONE");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setUseUI(true);
		setGridRange(5);
		setRefreshInv(false);
		setPowerGen(10);
		useAutoSlots();
		setIdlePower(0);
		setPollutionGen(0);
		
		// A null location, used for the menu and recipe stacks, leaves worldType unset.
		if (loc!=null) {
			this.worldType=loc.getWorld().getEnvironment().toString();
		}
		this.updateDeviceHeadItem();
		this.setModuleSlots(3);
		this.setUseProdModules(false);
		this.setUseEffModules(false);
	}
	
	@Override
	public void postCreate(boolean isFirstTime) {
		this.setDisplayStackString(SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvOTdiZjU3NzMyOGE4YTE4ZTU0Nzg0NGQxNDQ4NWMwN2JmYjg2YTAyODczZTk5MDc4NDMxNjQ0NTBjYTg4OGYwYiJ9fX0="));
		this.displayRotationOffset=-90;
		this.handleDisplay();
	}
	
	@Override
	public void updateUI() {
		useAutoUI();
		
		// The generator draws no power, so the auto-built info item at slot 13 drops its
		// power-usage line.
		TUItems.removeLoreNoColor(getInventory().getItem(13), "Power Usage");
		
	}
	
	@Override
	public ArrayList<String> extraInfoLore() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Fuel", ""+this.fuel));
		return lore;
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		super.visualIconUpdate(nearbyPlayer,Material.GLOWSTONE_DUST,1.0);
	}
	private int fuel=0;
	private String worldType=null;

		
	@Override
	public void action() {
		if (this.getGrid() != null) {
			
			// Refuelling happens only once fuel is used up, and takes a single dust from the first
			// matching input stack.
			if (fuel <= 0) {
				for (ItemStack stack : getInputItems()) {
					if (stack.getType().equals(Material.GLOWSTONE_DUST)) {

						logItem(stack,-1);
						
						stack.setAmount(stack.getAmount() - 1);
						
						// One dust gives 180 calls of power; in the Nether this doubles to 360.
						int add = 60 * 3;
						
						if (worldType.equals("NETHER")) {
							add *= 2;
						}
						
						if (MinetorioListener.isPlayerNearby2DOPT(this.getLocation(),8)) {
							this.getLocation().getWorld().playSound(this.getLocation(), Sound.BLOCK_SOUL_SAND_BREAK, 1, 1);
						}
						
						// Assigned rather than added, since this branch only runs once fuel has
						// reached 0.
						fuel= add;
						this.generateNetherItem();
						break;
					}
				}
			}
			if (fuel>0) {
				if (MinetorioListener.isPlayerNearby2DOPT(this.getLocation(), 4)) {
					this.getLocation().getWorld().playSound(this.getLocation(), Sound.BLOCK_FURNACE_FIRE_CRACKLE, 0.5f, 1);
					
					// Occasional extra sound, played when the roll over 0–99 comes out at 10 or
					// less.
					if (TUMaths.rollRange(0,99) <= 10) {
						this.getLocation().getWorld().playSound(this.getLocation(), Sound.BLOCK_LODESTONE_PLACE, 0.5f, 0.5f);
					}
				}
				
				this.getGrid().addPower(this,this.getPowerGen());
				this.setProducingPower(true);
				fuel--;
			}
			else {
				this.setFailReason("Missing glowstone");
			}
			
			
		}
	}
	
	/**
	 * Pool of block types that generateNetherItem picks from at random, one block per dust burned.
	 */
	public static ArrayList<Material> netherStacks = new ArrayList<Material>();
	
	static {
		netherStacks.add(Material.WARPED_HYPHAE);
		netherStacks.add(Material.WARPED_STEM);

		netherStacks.add(Material.SOUL_SOIL);
		netherStacks.add(Material.SOUL_SAND);

		netherStacks.add(Material.NETHERRACK);
	}
	
    public void generateNetherItem() {
    	// -1 means the device has no output slot, so nothing is produced; otherwise setItem
    	// replaces whatever the slot held with a single block.
    	if (this.getOutputSlot() != -1) {
			ItemStack stack = new ItemStack(netherStacks.get(TUMaths.rollRange(0,netherStacks.size()-1)));
			getInventory().setItem(this.getOutputSlot(), stack);
			logItem(stack,1);
			
			if (MinetorioListener.isPlayerNearby2DOPT(this.getLocation(), 8)) {
				this.getLocation().getWorld().playSound(this.getLocation(), Sound.PARTICLE_SOUL_ESCAPE, 1, 1);
			}
		}
    }
	
	/**
	 * Registers the class, adds its item to the power menu and adds a basic recipe of 3 polished
	 * andesite, 2 glowstone and 1 magma block.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed,GlowStoneGenerator.class);
		
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new GlowStoneGenerator(null).getDeviceStack(),false);
		
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		
		ings.add(new ItemStack(Material.POLISHED_ANDESITE,3));
		ings.add(new ItemStack(Material.GLOWSTONE,2));
		ings.add(new ItemStack(Material.MAGMA_BLOCK));
		
		RecipeUtils.addDefaultRecipe((new GlowStoneGenerator(null)).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, true);
		
	}
	
}

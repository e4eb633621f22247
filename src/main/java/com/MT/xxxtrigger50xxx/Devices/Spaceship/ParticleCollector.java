/*
 * Collects items from the nebula fields attached to its ship core. Each action tick with enough
 * power rolls every field once and adds one to the counter of the rolled item, up to 100. A
 * counter that has reached 100, or 50 on a productivity tick, resets to 0 and puts one copy of its
 * item in the output slot. extraInfoLore shows these counters along with each field's density and
 * composition chances.
 */
package com.MT.xxxtrigger50xxx.Devices.Spaceship;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Planets.NebulaField;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class ParticleCollector extends Device {
	
	private static final long serialVersionUID = 1L;
	private static String classSpacedNamed = "Particle Collector";
	
	public ParticleCollector(Location loc) {
		super(loc);
		this.deviceName = classSpacedNamed;
		this.setMaterial("LOOM");
		this.setActionPower(5);
		this.setIdlePower(1);
		this.setActionTimer(1);
		this.useAutoSlots();
		this.setOpenable(true);
		this.setUseUI(true);
		this.updateDeviceHeadItem();
		displayLockedHorizontal = true;
		this.setModuleSlots(6);
	}

	@Override
	public void updateUI() {
		this.useAutoUI();
	}
	
	/**
	 * Being transient, this map is null after Java deserialization; the null checks in action and
	 * extraInfoLore recreate it empty, which loses any stored progress.
	 */
	private transient HashMap<ItemStack,Integer> collectedParticles = new HashMap<ItemStack,Integer>();

	@Override
	public void action() {
		if (getGrid() == null) {return;}
		if (getCore() == null) {return;}
		if (collectedParticles == null) {collectedParticles = new HashMap<ItemStack,Integer>();}
		
		if (getGrid().hasPower(getActionPower())){
			for (NebulaField field : getCore().getNebulaFields()) {
				ItemStack rolled = field.rollComposition();
				if (rolled == null) {continue;}
				// Counters are keyed by ItemStack equality, so rolls that return equal stacks
				// share one counter. The cap at 100 stops a counter from growing while the output
				// is full.
				int collected = collectedParticles.getOrDefault(rolled, 0) + 1;
				if (collected > 100) {
					collected = 100;
				}
				collectedParticles.put(rolled,collected);
			}
			if (getOutputSlot() != -1) {
				// The output slot is checked again for each item, because every emission can use
				// up the last free slot; any remaining full counters wait for a later tick.
				for (ItemStack stack : new ArrayList<ItemStack>(collectedParticles.keySet())){
					int particles = collectedParticles.get(stack);
					// Doubling applies only to the value being checked, not the stored count, so a
					// counter of 50 or more emits on a productivity tick.
					if (this.productivityTick()) {
						particles= particles*2;
					}
					if (particles >= 100 && getOutputSlot() != -1) {
						collectedParticles.put(stack, 0);
						getInventory().setItem(getOutputSlot(), stack.clone());
					}
					this.incrementProductivity();
				}
			}else {
		   		setFailReason("Output slots full");
			}
		}else {
	   		setFailReason("Need more power");	
		}
	}
	
	@Override
	public ArrayList<String> extraInfoLore(){
		ArrayList<String> lore = new ArrayList<String>();
		if (collectedParticles == null) {collectedParticles = new HashMap<ItemStack,Integer>();}
		ArrayList<ItemStack> stored = new ArrayList<ItemStack>(collectedParticles.keySet());
		if (stored.size() > 0) {
			lore.add(" ");
			lore.add(MineItems.uiTitle()+ " Stored Particles");
			for (ItemStack stack : stored) {
				int particles = collectedParticles.get(stack);
				if (particles > 0) {
					lore.add(ChatColor.WHITE+ "  - " + TUItems.getItemName(stack) + " " + particles +"/100");
				}
			}
		}
		if (this.getCore() == null) {
			return lore;
		}
	   	ArrayList<NebulaField> fields = this.getCore().getNebulaFields();
	   	if (fields.size() == 0) {
	   		return lore;
	   	}
	   	lore.add(" ");
	   	lore.add(MineItems.uiTitle() + " Nebula Fields");
	   	for (NebulaField field : fields) {
	   		lore.add("  " + ChatColor.WHITE+""+ChatColor.UNDERLINE+field.getFieldName());
		// Density is treated as a fraction; for example, 0.25 is shown as 25.0%.
		lore.add(ChatColor.WHITE + "   Density " + (field.getDensity()*100) + "%");
	   		HashMap<ItemStack,Integer> chances = field.getCompositionChances();
	   		if (chances.size() >0) {
				lore.add(ChatColor.WHITE + "   Nebula Composition");
	   		}
	   		for (ItemStack stack : new ArrayList<ItemStack>(chances.keySet())) {
				int chance = chances.get(stack);
				lore.add(ChatColor.WHITE + "    - " + chance + "% " + TUItems.getItemName(stack));
	   		}
	   	}
		return lore;	
	}
	

    public static void addDevice() {
    	MinetorioListener.deviceClasses.put(classSpacedNamed, ParticleCollector.class);
    	ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.MANUFACTORING, new ParticleCollector(null).getDeviceStack(),false);
    	ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
    	ings.add(MineItems.getIndustrialItem("Low Density Structure",5));
    	ings.add(MineItems.getIndustrialItem("Electric Engine Unit",3));
    	ings.add(MineItems.getIndustrialItem("Processing Unit",3));
    	RecipeUtils.addDefaultRecipe(new ParticleCollector(null).getDeviceStack(),ings, MTRecipe.RecipeType.ADVANCED,true);
    }

}

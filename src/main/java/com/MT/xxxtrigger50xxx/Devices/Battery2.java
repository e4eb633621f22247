/*
 * Models a grid battery that holds an integer charge clamped between 0 and its capacity. Every
 * change to the charge goes through setStored, which does the clamping. It shows the charge in a
 * 27-slot UI and redraws its head icon and colour only when the fill tier changes. Each action
 * drains one unit unless addPower supplied a positive amount since the previous action. addDevice
 * registers the class, its menu stack and its crafting recipe under the name "Battery".
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.SkullCreator;
import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Battery2 extends Device {

	private static final long serialVersionUID = 8502435579795642989L;


	/**
	 * Copied from maxBatteryCapacity when the battery is built, so later changes to the static
	 * value do not affect batteries that already exist.
	 */
	private int capacity;
	private int stored;
	public static int maxBatteryCapacity = 1000;
	
	public Battery2(Location loc) {
		super(loc);
		capacity = maxBatteryCapacity;
		stored = 0;
		
		setMaterial("OBSERVER");
		deviceName = "Battery";
		setActionTimer(5);
		
		setUseUI(true);
		
		setGridRange(10);
		
		setStoreForm(false);
		displayLockedHorizontal = true;
		
		updateDeviceHeadItem();
	}

	@Override
	public void updateUI() {

		// The lore reads stored over capacity, for example " 250/1000".
		ItemStack powerStack = TUItems.createItem(Material.OBSERVER, MineItems.goldBold() + "Power", TUItems.basicLore(MineItems.whiteBold() + " " + stored + "/" + capacity));
		powerStack = TUItems.setModelData(powerStack, 9531);
		
		Inventory inv = this.getInventory();
		inv.setItem(13,powerStack);
		
		ItemStack gPane = MainMenu.createGoldPane();
		// Fills all 27 slots, 0 to 26, with gold panes except slot 13, which holds the power
		// readout.
		for (int i = 0; i <= 26; i++) {
			if (i != 13) inv.setItem(i, gPane);
		}
		
	}



	@Override
	public void action() {
		// Self-discharge runs only while there is charge and a grid. A positive addPower since the
		// last action skips one unit of loss. The flag is cleared here, so the next action drains
		// again unless more charge arrives.
		if (getStored() > 0 && getGrid() != null) {
			if (!recentlyCharged)
				stored--;				
			recentlyCharged = false;
		}
	}

	/**
	 * Preloaded heads, one per fill tier, from battery0 (empty) to battery4 (full).
	 */
	private static ItemStack battery0 = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMGQ2MWFiMDEzNmM2OWQ3Y2FkZGQ1NjZkMmU5YmNiMzVmZGM1ZjllM2NhMzUxZTI3MzYyYWJmMTM3NGM0ZTU4In19fQ==");
	private static ItemStack battery1 = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMzgzZGZjMjM2ZmJkZWZlZTM3YmY2YjZkMTYyYTk3ZDdiZmQ1NGQ5ZDQxM2JkOGQ5YmFkMzdhOTdhMWU0ZDcxMCJ9fX0=");
	private static ItemStack battery2 = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNWNhM2I1MDE3YzkyYjRiYWRjMGVkZjRhNmQxMTVkYjlkODExZTdjMWNkZGY3NjZlOGJkYjkzNzU1ZWU5NzJhNCJ9fX0=");
	private static ItemStack battery3 = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvOTUyODUyNWMwYTc4Mzk4NmQxODYzYjU4YmJiNTExZjgwYWI0MTFkOGRhYTk2Zjg3NGJjZDlmNjU4ODA5YThhOSJ9fX0=");
	private static ItemStack battery4 = SkullCreator.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNDMwOTk2YjgzMTI2Yjc2MTU5NDg4NWQ1MDljZmYyZGExMWNkYTU1NDUwYzhjZjYwYjI4ZGRhY2JjZjAyOTRhMSJ9fX0=");

	/**
	 * Transient, so it is null after loading and the first visualUpdate always redraws.
	 */
	private transient Material lastMaterial;
	@Override
	public void visualUpdate(boolean nearbyPlayer) {

		// Tiers are checked in rising order and each later match overrides the earlier one. With
		// capacity 1000 and 300 stored: above 0 gives orange, at least 250 gives yellow, below 500
		// stops there, so the result is yellow with battery2.
		Material mat = Material.RED_CONCRETE;

		ItemStack displayStack = battery0;
		
		if (getStored() > 0) {
			mat = Material.ORANGE_CONCRETE;
			displayStack = battery1;
		}

		if (getStored() >= capacity * 0.25) {
			mat = Material.YELLOW_CONCRETE;
			displayStack = battery2;
		}

		if (getStored() >= capacity * 0.50) {
			mat = Material.GREEN_CONCRETE;
			displayStack = battery3;
		}

		if (getStored() >= getCapacity()) {
			mat = Material.LIME_CONCRETE;
			displayStack = battery4;
		}
				
		
		
		// Redraws only when the tier colour differs from the last call, so steady batteries do no
		// display work.
		if (lastMaterial == null || (lastMaterial != mat)) {
			updateDisplayStack(displayStack);
			
			if (!MineMain.prettyDevices)
				visualIconUpdate(nearbyPlayer, mat, 1.0);
		}
		
		lastMaterial = mat;
	}

	public int getCapacity() {
		return capacity;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public int getStored() {
		return stored;
	}

	/**
	 * The checks use the parameter, not the field. With capacity 1000, setStored(1200) stores 1000
	 * and setStored(-5) stores 0.
	 */
	public void setStored(int stored) {
		this.stored = stored;
		
		if (stored < 0)
			this.stored = 0;
		
		if (stored > getCapacity())
			this.stored = getCapacity();
		
	}

	public boolean hasPower(int amount) {
		if (getStored() >= amount)
			return true;
		return false;
	}
	
	/**
	 * Does not check hasPower first; removing more than is stored clamps the charge to 0.
	 */
	public void removePower(int amount) {
		setStored(getStored() - amount);
	}
	
	private boolean recentlyCharged = false;
	/**
	 * Only a positive amount sets the flag, so a zero or negative amount does not skip the next
	 * drain. A full battery whose charge is clamped still sets it.
	 */
	public void addPower(int amount) {
		if (amount > 0)
			recentlyCharged = true;
		setStored(getStored() + amount);
	}
	
	/**
	 * Free room, for example 1000 - 300 = 700.
	 */
	public int getUncharged() {
		return getCapacity() - getStored();
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	// Main class registration
	//------------------------------------------------------------------------------------------------------------------------

	private static String classSpacedNamed = "Battery";	
	/**
	 * Builds a Battery2 with a null location twice, only to obtain its device stack for the menu
	 * entry and for the basic recipe (7 smooth stone, a redstone block and a quartz block).
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, Battery2.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new Battery2(null).getDeviceStack(), false);

		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.SMOOTH_STONE, 7));
		ings.add(new ItemStack(Material.REDSTONE_BLOCK));
		ings.add(new ItemStack(Material.QUARTZ_BLOCK));
		RecipeUtils.addDefaultRecipe(new Battery2(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);

	}
	
}

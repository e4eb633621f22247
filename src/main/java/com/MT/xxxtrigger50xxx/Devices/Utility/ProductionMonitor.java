/*
 * Lists what the grid's logger recorded as produced and consumed, one icon per name, over the last
 * 5 seconds, minute and hour. updateUI reads six windows from getGrid().getLogger(), orders the
 * names by their largest hour count and fills up to 45 slots of a six-row inventory. The device
 * does no tick work, and the page is also redrawn when the player clicks in it.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.triggersUtility.TUInterface.TUInventory;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class ProductionMonitor extends Device{
	
	private static final long serialVersionUID = -3339401797254451315L;
	
	public ProductionMonitor(Location loc) {
		super(loc);
		setMaterial("OBSERVER");
		deviceName = "Production Monitor";
		setActionTimer(1);
		setActionPower(0);
		// An idle draw of 1 is the only power cost, since action does nothing.
		setIdlePower(1);
		setOpenable(true);
		setGridRange(0);
		setUseUI(true);
		setStoreForm(false);
		updateDeviceHeadItem();
	}
	
	/**
	 * Six rows: 45 entry slots plus a bottom bar.
	 */
	@Override
	public void recreateInv() {
		inv = TUInventory.createInventory(MineItems.uiTitle() + deviceName, 6, deviceName);
	}

	@SuppressWarnings({ "deprecation" })
	@Override
	public void updateUI() {
		// The bottom bar is rebuilt first, with the info icon at 49. Entry slots are emptied
		// before the grid check, so a device without a grid shows a blank page.
		for(int i=45;i<54;i++) {
			getInventory().setItem(i, MainMenu.createGoldPane());
		}
		getInventory().setItem(49, createInfoIcon());
		
		ItemStack air = new ItemStack(Material.AIR);
		for(int i=0;i<45;i++) {
			inv.setItem(i, air);
		}
		
		int slot = 0;
		
		if(getGrid() == null) return;
		
		// Windows are 5, 60 and 3600 seconds. The true maps feed the Production section and the
		// false maps feed the Consumption section.
		HashMap<String, Integer> secondLogPos = getGrid().getLogger().getLogTimeFrame(true, 5);
		HashMap<String, Integer> secondLogNeg = getGrid().getLogger().getLogTimeFrame(false, 5);
		
		HashMap<String, Integer> minuteLogPos = getGrid().getLogger().getLogTimeFrame(true, 60);
		HashMap<String, Integer> minuteLogNeg = getGrid().getLogger().getLogTimeFrame(false, 60);
		
		HashMap<String, Integer> hourLogPos = getGrid().getLogger().getLogTimeFrame(true, 3600);
		HashMap<String, Integer> hourLogNeg = getGrid().getLogger().getLogTimeFrame(false, 3600);
		
		// Hour entries of both kinds are merged and sorted by count, largest first. A name found
		// in both keeps the position of its larger entry, because putting a key into a
		// LinkedHashMap again does not move it. Only the key order is used afterwards.
		ArrayList<Map.Entry<String, Integer>> jointList = new ArrayList<>(hourLogPos.entrySet());
		jointList.addAll(hourLogNeg.entrySet());
		
		List<Map.Entry<String, Integer>> entryList = jointList;
        entryList.sort((a, b) -> b.getValue().compareTo(a.getValue()));
        
        LinkedHashMap<String, Integer> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> entry : entryList) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        
        ArrayList<String> info = MineUtil.wrapText("These values are from the last measurement of time, not a predicted amount. So 10/m means 10 of that item was made in the past minute.", 45, ChatColor.GRAY, 1);
        
		for(String key : sortedMap.keySet()) {
			ArrayList<String> lore = new ArrayList<String>();
			lore.add(" ");
			lore.addAll(info);
			
			String symbol = "" + ChatColor.GREEN + "↑";
			
			// The 5-second count is divided by 5 for a per-second rate and rounded to 2 places: 12
			// items gives 2.4/s. Minute and hour values are raw counts.
			double ps = TUMaths.roundDouble((secondLogPos.getOrDefault(key, 0))/5.0, 2);
			double pm = minuteLogPos.getOrDefault(key, 0);
			double ph = hourLogPos.getOrDefault(key, 0);
			// A section appears only when at least one of its three numbers is non-zero.
			if(!(ps == 0 && pm == 0 && ph == 0)) {
				lore.add(" ");
				lore.add(MineItems.whiteBold() + " Production");
				lore.add(MineItems.whiteBold() + " ----------------");
				lore.add(" " + symbol + " " + TUMaths.simplifyNumber(ps) + "/s " + 
			symbol + " " + TUMaths.simplifyNumber(pm) + "/m " + 
			symbol + " " + TUMaths.simplifyNumber(ph) + "/h");
			}
			
			double cs = TUMaths.roundDouble((secondLogNeg.getOrDefault(key, 0))/5.0, 2);
			double cm = minuteLogNeg.getOrDefault(key, 0);
			double ch = hourLogNeg.getOrDefault(key, 0);
			if(!(cs == 0 && cm == 0 && ch == 0)) {
				symbol = ChatColor.RED + "↓";
				lore.add(" ");
				lore.add(MineItems.whiteBold() + " Consumption");
				lore.add(MineItems.whiteBold() + " ----------------");
				lore.add(" " + symbol + " " + TUMaths.simplifyNumber(cs) + "/s " + 
			symbol + " " + TUMaths.simplifyNumber(cm) + "/m " + 
			symbol + " " + TUMaths.simplifyNumber(ch) + "/h");
			}
			Material mat = Material.PAPER;
			String name = key;
			
			// Picks the icon. Liquid names get coloured concrete, and Pollution and Power get
			// fixed icons. A vanilla material name uses that material and a formatted name, an
			// industrial item uses its base type, and anything else stays paper.
			boolean liquid = false;
			for(LiquidType type : LiquidType.values()) {
				if(!type.toString().equals(name)) continue;
				liquid = true;
				switch(type) {
				case OIL: mat = Material.BLACK_CONCRETE; break;
				case HEAVYOIL: mat = Material.ORANGE_CONCRETE; break;
				case LIGHTOIL: mat = Material.YELLOW_CONCRETE; break;
				case LUBRICANT: mat = Material.GREEN_CONCRETE; break;
				case PETROL: mat = Material.GRAY_CONCRETE; break;
				case STEAM: mat = Material.WHITE_CONCRETE; break;
				case SULFURIC_ACID: mat = Material.RED_CONCRETE; break;
				case WATER: mat = Material.BLUE_CONCRETE; break;
				default: mat = Material.PURPLE_CONCRETE; break;
				}
				break;
			}
			if(!liquid) {
				boolean custom = false;
				if(name.equals("Pollution")) {
					mat = Material.BROWN_DYE;
					custom = true;
				}
				if(name.equals("Power")) {
					mat = Material.YELLOW_STAINED_GLASS;
					custom = true;
				}
				if(!custom) {
					if(Material.matchMaterial(key) != null) {
						mat = Material.matchMaterial(key);
						name = MineUtil.formatMaterialName(mat);
					}
					else {
						ItemStack comp = MineItems.getIndustrialItem(key);
						if(comp != null) {
							mat = comp.getType();
						}
					}
				}
			}
			
			ItemStack stack = TUItems.createItem(mat, MineItems.goldBold() + name, lore);
			inv.setItem(slot, stack);
			
			slot++;
			
			// Stops after 45 entries, so the bottom bar is never overwritten.
			if(slot >= 45) return;
		}
		
	}

	/**
	 * Any click simply redraws the page with fresh log data.
	 */
	@Override
	public void onUIClick(InventoryClickEvent event) {
		Player player = (Player) event.getWhoClicked();
		updateUI();
		player.playSound(player, Sound.UI_BUTTON_CLICK, .5f, 1);
	}

	@Override
	public void action() {
		
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.GOLD_INGOT, 1);
	}

	/**
	 * Basic recipe: one comparator, one redstone block and 7 smooth stone.
	 */
	public static void addRecipe() {
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.COMPARATOR));
		ings.add(new ItemStack(Material.REDSTONE_BLOCK));
		ings.add(new ItemStack(Material.SMOOTH_STONE, 7));
		RecipeUtils.addDefaultRecipe(new ProductionMonitor(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}

}

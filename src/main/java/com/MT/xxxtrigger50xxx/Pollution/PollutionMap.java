/*
 * Builds a six-row chest menu that maps pollution around the player as a 9-by-5 grid of super
 * chunks, with the player's own super chunk at the centre. Each icon's block, model data, title
 * and lore come from createStack, which reads that super chunk's pollution, damage, biomes, nests
 * and resource zones. The dissipation button flips the menu's "Show Diss" tag and then calls
 * onUpdate on every component, so icons rebuild their stacks and read the new tag. The "Glow"
 * component tag lets the centre icon get its glow back after each rebuild.
 */
package com.MT.xxxtrigger50xxx.Pollution;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterface;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Guide.GuideMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.ResourceZone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PollutionMap {

	public static void openPollutionMap(Player player) {
		TUInterface face = new TUInterface(MineItems.whiteBold()+"Pollution Map", 6);
		for(int i = 45;i<=53;i++) {
			face.addComponent(GuideMenu.pane(Material.ORANGE_STAINED_GLASS_PANE, i));
		}
		SuperChunk sc = SuperChunk.getSuperChunk(player.getLocation());
		String worldName = player.getLocation().getWorld().getName();
		int slot = 0;
		// Rows run from z-2 at the top to z+2 at the bottom, and columns from x-4 to x+4. This
		// fills slots 0 to 44 in order, which puts the player's super chunk at slot 22.
		for(int z = sc.z-2;z<=sc.z+2;z++) {
			for(int x = sc.x-4;x<=sc.x+4;x++) {
				TUIComponent comp = createPollutionIcon(face, x, z, worldName, slot, player);
				// The glow is set on the stack here and recorded as the "Glow" tag, because
				// createStack always returns a stack without glow and onUpdate uses the tag to add
				// it again.
				if(x==sc.x&&z==sc.z) {
					ItemStack stack = comp.getLinkedStack();
					comp.setLinkedStack(TUMaths.addGlow(stack));
					comp.createItemStack();
					comp.setTag("Glow");
				}
				face.addComponent(comp);
				slot++;
			}
		}
		face.addComponent(createDissButton());
		face.addComponent(createReturnArrow());
		face.addComponent(MineUtil.createInfoComponent(53,"The center icon is your current location! The top of chest UI is north, and the bottom of the UI is south! "
				+ "Each icon is a 3 chunks by 3 chunks, this is called a super chunk!"));
		face.openInterface(player);
	}
	
	private static TUIComponent createReturnArrow() {
		ItemStack itemStack = MainMenu.createReturnArrow();
		return new TUIComponent(50, itemStack) {
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(),Sound.UI_BUTTON_CLICK, 1f, 1f);
				MainMenu.openGuideMenu(player, null);
			}
		};
	}
	
	private static TUIComponent createDissButton() {
		ItemStack itemStack = TUItems.createItem(Material.BIRCH_LOG, MineItems.goldBold()+"Toggle Dissapation", 
				MineUtil.wrapText("When toggled item amounts represent dissapation of the super chunk."
				+ " The higher the number the better the enviroment can remove pollution.", 45, ChatColor.WHITE, 1));
		itemStack = TUItems.setModelData(itemStack, 9522);
		return new TUIComponent(48, itemStack) {
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(),Sound.UI_BUTTON_CLICK, 1f, 1f);
				// Adding or removing this tag alone does not redraw anything; the loop below makes
				// each icon call createStack again, which reads the tag.
				if(getTuface().hasTag("Show Diss")) getTuface().removeTag("Show Diss"); 
				else getTuface().addTag("Show Diss");
				for(TUIComponent comp: getTuface().getComponents()) {
					comp.onUpdate();
				}
			}
		};
	}
	
	private static TUIComponent createPollutionIcon(TUInterface face,int scX,int scZ,String worldName,int slot,Player opener) {
		return new TUIComponent(slot, createStack(face,scX,scZ,worldName)) {
			public void onUpdate() {
				ItemStack stack = createStack(face,scX,scZ,worldName);
				if(this.getTag()!=null&&this.getTag().equals("Glow")) {
					stack = TUMaths.addGlow(stack);
				}
				this.setLinkedStack(stack);
				this.createItemStack();
			}
		};
	}
	
	/**
	 * A super chunk that does not exist keeps the defaults: green, model 9553, zero values, no
	 * biomes, so its lore ends with "Unexplored".
	 */
	private static ItemStack createStack(TUInterface face,int scX,int scZ,String worldName) {
		Material mat = Material.GREEN_CONCRETE;
		int modelID = 9553;
		int pollution = 0;
		int dissapation = 0;
		int foliage = 0;
		int nests = 0;
		int evoPCT = 0;
		int ecoDMG = 0;
		int foliageScore = 0;
		String pollLevel = ChatColor.DARK_GREEN+""+ChatColor.BOLD+"No Pollution";
		ArrayList<String> biomes = new ArrayList<String>();
		SuperChunk sc = null;
		
		if(SuperChunk.superChunkExists(scX, scZ, worldName)) {
			sc = SuperChunk.getSuperChunk(scX, scZ, worldName);
			pollution = sc.getPollution();
			dissapation = sc.getDissapation();
			foliage = sc.getFoliageDissapation();
			biomes = sc.getBiomes();
			nests = sc.getNestCount();
			evoPCT = sc.getEvolutionPercent();
			ecoDMG = sc.getEcoDamagePCT();
			foliageScore = sc.getFoliageBonus();
			
			// These checks run one after another and the last true one wins. For example, 600
			// pollution passes >0, >=100 and >=500 but not >=1000, so the icon is orange with
			// model 9556.
			if(pollution>0) {
				mat = Material.LIME_CONCRETE;
				pollLevel = ChatColor.GREEN+""+ChatColor.BOLD+"Low Pollution";
				modelID = 9554;
			}
			if(pollution>=100) {
				mat = Material.YELLOW_CONCRETE;
				pollLevel = ChatColor.YELLOW+""+ChatColor.BOLD+"Moderate Pollution";
				modelID = 9555;
			}
			if(pollution>=500) {
				mat = Material.ORANGE_CONCRETE;
				pollLevel = ChatColor.GOLD+""+ChatColor.BOLD+"High Pollution";
				modelID = 9556;
			}
			if(pollution>=1000) {
				mat = Material.RED_CONCRETE;
				pollLevel = ChatColor.RED+""+ChatColor.BOLD+"Very High Pollution";
				modelID = 9557;
			}
			
		}
		ArrayList<String> lore = new ArrayList<String>();
		
		lore.add(MineUtil.colon(" Pollution", pollution+""));
		String dispStr = "Unknown";
		// A dissipation of zero is shown as "Unknown" rather than 0.
		if(dissapation>0) dispStr = dissapation+"";
		// When foliage dissipation is on, this line is left out and the breakdown block further
		// down is shown instead.
		if(!MineMain.useFoliageDissapation) lore.add(MineUtil.colon(" Dissapation", dispStr));
		if(evoPCT>100) evoPCT = 100;
		String ecologicalState = "Healthy";
		if(sc!=null) {
			// The thresholds override each other in turn. For example, 60% damage gives "Major
			// Damage".
			if(sc.getEcoDamagePCT()>=15)ecologicalState = "Minor Damage";
			if(sc.getEcoDamagePCT()>=50)ecologicalState = "Major Damage";
			if(sc.getEcoDamagePCT()>=75)ecologicalState = "Devastated";
		}
		lore.add(MineUtil.colon(" Ecological Damage", ecoDMG+"% ("+ecologicalState+")"));
		if(MineMain.useBiters)lore.add(MineUtil.colon(" Biter Evolution", evoPCT+"%"));
		if(nests>0) {
			lore.add(" ");
			lore.add(ChatColor.RED+" "+nests+" nests detected!");
		}
		
		if(MineMain.useFoliageDissapation) {
			if(dissapation>0) {
				lore.add(" ");
				lore.add(MineItems.whiteBold()+" Dissapation ("+(dissapation+foliage)+")");
				lore.add(ChatColor.WHITE+" - Biomes "+dissapation);
				lore.add(ChatColor.WHITE+" - Foliage "+foliage+ChatColor.GRAY+" ("+foliageScore+")");
			}
		}
		if(sc!=null) {
			String ecoWarning = null;
			// Pollution of 50 or less with no damage adds no warning line. From 51 to 199 the
			// chunk is in stasis, and from 200 up it is taking damage.
			if(sc.getPollution()<=50&&sc.getEcoDamagePCT()>0) ecoWarning = ChatColor.GREEN+" Ecosystem Is Healing";
			if(sc.getPollution()>50&&sc.getPollution()<200) ecoWarning = ChatColor.YELLOW+" Ecosystem In Stasis";
			if(sc.getPollution()>=200) ecoWarning = ChatColor.RED+" Ecosystem Taking Damage";
			if(ecoWarning!=null) {
				lore.add(" ");
				lore.add(ecoWarning);
			}
		}
		if(biomes.size()>0) {
			// Counts how often each biome appears in the list. The counts are then sorted from
			// most to least and copied into a LinkedHashMap so they keep that order. Each entry
			// shows half its dissipation value rounded to one decimal, so a value of 5 shows as
			// 2.5.
			HashMap<String,Integer> count = new HashMap<String,Integer>();
			for(String biome: biomes){
				if(!count.containsKey(biome)){
					count.put(biome, 1);
				} else {
					count.put(biome, count.get(biome) + 1);
				}	
			}
			lore.add(" ");
			lore.add(MineItems.whiteBold()+" Biomes");
			List<Map.Entry<String, Integer>> entries = new ArrayList<>(count.entrySet());
			entries.sort((a, b) -> b.getValue().compareTo(a.getValue()));
			Map<String, Integer> sortedMap = new LinkedHashMap<>();
			for (Map.Entry<String, Integer> entry : entries) {
			    sortedMap.put(entry.getKey(), entry.getValue());
			}
			for (String biome : sortedMap.keySet()) {
				lore.add(ChatColor.WHITE+" - "+biome+" x"+count.get(biome)+ChatColor.GRAY+" ("+TUMaths.roundDouble((double)SuperChunk.getDissipationValue(biome)/(double)2, 1)+")");
			}
		} else {
			lore.add(" ");
			lore.add(ChatColor.YELLOW+" Unexplored");
		}
		// Nests force the nether wart block. Otherwise each resource zone replaces the material,
		// so the last zone's resource type becomes the icon.
		if(nests>0) {
			mat = Material.NETHER_WART_BLOCK;
		}
		if(sc!=null&&sc.getResourceZones().size()>0) {
			lore.add(" ");
			lore.add(MineItems.whiteBold()+" Resource Zones");
			for(ResourceZone rz: sc.getResourceZones()) {
				ItemStack stack = rz.getResourceStack(1);
				if(!mat.equals(Material.NETHER_WART_BLOCK)) {
					mat = stack.getType();
				}
				String name = stack.getType().toString();
				if(TUMaths.hasName(stack)) name = stack.getItemMeta().getDisplayName();
				// For the name, a stored liquid takes priority over a custom display name, which
				// takes priority over the material name.
				if(rz.getStoredLiquid()!=null) name = rz.getStoredLiquid().toString();
				lore.add(ChatColor.WHITE+" - "+name+ChatColor.GRAY+" ("+TUMaths.simplifyNumber(rz.getStoredResource())+") @ X:"+rz.getLocation().getBlockX()+" Z:"+rz.getLocation().getBlockZ());
			}
		}
		ItemStack itemStack = TUItems.createItem(mat, pollLevel, lore);
		// The stack size shows total dissipation only when the toggle is on and the total is above
		// 1. A nest count above 1 is set afterwards and overrides it.
		if(dissapation+foliage>1&&face.hasTag("Show Diss")) {
			itemStack.setAmount(dissapation+foliage);
		}
		if(nests>1) {
			itemStack.setAmount(nests);
		}
		return TUItems.setModelData(itemStack, modelID);
	}
}

/*
 * A lever device that, once toggled open, empties its stored liquids into the world one type per
 * tick. Any type other than water or steam adds pollution to its chunk. Every LiquidType is
 * registered with 1000 at construction. Each tick entry point calls valveAction, which does
 * nothing while the valve is closed. Right-clicking flips the open flag and tells the player the
 * new state. Particles and sound appear only when a player is within 8 blocks.
 */
package com.MT.xxxtrigger50xxx.Devices.Liquids;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class LiquidValve extends Device{

	private static final long serialVersionUID = 1L;
	private static String classSpacedNamed = "Liquid Valve";
	/**
	 * Changed only by onRightClick; a new valve starts closed, so it keeps its liquids until
	 * toggled.
	 */
	private boolean open = false;
	
	public LiquidValve(Location loc) {
		super(loc);
		deviceName = classSpacedNamed;
		this.setMaterial("LEVER");
		this.setActionPower(0);
		this.setIdlePower(0);
		this.setActionTimer(1);
		this.setOpenable(false);
		this.setUseUI(false);
		this.setNeedsPower(false);
		for(LiquidType type : LiquidType.values()) {
			this.addLiquidType(type, 1000);
		}
	}
	
	public void updateUI() {
		useAutoUI();
	}
	
	public void action() {
		valveAction();
	}
	
	public void actionNotPowered() {
		valveAction();
	}
	
	public void noGridTick() {
		valveAction();
		
	}
	
	
	private void valveAction() {
		
		if(open==false) {return;}
		
		boolean playerNear = MinetorioListener.isPlayerNearby1DOPT(this.getLocationREADONLY(), 8);
		
		// Only the first stored liquid type is drained per tick
		for(LiquidType type : LiquidType.values()) {
			// Types are visited in LiquidType declaration order, so earlier constants are drained
			// before later ones.
			int stored = this.getStoredLiquid(type);
			
			if(stored <= 0) {
				continue;
			}
			
			// Water and steam are discarded without adding pollution.
			if(type.equals(LiquidType.WATER) || type.equals(LiquidType.STEAM)) {
				this.setStoredLiquid(type, 0);
			}else {
				SuperChunk sc = SuperChunk.getSuperChunk(this.getLocationREADONLY());
				
				if(type.equals(LiquidType.WASTE_WATER)) {
					
					// Only whole hundreds are removed. A stored 250 gives 2 pollution and removes
					// 200, leaving 50 for a later tick.
					int asPollution = (int)(stored/100.0);
					
					int asLiquid = asPollution*100;
					
					this.removeLiquid(type, asLiquid);
					
					sc.addPollution(asPollution);
					
					if(playerNear) {
						this.getWorld().spawnParticle(Particle.ENTITY_EFFECT, this.getLocation().add(0.5, 0.75, 0.5), 3, 0.1, 0, 0.1, 10000d, Color.GREEN, true);
					}
					
				}else {
					// Uses the same formula as LiquidUtil.spillLiquidIntoWorld: 1 per 1000, at
					// least 1, times 3 for oil and sulfuric acid, times 2 for heavy oil, light oil
					// and lubricant. The type is then emptied in full.
					int pollutionValue = (int)(stored/1000.0);
					if(pollutionValue < 1) {pollutionValue = 1;}
					if(type.equals(LiquidType.OIL) || type.equals(LiquidType.SULFURIC_ACID)) {
						pollutionValue*=3;
					}
					if(type.equals(LiquidType.HEAVYOIL) || type.equals(LiquidType.LIGHTOIL) || type.equals(LiquidType.LUBRICANT)) {
						pollutionValue*=2;
					}
					sc.addPollution(pollutionValue);
					this.setStoredLiquid(type, 0);
					
					if(playerNear) {
						this.getWorld().spawnParticle(Particle.ENTITY_EFFECT, this.getLocation().add(0.5, 0.75, 0.5), 3, 0.1, 0, 0.1, 10000d, Color.GREEN, true);
					}
				}
			}
			
			
			if(playerNear) {
				this.getWorld().spawnParticle(Particle.DRIPPING_WATER, this.getLocation().add(0.5, 0.5, 0.5), 1, 0, 0, 0, 0.02);
				// The splash count uses the amount read before draining, at 3 plus one per 100
				// units; for example, 500 gives 8.
				this.getWorld().spawnParticle(Particle.SPLASH, this.getLocation().add(0.5, 0, 0.5), 3+stored/100, 0.2, 0.2, 0.2, 0.02);
				this.getWorld().playSound(this.getLocationREADONLY(), Sound.BLOCK_WATER_AMBIENT, 0.1f, 1);
			}
			
			
			// Ends the tick after the first non-empty type is handled.
			return;
			
		}
		
	}
	
	
	public boolean onRightClick(PlayerInteractEvent event) {
		// Every right-click flips the flag and reports the new state in chat; opening also shows a
		// splash burst.
		open = !open;
		
		if(open) {
			MineUtil.sendMessage(event.getPlayer(), "The Liquid Valve is open! Liquids will now spill out!");
			this.getWorld().spawnParticle(Particle.SPLASH, this.getLocation().add(0.5, 0.5, 0.5), 20, 0.25, 0.25, 0.25, 0.02);
		}
		if(open==false) {
			MineUtil.sendMessage(event.getPlayer(), "The Liquid Valve is closed! Liquids will stop spilling out!");
		}
		
		return true;
	}
	
	
	
	
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, LiquidValve.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, (new LiquidValve(null)).getDeviceStack(), false);
		
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		// Basic recipe: one vanilla lever and one Iron Gear Wheel.
		ings.add(new ItemStack(Material.LEVER));
		ings.add(MineItems.getIndustrialItem("Iron Gear Wheel"));
		RecipeUtils.addDefaultRecipe((new LiquidValve(null)).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, true);
	}
	
	
	
}

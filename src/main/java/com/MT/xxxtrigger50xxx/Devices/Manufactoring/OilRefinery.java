/*
 * Runs a powered liquid refinery device that turns one stored liquid (or water plus an item) into
 * other liquids, chosen by a recipe name string. Each action tick first pushes outputs out through
 * moveLiquids and then runs the branch of action that matches the recipe. A successful craft
 * changes the stored amounts, logs the change to the grid logger and draws power. updateUI and
 * visualUpdate read the same recipe string to show the matching liquids, hints and particles.
 * openRecipeSelector builds a paged menu whose click handler writes the chosen name back into the
 * recipe field.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Liquids.LiquidUtil;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class OilRefinery extends Device {

	private static final long serialVersionUID = 7571974070728037015L;
	/**
	 * Recipe name matched by exact string comparison in action, moveLiquids, updateUI,
	 * getInputLiquid and recipeLore. A name none of them knows makes action do nothing and
	 * getInputLiquid return null. It is only changed by the selector menu.
	 */
	private String recipe = "Oil Cracking";
	
	/**
	 * Registers all seven liquids the recipes read or write, each with 1000, so getStoredLiquid
	 * and setStoredLiquid work for whichever recipe is selected later.
	 */
	public OilRefinery(Location loc) {
		super(loc);
		setMaterial("LOOM");
		deviceName = "Oil Refinery";
		setActionTimer(1);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(3);
		setActionPower(5);
		useAutoSlots();
		setStoreForm(false);
		addLiquidType(LiquidType.WATER, 1000);
		addLiquidType(LiquidType.OIL, 1000);
		addLiquidType(LiquidType.HEAVYOIL, 1000);
		addLiquidType(LiquidType.LIGHTOIL, 1000);
		addLiquidType(LiquidType.PETROL, 1000);
		addLiquidType(LiquidType.LUBRICANT, 1000);
		addLiquidType(LiquidType.SULFURIC_ACID, 1000);
		setPollutionGen(30);
		displayRotationOffset = 90;
		updateDeviceHeadItem();
		
		setModuleSlots(3);
	}
	
	@Override
	public int getGridScore() {
		return 3;
	}
	
	public String getRecipeName() {
		return recipe;
	}
	
	@Override
	public void updateUI() {
		for(int i = 9; i <= 17; i++) {
			getInventory().setItem(i, MainMenu.createGoldPane());
		}
		int connections = 0;
		if(getGrid() != null) {
			connections = getGrid().gridSize();
		}
		ArrayList<String> lore = TUItems.basicLore(MineUtil.colon(" Grid Connections", "" + connections));
		// A null input type occurs only for an unknown recipe name; in that case the display falls
		// back to "OIL" and the Oil Cracking liquid list.
		LiquidType inputType = getInputLiquid();
		String input = "OIL";
		String recipeType = "Oil Cracking";
		if(inputType != null) {
			input = inputType.toString();
		}
		String hint = null;
		boolean needsWater = false;
		// True for Oil Cracking (input OIL) and for an unknown recipe (input null), but not for
		// Basic Oil Cracking, which also takes OIL and gets its own two-line list below.
		if((inputType == null || (inputType != null && inputType.equals(LiquidType.OIL))) && !getRecipeName().equals("Basic Oil Cracking")) {
			lore.add(MineUtil.colon(" Oil", "" + getStoredLiquid(LiquidType.OIL)));
			lore.add(MineUtil.colon(" Heavy Oil", "" + getStoredLiquid(LiquidType.HEAVYOIL)));
			lore.add(MineUtil.colon(" Light Oil", "" + getStoredLiquid(LiquidType.LIGHTOIL)));
			lore.add(MineUtil.colon(" Petroleum", "" + getStoredLiquid(LiquidType.PETROL)));
			hint = "Liquids output to set sides from this device. Heavy Oil outputs to the left, Light Oil to the right, and Petroleum out the back. However Oil can be inputed from any other side.";
		}
		if(getRecipeName().equals("Basic Oil Cracking")) {
			recipeType = "Basic Oil Cracking";
			lore.add(MineUtil.colon(" Oil", "" + getStoredLiquid(LiquidType.OIL)));
			lore.add(MineUtil.colon(" Petroleum", "" + getStoredLiquid(LiquidType.PETROL)));
			hint = "You can input the Oil from any side using a Pipe Junction. Petroleum can output to any side via a liquid pipe.";
		}
		if(getRecipeName().equals("Heavy Oil Cracking")) {
			needsWater = true;
			recipeType = "Heavy Oil Cracking";
			lore.add(MineUtil.colon(" Water", "" + getStoredLiquid(LiquidType.WATER)));
			lore.add(MineUtil.colon(" Heavy Oil", "" + getStoredLiquid(LiquidType.HEAVYOIL)));
			lore.add(MineUtil.colon(" Light Oil", "" + getStoredLiquid(LiquidType.LIGHTOIL)));
			hint = "You can input the Heavy Oil & Water from any side using a Pipe Junction. Light Oil can output to any side via a liquid pipe.";
		}
		if(getRecipeName().equals("Light Oil Cracking")) {
			needsWater = true;
			recipeType = "Light Oil Cracking";
			lore.add(MineUtil.colon(" Water", "" + getStoredLiquid(LiquidType.WATER)));
			lore.add(MineUtil.colon(" Light Oil", "" + getStoredLiquid(LiquidType.LIGHTOIL)));
			lore.add(MineUtil.colon(" Petroleum", "" + getStoredLiquid(LiquidType.PETROL)));
			hint = "You can input the Light Oil & Water from any side using a Pipe Junction. Petroleum can output to any side via a liquid pipe.";
		}
		if(getRecipeName().equals("Lubricant")) {
			recipeType = "Lubricant";
			lore.add(MineUtil.colon(" Heavy Oil", "" + getStoredLiquid(LiquidType.HEAVYOIL)));
			lore.add(MineUtil.colon(" Lubricant", "" + getStoredLiquid(LiquidType.LUBRICANT)));
			hint = "You can input the Heavy Oil from any side using a Pipe Junction. Lubricant can output to any side via a liquid pipe.";
		}
		if(getRecipeName().equals("Sulfuric Acid")) {
			recipeType = "Sulfuric Acid";
			lore.add(MineUtil.colon(" Water", "" + getStoredLiquid(LiquidType.WATER)));
			lore.add(MineUtil.colon(" Sulfuric Acid", "" + getStoredLiquid(LiquidType.SULFURIC_ACID)));
			hint = "You can input the Water from any side using a Pipe Junction. Sulfuric Acid can output to any side via a liquid pipe.";
		}
		if(getRecipeName().equals("Coal Liquefaction")) {
			recipeType = "Coal Liquefaction";
			lore.add(MineUtil.colon(" Water", "" + getStoredLiquid(LiquidType.WATER)));
			lore.add(MineUtil.colon(" Oil", "" + getStoredLiquid(LiquidType.OIL)));
			hint = "You can input the Water from any side using a Pipe Junction. Oil can output to any side via a liquid pipe.";
		}
		lore.add(MineUtil.colon(" Input Liquid", input));
		// Only the two water-consuming cracking recipes set this flag; Sulfuric Acid and Coal
		// Liquefaction show water as their single input through getInputLiquid instead.
		if(needsWater) {
			lore.add(MineUtil.colon(" Input Liquid 2", "Water"));
		}
		lore.add(MineUtil.colon(" Recipe", recipeType));
		// Shows whatever reason action last stored; the shown code only ever sets new reasons, so
		// an old reason stays visible until a later failure replaces it.
		if(!getFailReason().equals("None")) {
			lore.add(ChatColor.RED + " - " + getFailReason());
		}
		if(hint != null) {
			lore.add(" ");
			lore.addAll(MineUtil.wrapText(hint, 45, ChatColor.WHITE, 1));
		}
		ItemStack stack = TUItems.setModelData(TUItems.createItem(Material.REDSTONE_LAMP, MineItems.whiteBold() + "Device Information", lore), 9523);
		getInventory().setItem(13, stack);	
	}
	
	@Override
	public void onUIClick(InventoryClickEvent event) {
		// Any click in the device UI opens the recipe menu, whatever slot was clicked.
		openRecipeSelector((Player) event.getWhoClicked());
		((Player) event.getWhoClicked()).playSound(event.getWhoClicked(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
	}
	
	@Override
	public void action() {
		// Two power checks are made: isPowered first, then whether the grid can supply
		// getActionPower. Power is only drawn further down, and only when a recipe actually
		// crafted.
		if(isPowered() == true) {
			boolean failed = false;
			boolean playSound = false;
			// Measured once, before crafting, and used at the end to decide whether sound or
			// inactive particles are worth producing.
			boolean playerNear = TUMaths.isPlayerNearby(getLocation(), MineMain.farDistance);
			if(getGrid().hasPower(getActionPower())) {
				// Outputs are pushed out before the space checks below, so the room freed this
				// tick already counts toward them.
				moveLiquids();
				boolean consume = false;
				String craftingRecipeName = getRecipeName();
				if(craftingRecipeName == null) {
					craftingRecipeName = "Oil Cracking";
				}
				if(craftingRecipeName.equals("Oil Cracking")) {
					if(getStoredLiquid(LiquidType.OIL) >= 10) {
						// Each output must be at most 990 so that a plain 10-unit yield fits under
						// 1000. For example, 995 light oil fails the check while 990 passes.
						if(getStoredLiquid(LiquidType.LIGHTOIL) <= 990 && getStoredLiquid(LiquidType.HEAVYOIL) <= 990 && getStoredLiquid(LiquidType.PETROL) <= 990) {
							// Taken only after inputs and space are confirmed, so the productivity
							// bonus is never spent on a failed tick.
							boolean isProdAction = isProducivityAction();							
							setStoredLiquid(LiquidType.OIL, getStoredLiquid(LiquidType.OIL) - 10);
							setStoredLiquid(LiquidType.PETROL, getStoredLiquid(LiquidType.PETROL) + doubleIfProductivity(10, isProdAction));
							setStoredLiquid(LiquidType.HEAVYOIL, getStoredLiquid(LiquidType.HEAVYOIL) + doubleIfProductivity(10, isProdAction));
							setStoredLiquid(LiquidType.LIGHTOIL, getStoredLiquid(LiquidType.LIGHTOIL) + doubleIfProductivity(10, isProdAction));
							
							getGrid().getLogger().logLiquid(LiquidType.OIL, -10);
							getGrid().getLogger().logLiquid(LiquidType.PETROL, doubleIfProductivity(10, isProdAction));
							getGrid().getLogger().logLiquid(LiquidType.HEAVYOIL, doubleIfProductivity(10, isProdAction));
							getGrid().getLogger().logLiquid(LiquidType.LIGHTOIL, doubleIfProductivity(10, isProdAction));
							
							consume = true;
						}
						else {
							// All three checks run without else, so the last full output wins the
							// message. With petrol at 1000 and light oil at 995, the reason shown
							// is the light oil one.
							if(getStoredLiquid(LiquidType.PETROL) > 990) {
								setFailReason("No space for petrol output.");
							}
							if(getStoredLiquid(LiquidType.HEAVYOIL) > 990) {
								setFailReason("No space for heavy oil output.");
							}
							if(getStoredLiquid(LiquidType.LIGHTOIL) > 990) {
								setFailReason("No space for light oil output.");
							}
							failed = true;
						}
					}
					else {
						setFailReason("Need 10 Oil");
						failed = true;
					}
				}
				if(craftingRecipeName.equals("Lubricant")) {
					if(getStoredLiquid(LiquidType.HEAVYOIL) >= 10) {
						if(getStoredLiquid(LiquidType.LUBRICANT) <= 990) {
							boolean isProdAction = isProducivityAction();							
							setStoredLiquid(LiquidType.HEAVYOIL, getStoredLiquid(LiquidType.HEAVYOIL) - 10);
							setStoredLiquid(LiquidType.LUBRICANT, getStoredLiquid(LiquidType.LUBRICANT) + doubleIfProductivity(10, isProdAction));
							getGrid().getLogger().logLiquid(LiquidType.LUBRICANT, doubleIfProductivity(10, isProdAction));
							getGrid().getLogger().logLiquid(LiquidType.HEAVYOIL, -10);
							consume = true;
						}
						else {
							setFailReason("No space for lubricant output.");
							failed = true;
						}
					}
					else {
						setFailReason("Need 10 heavy oil");
						failed = true;
					}
				}
				if(craftingRecipeName.equals("Basic Oil Cracking")) {
					if(getStoredLiquid(LiquidType.OIL) >= 10) {
						// The limit is 980 because this recipe adds 20 petroleum, not 10.
						if(getStoredLiquid(LiquidType.PETROL) <= 980) {
							boolean isProdAction = isProducivityAction();							
							setStoredLiquid(LiquidType.OIL, getStoredLiquid(LiquidType.OIL) - 10);
							setStoredLiquid(LiquidType.PETROL, getStoredLiquid(LiquidType.PETROL) + doubleIfProductivity(20, isProdAction));
							getGrid().getLogger().logLiquid(LiquidType.PETROL, doubleIfProductivity(20, isProdAction));
							getGrid().getLogger().logLiquid(LiquidType.OIL, -10);
							consume = true;
						}
						else {
							setFailReason("No space for petrol output.");
							failed = true;
						}
					}
					else {
						setFailReason("Need 10 Oil");
						failed = true;
					}
				}
				if(craftingRecipeName.equals("Heavy Oil Cracking")) {
					if(getStoredLiquid(LiquidType.WATER) >= 10) {
						if(getStoredLiquid(LiquidType.HEAVYOIL) >= 10) {
							// Light oil gets 980 of headroom for its 20-unit yield; water is
							// checked before heavy oil, so with both short the reason is "Need 10
							// Water".
							if(getStoredLiquid(LiquidType.LIGHTOIL) <= 980) {
								boolean isProdAction = isProducivityAction();							
								setStoredLiquid(LiquidType.HEAVYOIL, getStoredLiquid(LiquidType.HEAVYOIL) - 10);
								setStoredLiquid(LiquidType.WATER, getStoredLiquid(LiquidType.WATER) - 10);
								setStoredLiquid(LiquidType.LIGHTOIL, getStoredLiquid(LiquidType.LIGHTOIL) + doubleIfProductivity(20, isProdAction));
								getGrid().getLogger().logLiquid(LiquidType.HEAVYOIL, -10);
								getGrid().getLogger().logLiquid(LiquidType.WATER, -10);
								getGrid().getLogger().logLiquid(LiquidType.LIGHTOIL, doubleIfProductivity(20, isProdAction));
								consume = true;
							}
							else {
								setFailReason("No space for light oil output.");
								failed = true;
							}
						}
						else {
							setFailReason("Need 10 heavy oil");
							failed = true;
						}
					}
					else {
						setFailReason("Need 10 Water");
						failed = true;
					}
				}
				if(craftingRecipeName.equals("Light Oil Cracking")) {
					if(getStoredLiquid(LiquidType.WATER) >= 10) {
						if(getStoredLiquid(LiquidType.LIGHTOIL) >= 10) {
							// A tighter limit than the 20-unit yield needs: petroleum must be at
							// most 900.
							if(getStoredLiquid(LiquidType.PETROL) <= 900) {
								boolean isProdAction = isProducivityAction();							
								setStoredLiquid(LiquidType.LIGHTOIL, getStoredLiquid(LiquidType.LIGHTOIL) - 10);
								setStoredLiquid(LiquidType.WATER, getStoredLiquid(LiquidType.WATER) - 10);
								setStoredLiquid(LiquidType.PETROL, getStoredLiquid(LiquidType.PETROL) + doubleIfProductivity(20, isProdAction));
								getGrid().getLogger().logLiquid(LiquidType.LIGHTOIL, -10);
								getGrid().getLogger().logLiquid(LiquidType.WATER, -10);
								getGrid().getLogger().logLiquid(LiquidType.PETROL, doubleIfProductivity(20, isProdAction));
								consume = true;
							}
							else {
								setFailReason("No space for petrol output.");
								failed = true;
							}
						}
						else {
							setFailReason("Need 10 light oil");
							failed = true;
						}
					}
					else {
						setFailReason("Need 10 Water");
						failed = true;
					}
				}
				if(craftingRecipeName.equals("Sulfuric Acid")) {
					if(getStoredLiquid(LiquidType.WATER) >= 10) {
						// Acid must be at most 900 so that the 100-unit yield fits under 1000.
						if(getStoredLiquid(LiquidType.SULFURIC_ACID) <= 900) {
							ItemStack sulfurStack = null;
							ItemStack ironPlateStack = null;
							// Takes the first stack similar to each required item and stops once
							// both are found. If both are missing, the second check runs last and
							// the reason reads "Need Iron Plate".
							for(ItemStack item : getInputItems()) {
								if(sulfurStack == null && MineItems.getIndustrialItem("Sulfur").isSimilar(item)) {
									sulfurStack = item;
								}
								if(ironPlateStack == null && MineItems.getIndustrialItem("Iron Plate").isSimilar(item)) {
									ironPlateStack = item;
								}
								if(sulfurStack != null && ironPlateStack != null) {
									break;
								}
							}
							if(sulfurStack == null) {
								setFailReason("Need Sulfur");
								failed = true;
							}
							if(ironPlateStack == null) {
								setFailReason("Need Iron Plate");
								failed = true;
							}
							if(sulfurStack != null && ironPlateStack != null) {
								boolean isProdAction = isProducivityAction();							
								setStoredLiquid(LiquidType.WATER, getStoredLiquid(LiquidType.WATER) - 10);
								// The two found stacks are reduced by one each, in place, on the
								// ItemStack objects returned by getInputItems.
								sulfurStack.setAmount(sulfurStack.getAmount() - 1);
								ironPlateStack.setAmount(ironPlateStack.getAmount() - 1);
								setStoredLiquid(LiquidType.SULFURIC_ACID, getStoredLiquid(LiquidType.SULFURIC_ACID) + doubleIfProductivity(100, isProdAction));
								getGrid().getLogger().logLiquid(LiquidType.WATER, -10);
								getGrid().getLogger().logLiquid(LiquidType.SULFURIC_ACID, doubleIfProductivity(100, isProdAction));
								consume = true;
							}
						}
						else {
							setFailReason("No space for sulfuric acid output.");
							failed = true;
						}
					}
					else {
						setFailReason("Need 10 Water");
						failed = true;
					}
				}
				if(craftingRecipeName.equals("Coal Liquefaction")) {
					// Needs 50 water per craft and at most 200 stored oil before crafting. The 200
					// produced therefore never pushes oil above 400, or 600 on a doubled tick.
					if(getStoredLiquid(LiquidType.WATER) >= 50) {
						if(getStoredLiquid(LiquidType.OIL) <= 200) {
							ItemStack coalStack = null;
							for(ItemStack item : getInputItems()) {
								// isSimilar ignores stack size, so any coal or charcoal stack
								// matches the static one-item templates.
								if(coalStack == null && (coal.isSimilar(item) || charcoal.isSimilar(item))) {
									coalStack = item;
								}
								if(coalStack != null) {
									break;
								}
							}
							if(coalStack == null) {
								setFailReason("Need Coal / Charcoal");
								failed = true;
							}
							if(coalStack != null) {
								boolean isProdAction = isProducivityAction();				
								setStoredLiquid(LiquidType.WATER, getStoredLiquid(LiquidType.WATER) - 50);
								coalStack.setAmount(coalStack.getAmount() - 1);
								setStoredLiquid(LiquidType.OIL, getStoredLiquid(LiquidType.OIL) + doubleIfProductivity(200, isProdAction));
								consume = true;
								getGrid().getLogger().logLiquid(LiquidType.WATER, -50);
								getGrid().getLogger().logLiquid(LiquidType.OIL, doubleIfProductivity(200, isProdAction));
							}
						}
						else {
							setFailReason("No space for oil output.");
							failed = true;
						}
					}
					else {
						setFailReason("Need 50 Water");
						failed = true;
					}
				}
				// Power is drawn only when some recipe produced output. A tick that fails or has
				// an unknown recipe consumes nothing beyond what the grid check needed.
				if(consume) {
					getGrid().consumePower(this, getActionPower());
					setConsumingPower(true);
					playSound = true;
					// The productivity rate is added after isProducivityAction ran for this tick.
					// With a rate of 25, ticks 1 to 4 raise the total to 100 and tick 5 doubles
					// its output, leaving 25.
					if(getModuleRateProductivity() > 0) {
						setProdAccumulation(getProdAccumulation() + getModuleRateProductivity());
					}
				}
			}
			else {
				setFailReason("Not enough power for action.");
				failed = true;
			}
			if(playerNear) {
				if(playSound) {
					// The bubble sound needs a player within closeDistance as well as the
					// farDistance already checked.
					if(TUMaths.isPlayerNearby(getLocation(), MineMain.closeDistance)) {
						getLocation().getWorld().playSound(getLocation(), Sound.BLOCK_BUBBLE_COLUMN_UPWARDS_AMBIENT, 0.3f, 0.7f);
					}
				}
				if(failed) {
					spawnInactiveParticles();
				}
			}
		}
	}

	/**
	 * Spends 100 from the productivity total when at least 100 is stored and reports whether this
	 * craft should be doubled. Any remainder carries over, for example 130 becomes 30.
	 */
	private boolean isProducivityAction() {
		boolean action = false;
		if(getProdAccumulation() >= 100) {
			setProdAccumulation(getProdAccumulation() - 100);
			action = true;
		}
		return action;
	}
	
	/**
	 * Block-corner positions for the three Oil Cracking outputs: petroleum at the back, and heavy
	 * oil and light oil at the right and left pipe locations. All three are set together the first
	 * time that recipe runs.
	 */
	private transient Location pLocation;
	private transient Location hLocation;
	private transient Location lLocation;
	
	/**
	 * Only Oil Cracking sends each output to its own side location. Every other recipe hands its
	 * single output liquid to LiquidUtil.moveLiquids without a side.
	 */
	private void moveLiquids() {
		String craftingRecipeName = getRecipeName();
		if(craftingRecipeName == null) {
			craftingRecipeName = "Oil Cracking";
		}
		if(craftingRecipeName != null) {
			if(craftingRecipeName.equals("Oil Cracking")) {
				if(pLocation == null) {
					// clone is needed because the pipe getters return their cached Location and
					// subtract changes a Location in place, which would shift the particle
					// positions used by visualUpdate. The 0.5 offsets undo the centring done in
					// the getters.
					pLocation = getBackPipeLocation().clone().subtract(0.5, 0.5, 0.5);
					// Heavy oil is sent to the location from getRightPipeLocation and light oil to
					// the one from getLeftPipeLocation.
					hLocation = getRightPipeLocation().clone().subtract(0.5, 0.5, 0.5);
					lLocation = getLeftPipeLocation().clone().subtract(0.5, 0.5, 0.5);
				}
				LiquidUtil.moveLiquid(this, LiquidType.PETROL, pLocation);
				LiquidUtil.moveLiquid(this, LiquidType.HEAVYOIL, hLocation);
				LiquidUtil.moveLiquid(this, LiquidType.LIGHTOIL, lLocation);
			}
			if(craftingRecipeName.equals("Basic Oil Cracking") || getRecipeName().equals("Light Oil Cracking")) {
				LiquidUtil.moveLiquids(this, LiquidType.PETROL);
			}
			if(craftingRecipeName.equals("Heavy Oil Cracking")) {
				LiquidUtil.moveLiquids(this, LiquidType.LIGHTOIL);
			}
			if(craftingRecipeName.equals("Lubricant")) {
				LiquidUtil.moveLiquids(this, LiquidType.LUBRICANT);
			}
			if(craftingRecipeName.equals("Sulfuric Acid")) {
				LiquidUtil.moveLiquids(this, LiquidType.SULFURIC_ACID);
			}
			if(craftingRecipeName.equals("Coal Liquefaction")) {
				LiquidUtil.moveLiquids(this, LiquidType.OIL);
			}
		}
	}
	
	/**
	 * Doubles only the produced amount on a productivity tick; callers always pass input costs as
	 * plain constants, so inputs are never doubled.
	 */
	private int doubleIfProductivity(int amount, boolean isProdTick) {
		if(isProdTick) {
			return amount * 2;
		}
		return amount;
	}
	
	/**
	 * Shared one-item templates, compared with isSimilar and never changed or handed out.
	 */
	private static ItemStack coal = new ItemStack(Material.COAL);
	private static ItemStack charcoal = new ItemStack(Material.CHARCOAL);
	
	/**
	 * Maps the recipe to the liquid it draws from: OIL for both oil cracking recipes, HEAVYOIL for
	 * Heavy Oil Cracking and Lubricant, LIGHTOIL for Light Oil Cracking, and WATER for the two
	 * item recipes. A null recipe gives OIL, and an unknown name gives null.
	 */
	public LiquidType getInputLiquid() {
		if(recipe != null) {
			if(recipe.equals("Oil Cracking") || recipe.equals("Basic Oil Cracking")) {
				return LiquidType.OIL;
			}
			else if(recipe.equals("Heavy Oil Cracking")) {
				return LiquidType.HEAVYOIL;
			}
			else if(recipe.equals("Light Oil Cracking")) {
				return LiquidType.LIGHTOIL;
			}
			else if(recipe.equals("Lubricant")) {
				return LiquidType.HEAVYOIL;
			}
			else if(recipe.equals("Sulfuric Acid") || recipe.equals("Coal Liquefaction")) {
				return LiquidType.WATER;
			}
			return null;
		}
		return LiquidType.OIL;
	}
	
	public void openRecipeSelector(Player player) {
		ItemStack pane = MainMenu.createGoldPane();
		// The order of this list is the order of the menu entries; defineScrolling indexes it
		// directly.
		ArrayList<String> oilRecipes = new ArrayList<>();
		oilRecipes.add("Oil Cracking");
		oilRecipes.add("Basic Oil Cracking");
		oilRecipes.add("Heavy Oil Cracking");
		oilRecipes.add("Light Oil Cracking");
		oilRecipes.add("Lubricant");
		oilRecipes.add("Sulfuric Acid");
		oilRecipes.add("Coal Liquefaction");
		
		// Filled by defineScrolling with each entry's index and read by the click handler to find
		// the recipe under the clicked slot.
		HashMap<Integer, String> stacks = new HashMap<>();
		
		class leaderScroller extends TUInterfaceScrolling {
			public leaderScroller(String name, int rows) {
				super(name, rows);
			}
			
			@Override
			public ItemStack defineScrolling(int i) {
				if(oilRecipes.size() > i) {
					String recipe = oilRecipes.get(i);
					ArrayList<String> lore = recipeLore(recipe);
					lore.add(MineUtil.colon("Left Click", "Select Recipe"));
					ItemStack stack = TUItems.createItem(Material.WATER_BUCKET, MineItems.goldBold() + recipe, lore);
					stacks.put(i, recipe);
					return stack;
				}
				return null;
			}
			
			@Override
			public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {
				// Looks up the clicked inventory slot among the indices defineScrolling recorded.
				// A slot with no entry, such as an empty one, is ignored.
				if(stacks.containsKey(event.getSlot())) {
					String recipe = stacks.get(event.getSlot());
					// The local variable named recipe hides the field, so the outer instance is
					// written through OilRefinery.this. The device's own inventory is then
					// reopened.
					OilRefinery.this.recipe = recipe;
					player.openInventory(OilRefinery.this.getInventory());
					player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
				}
			}
		}
		
		leaderScroller face = new leaderScroller(ChatColor.GOLD + "" + ChatColor.BOLD + "Recipe Selector", 6);
		// Slot 53 holds the info item, which is why the pane loop below skips it.
		face.addComponent(MineUtil.createInfoComponent(53, "You can select any recipe for an item you have unlocked otherwise if it's not unlocked it will appear as black concrete."));
		for(int i = 45; i <= 53; i++) {
			// Slots 47, 49 and 51 are left free for the left scroll, return and right scroll
			// buttons added below.
			if(!(i == 47 || i == 51 || i == 49 || i == 53)) {
				face.addComponent(new TUIComponent(i, pane));
			}
		}
		
		ArrayList<Integer> scrollingSlots = new ArrayList<>();
		// Slots 0 to 44, the first five rows of the six-row menu, hold the recipe entries.
		for(int j = 0; j <= 44; j++) {
			scrollingSlots.add(j);
		}
		face.setScrollingSlots(scrollingSlots);
		
		// Its own click handler only plays a sound; it is also registered with the menu through
		// setLeftComp.
		class leftScroll extends TUIComponent {
			public leftScroll(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}
			
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
			}
		}
		
		leftScroll leftScroller = new leftScroll(47, MineUtil.getLeftScollingStack());
		
		// Like leftScroll, its own handler only plays a sound; it is registered through
		// setRightComp.
		class rightScroll extends TUIComponent {
			public rightScroll(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}
			
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
			}
		}
		
		rightScroll rightScroller = new rightScroll(51, MineUtil.getRightScrollingStack());
		
		// Goes back to the device inventory without changing the recipe.
		class returnButton extends TUIComponent {
			public returnButton(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}
			
			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
				player.openInventory(OilRefinery.this.getInventory());
			}
		}
		
		returnButton returnButt = new returnButton(49, MainMenu.createReturnArrow());
		
		face.addComponent(returnButt);
		face.addComponent(leftScroller);
		face.addComponent(rightScroller);
		
		face.setLeftComp(leftScroller);
		face.setRightComp(rightScroller);
		
		// Called before openInterface so that the recipe entries are built before the player sees
		// the menu.
		face.updateScrolling();
		
		face.openInterface(player);
	}
	
	/**
	 * Builds the menu text of base inputs and outputs for one recipe, in red and green.
	 * Productivity doubling is not shown, and an unknown name gives an empty list.
	 */
	private ArrayList<String> recipeLore(String recipe){
		ArrayList<String> lore = new ArrayList<>();
		if(recipe.equals("Oil Cracking")) {
			lore.add(ChatColor.RED + "- 10 Oil");
			lore.add(ChatColor.GREEN + "+ 10 Petroleum");
			lore.add(ChatColor.GREEN + "+ 10 Heavy Oil");
			lore.add(ChatColor.GREEN + "+ 10 Light Oil");
		}
		if(recipe.equals("Basic Oil Cracking")) {
			lore.add(ChatColor.RED + "- 10 Oil");
			lore.add(ChatColor.GREEN + "+ 20 Petroleum");
		}
		if(recipe.equals("Heavy Oil Cracking")) {
			lore.add(ChatColor.RED + "- 10 Heavy Oil");
			lore.add(ChatColor.RED + "- 10 Water");
			lore.add(ChatColor.GREEN + "+ 20 Light Oil");
		}
		if(recipe.equals("Light Oil Cracking")) {
			lore.add(ChatColor.RED + "- 10 Light Oil");
			lore.add(ChatColor.RED + "- 10 Water");
			lore.add(ChatColor.GREEN + "+ 10 Petroleum");
		}
		if(recipe.equals("Lubricant")) {
			lore.add(ChatColor.RED + "- 10 Heavy Oil");
			lore.add(ChatColor.GREEN + "+ 10 Lubricant");
		}
		if(recipe.equals("Sulfuric Acid")) {
			lore.add(ChatColor.RED + "- 10 Water");
			lore.add(ChatColor.RED + "- 1 Sulfur");
			lore.add(ChatColor.RED + "- 1 Iron Plate");
			lore.add(ChatColor.GREEN + "+ 100 Sulfuric Acid");
		}
		if(recipe.equals("Coal Liquefaction")) {
			lore.add(ChatColor.RED + "- 50 Water");
			lore.add(ChatColor.RED + "- 1 Coal");
			lore.add(ChatColor.GREEN + "+ 200 Oil");
		}
		return lore;
	}
	
	/**
	 * Shared particle colours for visualUpdate: gray at the back pipe, yellow at the left and
	 * orange at the right.
	 */
	private static Particle.DustOptions gDust = new Particle.DustOptions(Color.GRAY, 1.25f);
	private static Particle.DustOptions oDust = new Particle.DustOptions(Color.ORANGE, 1.25f);
	private static Particle.DustOptions yDust = new Particle.DustOptions(Color.YELLOW, 1.25f);
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		// Particles are only spawned with a player within 16 blocks, and only for Oil Cracking,
		// the one recipe with fixed output sides.
		if(closestPlayerDistance <= 16) {
			if(getRecipeName().equals("Oil Cracking")) {		
				getWorld().spawnParticle(MineMain.version.getDustParticle(), getBackPipeLocation(), 1, gDust);
				getWorld().spawnParticle(MineMain.version.getDustParticle(), getLeftPipeLocation(), 1, yDust);
				getWorld().spawnParticle(MineMain.version.getDustParticle(), getRightPipeLocation(), 1, oDust);
			}
		}
	}
	
	private transient Location leftPipe;
	/**
	 * Computed on first use and then cached. The transient field is left out of serialization and
	 * is rebuilt on the next call after loading.
	 */
	private Location getLeftPipeLocation() {
		if(leftPipe != null) {
			return leftPipe;
		}
		BlockFace leftDirection = TUMaths.rotateBlockFace(getFacing(), 270);
		// Starts at the block centre, with 0.5 added on each axis, and moves one block along the
		// face obtained by rotating the facing by 270.
		leftPipe = getLocation().add(0.5, 0.5, 0.5).add(leftDirection.getDirection());
		return leftPipe;
	}
	
	private transient Location rightPipe;
	private Location getRightPipeLocation() {
		if(rightPipe != null) {
			return rightPipe;
		}
		// Uses the same centring as the left pipe, with the facing rotated by 90 instead.
		BlockFace direction = TUMaths.rotateBlockFace(getFacing(), 90);
		rightPipe = getLocation().add(0.5, 0.5, 0.5).add(direction.getDirection());
		return rightPipe;
	}
	
	private transient Location backPipe;
	private Location getBackPipeLocation() {
		if(backPipe != null) {
			return backPipe;
		}	
		// One block from the centre in the direction opposite the facing; this is where Oil
		// Cracking sends petroleum.
		backPipe = getLocation().add(0.5, 0.5, 0.5).add(getFacing().getOppositeFace().getDirection());
		return backPipe;
	}
}

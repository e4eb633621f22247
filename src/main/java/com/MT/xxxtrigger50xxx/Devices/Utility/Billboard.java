/*
 * Shows a floating text display above the device while its grid has power and a player is within
 * 64 blocks. Clicks on the info icon in slot 13 open chat prompts that set the text, the height
 * offset or the text size. The display entity is transient. It is removed when power is missing,
 * when players are too far, on cleanup, on removal and after any setting change, and spawnText()
 * then recreates it with the current settings on the next powered action. Action power is
 * recomputed as 2 + |offset| + 2 × (size − 1).
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;

public class Billboard extends Device{

	private static final long serialVersionUID = 1L;
	
	private static String classSpacedNamed = "Billboard";
	
	public Billboard(Location loc) {
		super(loc);
		this.deviceName = classSpacedNamed;
		this.setMaterial("WAXED_CHISELED_COPPER");
		this.setActionPower(2);
		this.setIdlePower(1);
		this.setActionTimer(1);
		this.setOpenable(true);
		this.setUseUI(true);
	}
	
	@Override
	public void updateUI() {
		//middle row for deco
		for(int i = 9; i <= 17; i++) {
			getInventory().setItem(i, MainMenu.createGoldPane());
		}
		//filler
		for(int i = 0; i <= 8; i++) {
			getInventory().setItem(i, MainMenu.createGoldPane());
			getInventory().setItem(i+18, MainMenu.createGoldPane());
		}
		
		ItemStack stack = createInfoIcon();
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Text", text+""));
		lore.add(MineUtil.colon(" Height Offset", offset+""));
		lore.add(MineUtil.colon(" Text Size", textSize+""));
		lore.add(" ");
		lore.add(MineUtil.colon(" Left Click", "Change Text"));
		lore.add(MineUtil.colon(" Right Click", "Change Offset"));
		lore.add(MineUtil.colon(" Shift Click", "Change Size"));
		lore.add(" ");
		lore.addAll(MineUtil.wrapText(" This will consume more power if the device has a text size greater then 1 and if its offset is increased.", 45, ChatColor.WHITE, 1));
		TUItems.addLore(stack, lore);
		// This is set after the panes so the icon replaces the pane that was placed in slot 13.
		getInventory().setItem(13, stack);
	}
	
	/**
	 * Vertical shift of the text in blocks, clamped to the range -10 to 10 by the offset prompt.
	 */
	private int offset = 0;
	private String text = "Your Text Here";
	/**
	 * Yaw applied only when the display is spawned. The click handler never changes it.
	 */
	public int directionOffset = 0;
	
	/**
	 * Not serialized. A null value makes spawnText() create a new entity.
	 */
	private transient TextDisplay display;
	
	@Override
	public void action() {
		if(getGrid() != null) {
			//verify power is in grid
			if(getGrid().hasPower(getActionPower())) {
				//check player distance
				if(closestPlayerDistance > 64) {
					// Nothing is consumed on this path, so a billboard with no player nearby costs
					// no action power.
					this.removeText();
					return;
				}
				spawnText();
				getGrid().consumePower(this, getActionPower());
				this.setConsumingPower(true);
			} else {
				//remove text
				this.removeText();
			}
			
		}
	}
	
	@Override
	public void actionNotPowered() {
		removeText();
	}
	
	@Override
	public void cleanup() {
		removeText();
	}
	
	@Override
	public void onDeviceRemove() {
		removeText();
	}
	
	@Override
	public void onUIClick(InventoryClickEvent event) {
		Player player = (Player) event.getWhoClicked();
		if(event.getSlot() == 13) {
			// Shift is tested first because a shift click also counts as a left or right click, so
			// it would otherwise fall into those branches.
			if(event.isShiftClick()) {
				class chatInput extends ChatInput{
					public chatInput(String startMessage, boolean numbersonly) {
						super(startMessage, numbersonly);
					}
					@Override
					public void inputAction(String message) {
						// The chat reply is parsed as an int and clamped to 1..5. For example, an
						// entry of 8 becomes 5.
						textSize = Integer.valueOf(message);
						if(textSize < 1) {
							textSize = 1;
						}
						if(textSize > 5) {
							textSize = 5;
						}
						MineUtil.sendMessage(player, "Text Size has been set to "+textSize+"!");
						updateUI();
						// Scale is applied only when the entity is spawned, so the old display is
						// removed and the next action rebuilds it at the new size.
						removeText();
						// Example: offset -3 and size 2 give 2 + 3 + 2 = 7 power per action.
						setActionPower(2+ Math.abs(offset) + ((textSize-1)*2));
						player.openInventory(getInventory());
						return;
					}
				};
				chatInput input = new chatInput("Enter the new text size in chat now!", true);
				input.setIgnorePeriod(true);
				input.start(player);
				return;
			}
			if(event.isRightClick()) {
				class chatInput extends ChatInput{
					public chatInput(String startMessage, boolean numbersonly) {
						super(startMessage, numbersonly);
					}
					@Override
					public void inputAction(String message) {
						offset = Integer.valueOf(message);
						if(offset < -10) {
							offset = -10;
						}
						if(offset > 10) {
							offset = 10;
						}
						MineUtil.sendMessage(player, "Height offset has been set to "+offset+"!");
						updateUI();
						removeText();
						setActionPower(2+ Math.abs(offset) + ((textSize-1)*2));
						player.openInventory(getInventory());
						return;
					}
				};
				chatInput input = new chatInput("Enter the new height offset in chat now!", true);
				input.setIgnorePeriod(true);
				input.start(player);
				return;
			}
			if(event.isLeftClick()) {
				class chatInput extends ChatInput{
					public chatInput(String startMessage, boolean numbersonly) {
						super(startMessage, numbersonly);
					}
					@Override
					public void inputAction(String message) {
						// The 15-character limit counts the raw message, so any & colour codes
						// count toward it.
						if(message.length() <= 15) { 
							text = message;
							MineUtil.sendMessage(player, "Text display set to "+text+"!");
							updateUI();
							removeText();
							setActionPower(2+ Math.abs(offset) + ((textSize-1)*2));
						} else {
							MineUtil.sendWarning(player, "The length of the text was to long. (15 character max)");
						}
						player.openInventory(getInventory());
						return;
					}
				};
				chatInput input = new chatInput("Enter the new text in chat now!", false);
				input.start(player);
				return;
			}
		}
	}
	
	@Override
	public ArrayList<String> extraInfoLore() {
		ArrayList<String> lore = new ArrayList<String>();
		return lore;
	}
	
	private int textSize = 1;
	
	public void spawnText() {
		
		// & colour codes typed in chat become Minecraft formatting codes.
		String message = ChatColor.translateAlternateColorCodes('&', this.text);
		
		// The entity is created only once. After that, each action only refreshes its text, which
		// is why the offset and size setters remove it.
		if(this.display == null) {
			// The text is centred on the block, 1.25 blocks above it plus the offset.
			Location textLocation = this.getLocation().add(.5,1.25+this.offset,.5);
			display = this.getWorld().spawn(textLocation, TextDisplay.class);
			display.setBillboard(Display.Billboard.FIXED);
			display.setAlignment(TextDisplay.TextAlignment.CENTER);
			display.setDefaultBackground(false);
			// An alpha of 0 makes the background fully transparent.
			display.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
			display.setViewRange(10);
			display.setRotation(directionOffset, 0);
			Transformation trans = display.getTransformation();
			// The default scale vector is multiplied by the size, so a size of 3 triples it on
			// every axis.
			trans.getScale().mul(this.textSize);
			display.setTransformation(trans);
			MineUtil.setDisposableEntity(display);
		}
		
		if(display != null) {
			display.setText(message);
		}
		
	}
	
	public void removeText() {
		if(display != null) {
			display.remove();
		}
		// The field is cleared even when nothing was spawned, so spawnText() always starts fresh
		// afterwards.
		display = null;
	}
	
	//add devices
	public static void addDevice() {
		//register with top for checking
		MinetorioListener.deviceClasses.put(classSpacedNamed, Billboard.class);
		//register with item menu for listing by category
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.AUTOMATION, new Billboard(null).getDeviceStack(), false);
		
		//add recipe
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.OBSERVER));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit"));
		RecipeUtils.addDefaultRecipe(new Billboard(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, true);
	}

}

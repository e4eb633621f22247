/*
 * Charges players money to press a button. A first right click only warns about the price and
 * cancels the press; a second click between 20 and 60 ticks later withdraws `price` from the
 * player, adds it to `balance` and lets the press through. Authorized players who sneak-click open
 * the UI instead, where clicks on slot 13 set the price, set the seconds, unpress the button or
 * pay out the balance. `handleTextDisplay` floats the price in front of the button while a player
 * is within 8 blocks. The device needs no power, and `action` does nothing.
 */
package com.MT.xxxtrigger50xxx.Devices.Utility;

import com.MT.triggersUtility.ChatInput;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Openable;
import org.bukkit.block.data.type.Switch;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class FeeButton extends Device{
	
	private static final long serialVersionUID = 1L;
	private static String classSpacedNamed = "Fee Button";

	public FeeButton(Location loc) {
		super(loc);
		deviceName = classSpacedNamed;
		setMaterial("MANGROVE_BUTTON");
		setActionPower(0);
		setIdlePower(0);
		setActionTimer(1);
		setNeedsPower(false);
		setOpenable(true);
		setUseUI(true);
	}

	@Override
	public void updateUI() {
		useAutoUI();
	}

	@Override
	public void action() {
		
	}

	@Override
	public void onUIClick(InventoryClickEvent event) {
		Player player = (Player) event.getWhoClicked();
		// Every setting is changed through clicks on slot 13; the shift checks come first because
		// a shift click also counts as a left or right click.
		if(event.getSlot() == 13) {
			if(event.isShiftClick() && event.isLeftClick()) {
				class chatInput extends ChatInput{

					public chatInput(String startMessage, boolean numbersonly) {
						super(startMessage, numbersonly);
					}

					@Override
					public void inputAction(String message) {
						// Values below 1 are clamped to 1, so the seconds are always at least one.
						seconds = Integer.valueOf(message);
						if(seconds < 1) {
							seconds = 1;
						}
						MineUtil.sendMessage(player, "Seconds has been set to " + seconds + "!");
						updateUI();
						player.openInventory(getInventory());
					}
					
				}
				chatInput input = new chatInput("Enter the new seconds in chat now!", true);
				input.setIgnorePeriod(true);
				input.start(player);
				
				
				
			}else if(event.isShiftClick() && event.isRightClick()) {
				Block block = getLocation().getBlock();
				BlockData data;
				// Only a button block is changed: clearing its powered state pops it back out
				// immediately.
				if((data = block.getBlockData()) instanceof Switch sw) {
					sw.setPowered(false);
					block.setBlockData(sw);
					MineUtil.sendMessage(player, "Button reset!");
				}
				// Returning here keeps the right-click branch below from also paying out the
				// balance on a shift-right click.
				return;
			}else if(event.isLeftClick()) {
				class chatInput extends ChatInput{

					public chatInput(String startMessage, boolean numbersonly) {
						super(startMessage, numbersonly);
					}

					@Override
					public void inputAction(String message) {
						double value = Double.valueOf(message);
						if(Double.isFinite(value) && value >= 0) {
							// The price is stored unrounded; NaN, infinite and negative values
							// keep the previous price.
							price = value;
						}
						MineUtil.sendMessage(player, "Price has been set to " + price + "!");
						updateUI();
						player.openInventory(getInventory());
					}
					
				}
				chatInput input = new chatInput("Enter the new price in chat now!", false);
				input.setIgnorePeriod(true);
				input.start(player);
			}
			// Reached only by a plain right click, since shift-right returned above; it deposits
			// the balance even when it is zero, then resets it.
			if(event.isRightClick()) {
				MineMain.getEconomy().depositPlayer(player, balance);
				MineUtil.sendMessage(player, "Balance collected! " + MineItems.whiteBold() + "$" + balance);
				balance = 0;
				updateUI();
			}
		}
	}
	
	@Override
	public ArrayList<String> extraInfoLore(){
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Balance", balance + ""));
		lore.add(MineUtil.colon(" Price", price + ""));
		lore.add(MineUtil.colon(" Seconds", seconds + ""));
		lore.add(" ");
		lore.add(MineUtil.colon(" Left Click", "Set Price"));
		lore.add(MineUtil.colon(" Right Click", "Withdraw"));
		lore.add(MineUtil.colon(" Shift Left Click", "Set Seconds"));
		lore.add(MineUtil.colon(" Shift Right Click", "Reset Button"));
		return lore;
	}

	private double price = 1;
	private double balance = 0;
	private int seconds = 3;

	/**
	 * These lists are transient, so they are null after deserialization, which is why
	 * `onRightClick` recreates them first.
	 */
	private transient ArrayList<Player> waitingToConfirm = new ArrayList<Player>();
	private transient ArrayList<Player> clickBanned = new ArrayList<Player>();
	/**
	 * Static and kept only in memory, so each player gets the sneak hint once per server run,
	 * shared across all fee buttons.
	 */
	private static ArrayList<UUID> informed = new ArrayList<UUID>();

	@Override
	public boolean onRightClick(PlayerInteractEvent event) {
		if(waitingToConfirm == null) {
			waitingToConfirm = new ArrayList<Player>();
		}
		if(clickBanned == null) {
			clickBanned = new ArrayList<Player>();
		}
		// Sneaking authorized players open the UI, and cancelling the event keeps the button from
		// being pressed.
		if(isAuthorized(event.getPlayer())) {
			if(event.getPlayer().isSneaking()) {
				event.setCancelled(true);
				openDeviceInventory(event.getPlayer());
				return true;
			}
			if(informed.contains(event.getPlayer().getUniqueId()) == false) {
				MineUtil.sendWarning(event.getPlayer(), ChatColor.UNDERLINE + "If your trying to edit this Fee Button sneak right click!");
				informed.add(event.getPlayer().getUniqueId());
			}
		}
		// A player stays banned for 20 ticks after the first prompt, so a fast double click cannot
		// confirm the payment; confirming needs a click between ticks 20 and 60.
		if(clickBanned.contains(event.getPlayer())) {
			event.setCancelled(true);
			return true;
		}
		// If another handler has already cancelled the press, nothing is charged.
		if(event.isCancelled()) {
			return false;
		}
		Block block = event.getClickedBlock();
		BlockData data;
		if((data = block.getBlockData()) instanceof Switch sw) {
			boolean pressed = sw.isPowered();
			// Clicking a button that is already pressed charges nothing.
			if(pressed) {
				return false;
			}
			// second click within the confirm window pays and lets the press through
			if(waitingToConfirm.contains(event.getPlayer())) {
				waitingToConfirm.remove(event.getPlayer());
				// The waiting entry is already removed, so after a refusal the next click starts a
				// new prompt.
				if(MineMain.getEconomy().has(event.getPlayer(), price) == false) {
					MineUtil.sendWarning(event.getPlayer(), ChatColor.RED + "You don't have enough money for this!");
					event.setCancelled(true);
					return false;
				}
				MineUtil.sendMessage(event.getPlayer(), "You paid " + MineItems.whiteBold() + "$" + price + ChatColor.GREEN + " to activate the button!");
				MineMain.getEconomy().withdrawPlayer(event.getPlayer(), price);
				balance += price;
				// The event is not cancelled, so the button press goes through once the payment is
				// made.
				return true;
			}
		}
		// The first click opens a 60-tick window (3 seconds at 20 ticks per second) to confirm;
		// both lists are cleared later by scheduled tasks.
		if(waitingToConfirm.contains(event.getPlayer()) == false) {
			waitingToConfirm.add(event.getPlayer());
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {

				@Override
				public void run() {
					waitingToConfirm.remove(event.getPlayer());
				}
				
			},60);
			MineUtil.sendWarning(event.getPlayer(), "Click again to pay " + MineItems.whiteBold() + "$" + price + ChatColor.YELLOW + " to activate the button!");
			event.setCancelled(true);
			clickBanned.add(event.getPlayer());
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {

				@Override
				public void run() {
					clickBanned.remove(event.getPlayer());
				}
				
			},20);
			return true;
		}
		// Reached when the clicked block is not a switch and the player is already waiting; no
		// money is taken.
		return true;
	}
	
	/**
	 * Sets the open state of every `Openable` block (doors, trapdoors, gates) in the 27 blocks
	 * centered on `center`, including the center block itself, applying block physics.
	 */
	public void powerArea3x3x3(Block center, boolean open) {
		World world = center.getWorld();
		for(int x = -1; x <= 1; x++) {
			for(int y = -1; y <= 1; y++) {
				for(int z = -1; z <= 1; z++) {
					Block block = world.getBlockAt(center.getX() + x, center.getY() + y, center.getZ() + z);
					BlockData data = block.getBlockData();
					if(data instanceof Openable) {
						Openable openable = (Openable) data;
						openable.setOpen(open);
						block.setBlockData(openable, true);
					}
				}
			}
		}
	}
	@Override
	public void handleTextDisplay() {
		// Farther than 8 blocks away, the label is removed rather than updated.
		if(closestPlayerDistance > 8) {
			removeTextDisplay();
			return;
		}
		String message = ChatColor.GREEN + "" + ChatColor.BOLD + "$" + price;
		Block block = getLocation().getBlock();
		Vector vect = new Vector(0,-.75,0);
		BlockData data;
		if((data = block.getBlockData()) instanceof Directional facing) {
			// The label sits 0.75 below the block and 0.35 against the button's facing; for
			// example, facing north (0, 0, -1) gives an offset of (0, -0.75, 0.35).
			vect.subtract(facing.getFacing().getDirection().multiply(0.35));
		}
		spawnTextDisplay(message, vect);
	}
	
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, FeeButton.class);
		// A throwaway button with a null location supplies the item stack for the menu and the
		// recipe.
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.AUTOMATION, new FeeButton(null).getDeviceStack(), false);
		
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.OAK_BUTTON));
		ings.add(new ItemStack(Material.REDSTONE));
		ings.add(MineItems.getIndustrialItem("Iron Gear Wheel"));
		RecipeUtils.addDefaultRecipe(new FeeButton(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, true);
	}
	
}

/*
 * Links turrets, stored as location strings, to itself and holds the settings for them: a mode (0
 * Mob, 1 Peacekeeper, 2 PVP) and a player name list that acts as include or exclude. Each powered
 * action assigns this controller to every linked turret and drops entries that no longer resolve
 * to a turret. Each unpowered action clears the controller on linked turrets but keeps the links.
 * The 27-slot UI uses slot 10 for mode, 12 for the player list, 14 to show and clear connections
 * and 16 to link devices.
 */
package com.MT.xxxtrigger50xxx.Devices.Defense;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.RightClickBlockInput;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Turret;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.LocaleUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class TurretController extends Device
{
	private static final long serialVersionUID = 1L;
	private static String classSpacedNamed = "Turret Controller";
	
	/**
	 * Starts in exclude mode; read by isExclusion and isInclusion.
	 */
	public boolean exclude = true;
	
	public TurretController(Location loc) 
	{
		super(loc);
		
		this.setMaterial(Material.SMITHING_TABLE.name());
		this.deviceName = classSpacedNamed;
		
		setActionTimer(1);
		setActionPower(0);
		setIdlePower(5);
		setGridRange(0);
		setUseUI(true);
		this.setOpenable(true);
		
		this.updateDeviceHeadItem();
		
		displayRotationOffset = displayRotationOffset + 90;
	}
	
	public void visualUpdate(boolean nearbyPlayer)
	{
		visualIconUpdate(nearbyPlayer, Material.OBSERVER, 1);
	}
	
	/**
	 * Valid values are 0, 1 and 2; the slot-10 click wraps 2 back to 0.
	 */
	public int mode = 0;
	
	/**
	 * Location strings made by TUMaths.locationString, turned back into locations with
	 * getStringLocation.
	 */
	private HashSet<String> connected = new HashSet<String>();
	
	/**
	 * Player names stored exactly as typed in chat, so inList matches only that exact string.
	 */
	private HashSet<String> playerList = new HashSet<String>(); 
	
	public void updateUI()
	{
		ArrayList<String> gridInfo = new ArrayList<String>();
		
		gridInfo.add(MineUtil.colon(" Connections", connected.size() + ""));
		gridInfo.add(MineUtil.colon(" " + LocaleUtil.uiText( "General_Click"), "Clear Connections"));
		gridInfo.add(" ");
		
		// Entries whose location no longer holds a device are counted above but not listed.
		for (String connection : this.connected)
		{
			Location location = TUMaths.getStringLocation(connection);
			
			Device device = Device.getDevice(location);
			
			if (device != null)
			{
				gridInfo.add(ChatColor.GRAY + " " + device.getName() + " > Connected @ " + TUMaths.locationStringBasic(TUMaths.getStringLocation(connection)));
			}
			
			
		}
		
		ItemStack connectionStack = TUItems.createItem(Material.OBSERVER, MineItems.whiteBold() + "Connections", gridInfo);
		
		this.inv.setItem(14, connectionStack);
		
		
		ArrayList<String> lore = new ArrayList<String>();
		
		lore.addAll(MineUtil.wrapText("This is the list of players we consider, how they are considered depends on if this list is in include or exclude mode.",45,ChatColor.WHITE,1));
		
		lore.add(" ");
		
		lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"), "Add Player"));
		lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Right_Click"), "Remove Player"));
		lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Shift_Click"), "Toggle Type"));
		
		lore.add(" ");
		
		if (exclude)
		{
			lore.add(MineItems.greenBold() + " Exclude");
		}
		else
		{
			lore.add(MineItems.greenBold() + " Include");
		}
		
		
		for (String player : playerList)
		{
			lore.add(ChatColor.GRAY + " - " + player);
		}
		
		
		Material mat = Material.WHITE_CONCRETE;
		
		if (exclude)
		{
			mat = Material.BLACK_CONCRETE;
		}
		
		this.inv.setItem(12, TUItems.createItem(mat, MineItems.whiteBold() + "Player List", lore));
		
		
		this.inv.setItem(16, TUItems.createItem(Material.GREEN_CONCRETE, MineItems.whiteBold() + "Add Connection(s)", MineUtil.wrapText("Click this, then you will select the device you want to link. If you want to link more then one device, just crouch when linking a device."
				,45, ChatColor.WHITE, 1)));
		
		lore = new ArrayList<String>();
		
		lore.addAll(MineUtil.wrapText("Peacekeeper Mode means all turrets will attack anyone if they attack someone. PVP Mode means all turrets will attack any player it detects. Both of these modes respect the player list and its setting, the placer is always ignored by the turret. Mob Mode means the turrets will only attack mobs. (Default behaviour)"
				,45,ChatColor.WHITE,1));
		
		lore.add(" ");
		lore.add(MineUtil.colon(" " + LocaleUtil.uiText("General_Left_Click"), "Cycle Mode"));	
		lore.add(" ");
		
		Material sword = Material.IRON_SWORD;
		
		if (mode == 0)
		{			
			lore.add(MineItems.greenBold() + " Mob Mode");
			lore.addAll(MineUtil.wrapText("Attacking only hostile mobs."
					,45,ChatColor.WHITE,1));
			
		}
				
		
		if (mode == 1)
		{
			lore.add(MineItems.greenBold() + " Peacekeeper Mode");		
			sword = Material.DIAMOND_SWORD;
			
			lore.add(" ");
			
			lore.addAll(MineUtil.wrapText("Attacking anyone who attacks someone."
					,45,ChatColor.WHITE,1));
		}
		
		if (mode == 2)
		{
			lore.add(MineItems.greenBold() + " PVP Mode");			
			sword = Material.NETHERITE_SWORD;
			
			lore.add(" ");
			
			if (exclude)
			{
				lore.addAll(MineUtil.wrapText("Attacking anyone not in the list."
						,45,ChatColor.WHITE,1));
			}
			else
			{
				lore.addAll(MineUtil.wrapText("Attacking anyone in the list."
						,45,ChatColor.WHITE,1));
			}
		}
		
		
		
		this.inv.setItem(10, TUItems.createItem(sword, MineItems.whiteBold() + "Mode", lore));
		
		
		ItemStack gPane = MainMenu.createGoldPane();
		
		// Fills every slot from 0 to 26 with gold panes except the four control slots, which were
		// set above.
		for (int i = 0; i <= 26; i++)
		{
			if (i == 10 || i == 12 || i == 14 || i == 16)
			{
				continue;
			}
			
			this.inv.setItem(i, gPane);			
		}
		
	}
	
	public void onUIClick(InventoryClickEvent event)
	{
		Player player = (Player)event.getWhoClicked();
		
		if (event.getSlot() == 16)
		{
			// The inventory closes so the player can right-click a block in the world to link it.
			this.startSelection(player);
			player.closeInventory();
			return;
		}
		
		if (event.getSlot() == 10)
		{
			this.mode++;
			
			if (this.mode >= 3)
			{
				this.mode = 0;
			}
			
			updateUI();
			player.playSound(player, Sound.UI_BUTTON_CLICK, 1,1);
			return;
		}
		
		if (event.getSlot() == 12)
		{
			// Shift-click only flips include/exclude; a plain click opens a chat prompt instead.
			if (event.isShiftClick())
			{
				exclude = !exclude;
				updateUI();
				player.playSound(player, Sound.UI_BUTTON_CLICK, 1,1);
				return;
			}
			
			player.closeInventory();
			
			if (event.isLeftClick())
			{
				class chatInput extends ChatInput
				{
					public chatInput(String startMessage, boolean numbersonly)
					{
						super(startMessage,numbersonly);
					}
					
					/**
					 * Adds the typed name as given, then reopens this device's inventory.
					 */
					public void inputAction(String message)
					{
						playerList.add(message);
						
						player.openInventory(getInventory());
					}
				}
				
				chatInput input = new chatInput("Enter the name of the player you would like to add to the list.", false);
				
				input.start(player);
			}
			else
			{
				class chatInput extends ChatInput
				{
					public chatInput(String startMessage, boolean numbersonly)
					{
						super(startMessage,numbersonly);
					}
					
					/**
					 * Removing a name that is not in the list changes nothing; the inventory still
					 * reopens.
					 */
					public void inputAction(String message)
					{
						playerList.remove(message);
						
						player.openInventory(getInventory());
					}
				}
				
				chatInput input = new chatInput("Enter the name of the player you would like to remove from list.", false);
				
				input.start(player);
			}
		
		}
		
		
		// Unlinks only turrets whose controller is this one, then empties the list.
		if (event.getSlot() == 14)
		{
			
			for (String str : connected)
			{
				Location location = TUMaths.getStringLocation(str);
				Device device = Device.getDevice(location);
				if (device instanceof Turret && ((Turret)device).controller == this)
				{
					((Turret)device).controller = null;
				}
				
				
				
			}
			
			connected.clear();
			updateUI();
			return;
		}
		
	}
	
	
	private void startSelection (Player player)
	{
		// Clicking a linked device unlinks it, clicking an unlinked one links it, and clicking a
		// non-device aborts. Any device can be added here, but action() drops non-turrets on its
		// next run.
		class blockInput extends RightClickBlockInput
		{
			public blockInput(String startMessage)
			{
				super(startMessage);
			}
			
			public void inputAction(Block block)
			{
				Device device = Device.getDevice(block);
				
				String strLoc = TUMaths.locationString(block);
				
				if (device != null)
				{
					if (!connected.contains(strLoc))
					{
						connected.add(strLoc);				
						MineUtil.sendMessage(player, LocaleUtil.messageText("Device_Connected"));
					}
					else
					{
						MineUtil.sendWarning(player, LocaleUtil.messageText("Device_Removed"));
						connected.remove(strLoc);
						if (device instanceof Turret && ((Turret)device).controller == TurretController.this)
						{
							((Turret)device).controller = null;
						}
						
					}
				}
				else
				{
					MineUtil.sendWarning(player, LocaleUtil.messageText("Device_Aborted"));
				}
				
				// While the player is sneaking, another selection starts at once, so several
				// devices can be linked in a row.
				if (player.isSneaking())
				{
					startSelection(player);
				}
				
			}		
		}
		
		blockInput input = new blockInput(ChatColor.GREEN + LocaleUtil.messageText("Device_R_Input"));
		input.start(player);
	}
	
	public void action()
	{
		if (this.connected.size() > 0)
		{
			// Iterates over a copy because entries are removed during the loop.
			for (String str : new ArrayList<String>(this.connected))
			{
				Location location = TUMaths.getStringLocation(str);
				
				Device device = Device.getDevice(location);
				
				if (device != null)
				{
					if (device instanceof Turret)
					{
						Turret turret = (Turret)device;
						// Set again every action, so a turret linked later, or one taken over by
						// another controller, comes back under this one.
						turret.controller = this;
					}
					else
					{
						this.connected.remove(str);
					}
				}
				else
				{
					this.connected.remove(str);
				}
			}
		}
		
	}
	
	public void actionNotPowered()
	{
		if (this.connected.size() > 0)
		{
			// Same pruning as action(), but turrets are released instead of claimed; their links
			// stay so power can restore control.
			for (String str : new ArrayList<String>(this.connected))
			{
				Location location = TUMaths.getStringLocation(str);
				
				Device device = Device.getDevice(location);
				
				if (device != null)
				{
					if (device instanceof Turret)
					{
						Turret turret = (Turret)device;
						turret.controller = null;
					}
					else
					{
						this.connected.remove(str);
					}
				}
				else
				{
					this.connected.remove(str);
				}
			}
		}
	}
	
	
	/**
	 * Exact, case-sensitive lookup in the player list.
	 */
	public boolean inList(String name)
	{
		return this.playerList.contains(name);
	}
	
	public boolean isExclusion()
	{
		return exclude;
	}
	
	public boolean isInclusion()
	{
		return !exclude;
	}
	
	
	/**
	 * Registers the device class and menu stack, then a recipe of 3 Iron Plate, 1 Electronic
	 * Circuit and 1 vanilla observer.
	 */
	public static void addDevice()
	{
		MinetorioListener.deviceClasses.put(classSpacedNamed, TurretController.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.DEFENSE, (new TurretController(null)).getDeviceStack(), true);
		
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		
		ings.add(MineItems.getIndustrialItem("Iron Plate", 3));
		ings.add(MineItems.getIndustrialItem("Electronic Circuit"));
		ings.add(new ItemStack(Material.OBSERVER));
		
		RecipeUtils.addDefaultRecipe((new TurretController(null)).getDeviceStack() , ings, MTRecipe.RecipeType.BASIC, false);
	}
	
}

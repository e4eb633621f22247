/*
 * Runs a rocket silo device: it checks a 5x5 launch pad, spawns a rocket model made of block
 * displays, and launches it when an adjacent redstone wire is powered. The inventory UI shows a
 * launch checklist, the ship target and the science pack output, and its clicks either spawn the
 * rocket or cycle the target ship. Each action() call lowers the shared cooldown, launches once
 * every condition holds, and then hands out owed science packs one at a time. A launch consumes
 * 100 rocket parts and 100 fuel, may create a new ShipCore or teleport nearby players to the
 * linked one, and otherwise credits 50 science packs. The launch starts scheduled tasks for the
 * ascent, the particles and the pad heat, and that heat task reads the same cooldown field that
 * action() counts down.
 */
package com.MT.xxxtrigger50xxx.Devices.Transport;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.API.MTEvents.RocketLaunchEvent;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.ShipCore;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.LocaleUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.PlayerData;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.type.RedstoneWire;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class RocketSilo extends Device {
	private static final long serialVersionUID = -3929419111254171315L;
	private static String classSpacedNamed = "Rocket Silo";
	/**
	 * Science packs owed to the player but not yet placed in the inventory; a launch that neither
	 * creates nor reaches a ship adds 50, and action() moves them out one per call.
	 */
	private int sciencePacks = 0;
	
	/**
	 * The device draws no power, uses the automatic slot layout and the automatic UI, and tracks
	 * crowding; the crowding count is later read through getLastCrowding() to block spawning a
	 * rocket when another silo is close.
	 */
	public RocketSilo(Location loc) {
		super(loc);
		setMaterial("SMITHING_TABLE");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setStoreForm(true);
		setIdlePower(0);
		setActionPower(0);
		setUseUI(true);
		useAutoSlots();
		setDeviceCrowding(true);
	}
	
	public int getGridScore() {
		return 10;
	}
	
	/**
	 * Rebuilds up to three items on top of the auto UI: the launch checklist and diagnostics, the
	 * target ship selector, and the science pack display; each checklist flag is computed once
	 * here so the icons and the hint texts agree.
	 */
	public void updateUI() {
		useAutoUI();
		
		ItemStack infoStack = TUItems.createItem(Material.REDSTONE_LAMP, MineItems.whiteBold() + "Device Information", new ArrayList<String>());
		ArrayList<String> lore = new ArrayList<>();
		boolean solid = isReady("Solid");
		boolean clear = isReady("Clear");
		boolean parts = isReady("Parts");
		boolean fuel = isReady("Fuel");
		
		lore.add(" ");
		lore.add("  " + MineItems.whiteBold() + "Launch Checklist");
		lore.add("   " + getIcon(solid) + " Launch Pad Solid");
		lore.add("   " + getIcon(clear) + " Launch Pad Clear");
		lore.add("   " + getIcon(parts) + " Rocket Parts Ready");
		lore.add("   " + getIcon(fuel) + " Rocket Fuel Ready");
		lore.add("   " + getIcon(rocketSpawned) + " Rocket Spawned");
		lore.add(" ");
		
		lore.add("  " + MineItems.whiteBold() + "Launch Diagnostics");
		
		int rockets = getRocketParts();
		ChatColor color = ChatColor.YELLOW;
		// Counts are colored red at 0, yellow from 1 to 99 and green from 100; for example 40
		// parts shows a yellow "40/100".
		if(rockets == 0) {
			color = ChatColor.RED;
		}
		if(rockets >= 100) {
			color = ChatColor.GREEN;
		}
		lore.add(MineUtil.colon(ChatColor.WHITE + "   Rocket Parts", color + "" + rockets + "/100"));
		
		int fuelParts = getRocketFuel();
		color = ChatColor.YELLOW;
		if(fuelParts == 0) {
			color = ChatColor.RED;
		}
		if(fuelParts >= 100) {
			color = ChatColor.GREEN;
		}
		lore.add(MineUtil.colon(ChatColor.WHITE + "   Rocket Fuel", color + "" + fuelParts + "/100"));
		
		if(getLastCrowding() > 0) {
			for(String str : MineUtil.wrapText("Rocket Silo has another Rocket Silo nearby, all other silos must be 10 blocks away!", 45, ChatColor.YELLOW)) {
				lore.add(ChatColor.YELLOW + "   " + str);
			}
			lore.add(" ");
		}
		
		if(!hasFoundation()) {
			for(String str : MineUtil.wrapText("A launch pad requires a 5x5 of solid blocks directly above this device.", 45, ChatColor.YELLOW)) {
				lore.add(ChatColor.YELLOW + "   " + str);
			}
			lore.add(" ");
		}
		
		if(cooldown > 0) {
			for(String str : MineUtil.wrapText("Must wait " + cooldown + "s to launch another rocket, launch pad needs to cool off!", 45, ChatColor.YELLOW)) {
				lore.add(ChatColor.YELLOW + "   " + str);
			}
			lore.add(" ");
		}
		
		lore.add(" ");
		lore.add("  " + MineItems.whiteBold() + "Launch Results");
		// A new ship is possible only while no target is linked and the inputs hold a Ship Core
		// item, matching the first check in createNewShip().
		boolean canCreate = getCoreStack() != null && linkedShip == null;
		if(MineMain.useSpaceContent) {
			lore.add("   " + getIcon(canCreate) + " Create new space ship");
		}
		// This is also true when a new ship can be created, because createNewShip() links the ship
		// before travelToShip() runs, so that launch also travels.
		boolean travelingToShip = ShipCore.getCoreByName(linkedShip) != null || canCreate;
		if(MineMain.useSpaceContent) {
			lore.add("   " + getIcon(travelingToShip) + " Travel to Space Ship");
		}
		// The science pack result is checked only when the launch would neither create nor reach a
		// ship, which is the same case in which action() credits 50 packs.
		lore.add("   " + getIcon(!canCreate && !travelingToShip) + " 50 Space Science Packs");
		
		boolean lastSpace = false;
		if(!hasClearence()) {
			for(String str : MineUtil.wrapText("A launch pad must have no blocks above any of its launch pad blocks! (5x5 Pad)", 45, ChatColor.YELLOW)) {
				lore.add(ChatColor.YELLOW + "   " + str);
			}
			lore.add(" ");
			lastSpace = true;
		}
		
		if(!rocketSpawned) {
			if(lastSpace == false) {
				lore.add(" ");
			}
			if(solid == false || clear == false || parts == false || fuel == false) {
				for(String str : MineUtil.wrapText("Once all other checklist items are complete a rocket can be spawned by left clicking this item.", 45, ChatColor.YELLOW)) {
					lore.add(ChatColor.YELLOW + "   " + str);
				}
			} else {
				lore.add(ChatColor.YELLOW + "   -> Click to spawn rocket.");
			}
		}
		
		// The launch instructions appear only once the rocket is spawned, every checklist item
		// passes and the cooldown has run out, which are the conditions action() checks apart from
		// the redstone signal and the nearby player.
		if(solid == true && clear == true && parts == true && fuel == true && rocketSpawned == true && cooldown <= 0) {
			lore.add(" ");
			lore.add(MineItems.yellowBold() + "  Awaiting redstone launch signal, power an adjacent redstone wire.");
			lore.add(MineItems.yellowBold() + "  Caution when launching rocket! It will damage nearby entities!");
			lore.add(MineItems.yellowBold() + "  Launch pad will damage entities near it for 30 seconds from the heat!");
		}
		
		TUItems.addLore(infoStack, lore);
		infoStack = TUItems.setModelData(infoStack, 9525);
		
		ArrayList<String> lLore = new ArrayList<>();
		lLore.add(" ");
		lLore.add("  " + MineItems.whiteBold() + "Selectable Targets");
	
		// The ">>" prefix marks the current target; a null linkedShip selects the "None (Create
		// New Ship)" entry.
		if(linkedShip == null) {
			lLore.add(ChatColor.WHITE + "  >> None (Create New Ship)");
		} else {
			lLore.add(ChatColor.WHITE + "  None (Create New Ship)");
		}
		
		boolean foundLinkedShip = false;
		ArrayList<ShipCore> cores = ShipCore.getCores(this.getPlacerUUID(), this.getLocation());
		for(ShipCore sc : cores) {
			if(linkedShip != null) {
				if(sc.getShipName().equals(linkedShip)) {
					foundLinkedShip = true;
					lLore.add(ChatColor.WHITE + "  >> " + sc.getShipName());
				} else {
					lLore.add(ChatColor.WHITE + "  " + sc.getShipName());
				}
			} else {
				lLore.add(ChatColor.WHITE + "  " + sc.getShipName());
			}
		}
		
		// A linked name that matches none of the listed cores is still shown, in red, so the
		// player can see the target that will be used.
		if(linkedShip != null && foundLinkedShip == false) {
			lLore.add(ChatColor.RED + "  >> " + linkedShip + " (Missing Ship)");
		}
		
		if(cores.size() > 0) {
			lLore.add(" ");
			lLore.add(ChatColor.YELLOW + "  -> Click to change target");
		}
		
		ItemStack lStack = TUItems.createItem(Material.TARGET, MineItems.whiteBold() + "Desired Target", lLore);
		
		ItemStack scienceStack = MineItems.getIndustrialItem("Space Science Pack");
		// The display stack is capped at 64; for example 150 owed packs show as 64, and with 0
		// owed the amount is left as getIndustrialItem returned it.
		if(sciencePacks > 0) {
			if(sciencePacks > 64) {
				scienceStack.setAmount(64);
			} else {
				scienceStack.setAmount(sciencePacks);
			}
		}
		TUItems.setName(scienceStack, MineItems.whiteBold() + "Space Science Packs");
		lore = new ArrayList<String>();
		lore.add(" ");
		lore.addAll(MineUtil.wrapText("You can launch rocket silos for science packs. You can also make science packs by using an Observator at a much slower rate!", 45, ChatColor.WHITE, 1));
		TUMaths.setLore(scienceStack, lore);
		
		// With space content the items sit in slots 11, 13 and 15; otherwise slot 9's item is
		// copied into 13 and the info item moves to 14, which is why onUIClick picks its info slot
		// from the same flag.
		if(MineMain.useSpaceContent) {
			inv.setItem(11, scienceStack);
			inv.setItem(13, infoStack);
			inv.setItem(15, lStack);
		} else {
			inv.setItem(12, scienceStack);
			inv.setItem(13, inv.getItem(9));
			inv.setItem(14, infoStack);
		}
	}
	
	/**
	 * Name of the target ShipCore; null means a launch will try to create a new ship from a Ship
	 * Core item in the inputs.
	 */
	private String linkedShip = null;
	
	private String getIcon(boolean ok) {
		if(ok == false) {
			return MineItems.xMark;
		}
		return MineItems.checkMark;
	}
	
	/**
	 * Maps a checklist key to its test; any key other than the four used here gives false, and
	 * parts and fuel pass at 100 or more items summed over all input stacks.
	 */
	private boolean isReady(String what) {
		if(what.equals("Solid")) {
			return hasFoundation();
		}
		if(what.equals("Clear")) {
			return hasClearence();
		}
		if(what.equals("Parts")) {
			if(getRocketParts() >= 100) {
				return true;
			}
			return false;
		}
		if(what.equals("Fuel")) {
			if(getRocketFuel() >= 100) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	public void visualUpdate(boolean nearbyPlayer) {}	
	/**
	 * Runs once per device action, so cooldown falls by one per call; the heat task started by
	 * launchRocket stops once this count reaches 0.
	 */
	public void action() {
		if(cooldown > 0) {
			cooldown--;
		}
		// A launch also needs a player within 32 blocks and a powered redstone wire beside the
		// device; the checklist is checked again here because the pad or the inputs may have
		// changed since the rocket was spawned.
		if(rocketSpawned == true && 
				TUMaths.isPlayerNearby(this.getLocation(), 32) && 
				cooldown <= 0 && 
				isNearbyRedstonePowered(this.getLocation()) &&
				isReady("Solid") == true &&
				isReady("Clear") == true &&
				isReady("Parts") == true &&
				isReady("Fuel") == true) {
			TUMaths.removeStackAmount(this.getInventory(), MineItems.getIndustrialItem("Rocket Parts"), 100);
			TUMaths.removeStackAmount(this.getInventory(), MineItems.getIndustrialItem("Rocket Fuel"), 100);
			// Order matters: createNewShip() must set linkedShip before travelToShip() reads it,
			// so a launch that creates a ship also carries nearby players to it.
			boolean shipCreated = createNewShip();
			launchRocket(this.getRocketEntities());
			boolean travelRocket = travelToShip();
			// Packs are credited only when no ship was created and none was reached.
			if(shipCreated == false && travelRocket == false ) {
				sciencePacks = sciencePacks + 50;
			}
			// Clearing the flag means a new rocket must be spawned from the UI before the next
			// launch.
			rocketSpawned = false;
		}
		// At most one pack leaves per call, and only when getOutputSlot() gives a slot other than
		// -1, so 50 owed packs need at least 50 calls.
		if(sciencePacks > 0) {
			int openSlot = getOutputSlot();
			if(openSlot != -1) {
				sciencePacks--;
				this.getInventory().setItem(openSlot, MineItems.getIndustrialItem("Space Science Pack"));
			}
		}
	}
	
	/**
	 * Returns false at once when a target is already linked or no Ship Core item is present;
	 * otherwise it uses up one core item, builds a starting platform in the space world and links
	 * the new ship.
	 */
	public boolean createNewShip() {
		if(linkedShip != null) { return false; }
		ItemStack stack = getCoreStack();
		if(stack != null) {
			stack.setAmount(stack.getAmount() - 1);
			// The shared ShipCore.lastX moves 600 blocks on each new ship, so successive ships are
			// placed 600 blocks apart along X at y 100 and z 0.
			ShipCore.lastX = ShipCore.lastX + 600;
			Location spaceLoc = new Location(Bukkit.getWorld("MT_world_space"), ShipCore.lastX, 100, 0);
			ShipCore core = new ShipCore(spaceLoc, this.getLocation());
			linkedShip = core.getShipName();
			// Lays a 5x5 smooth stone floor at y 99 centred under the core location.
			for(int x = -2; x <= 2; x++) {
				for(int z = -2; z <= 2; z++) {
					Location loc = new Location(spaceLoc.getWorld(), spaceLoc.getX() + x, 99, spaceLoc.getZ() - z);
					loc.getBlock().setType(Material.SMOOTH_STONE);
				}
			}
			// This block is on the platform's edge, two blocks toward negative Z from the centre,
			// and replaces one of the smooth stone blocks just placed.
			Location loc = spaceLoc.clone().add(0,-1,-2);
			Block block = loc.getBlock();
			block.setType(Material.MAGENTA_GLAZED_TERRACOTTA);
			Directional data = (Directional) block.getBlockData();
			data.setFacing(BlockFace.SOUTH);
			block.setBlockData(data, true);
			core.setPlacerUUID(this.getPlacerUUIDString());
			core.compute();
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the first input stack that is a Ship Core item, or null when there is none.
	 */
	public ItemStack getCoreStack() {
		for(ItemStack stack : getInputItems()) {
			if(MineItems.isIndustrialItem(stack, "Ship Core")) {
				return stack;
			}
		}
		return null;
	}
	
	/**
	 * Returns true whenever the linked ShipCore exists, even if no player was close enough to be
	 * teleported; it returns false with no target or when no core has that name.
	 */
	public boolean travelToShip() {
		PlayerData pd = null;
		if(this.getPlacerUUID() != null) {
			pd = PlayerData.getPlayerData(this.getPlacerUUID().toString());
		}
		if(linkedShip == null) {
			return false;
		}
		ShipCore core = ShipCore.getCoreByName(linkedShip);
		if(core != null) {
			for(Player player : this.getLocationREADONLY().getWorld().getPlayers()) {
				// A squared distance of 50 means players within about 7.07 blocks of the device.
				if(player.getLocation().distanceSquared(this.getLocationREADONLY()) <= 50) {
					// In shared mode only the placer and players the placer shares with are
					// teleported, and only when the placer's PlayerData was found; otherwise every
					// nearby player goes.
					if(MineMain.sharedRocketLaunch) {
						if(pd != null) {
							if(pd.isShared(player.getUniqueId()) || this.getPlacerUUID().equals(player.getUniqueId())) {
								player.teleport(core.getLocation().add(0,1,0));
							}
						}
					} else {
						player.teleport(core.getLocation().add(0,1,0));
					}
				}
			}
			// Each teleported player lands one block above the core location.
			return true;
		}
		return false;
	}
	
	public void onDeviceRemove() {
		removeRocketEntity();
	}
	
	/**
	 * Set when the rocket model is summoned from the UI and cleared by a launch; action() will not
	 * launch without it.
	 */
	private boolean rocketSpawned = false;
	/**
	 * Set to 30 by launchRocket and counted down by action(); while above 0 it blocks both
	 * spawning and launching.
	 */
	private int cooldown = 0;
	
	/**
	 * Handles two clicks: a left click on the info slot spawns the rocket or explains why it
	 * cannot, and a left click on slot 15 cycles the target ship.
	 */
	public void onUIClick(InventoryClickEvent event) {
		int deviceInfoSlot = 14;
		if(MineMain.useSpaceContent) {
			deviceInfoSlot = 13;
		}
		// The click is ignored while the pad is cooling; a crowded silo gets a warning and nothing
		// else.
		if(event.isLeftClick() && event.getSlot() == deviceInfoSlot && cooldown <= 0) {
			if(getLastCrowding() > 0) {
				MineUtil.sendWarning((CommandSender)event.getWhoClicked(), LocaleUtil.messageText("Rocket_Silo_Close"));
				return;
			}
			boolean solid = isReady("Solid");
			boolean clear = isReady("Clear");
			boolean parts = isReady("Parts");
			boolean fuel = isReady("Fuel");
			if(rocketSpawned == false) {
				if(solid == true && clear == true && parts == true && fuel == true) {
					ConsoleCommandSender console = Bukkit.getServer().getConsoleSender();
					int x = this.getLocation().getBlockX();
					int y = this.getLocation().getBlockY() + 2;
					int z = this.getLocation().getBlockZ();
					// Wrapping the summon in "execute in" with the silo world's key makes the
					// console command spawn the rocket in that world instead of the console's
					// default.
					String exePart = "execute in " + this.getLocationREADONLY().getWorld().getKey().toString() + " run ";
					
					String summonCommand = "summon block_display " + x + " " + y + " " + z
							+ " {Passengers:[{id:\"minecraft:block_display\",block_state:{Name:\"minecraft:iron_block\",Properties:{}},transformation:[0.25f,0f,0f,-1f,0f,7.8406f,0f,0.875f,0f,0f,2f,-1f,0f,0f,0f,1f]},{id:\"minecraft:block_display\",block_state:{Name:\"minecraft:iron_block\",Properties:{}},transformation:[0.25f,0f,0f,0.75f,0f,7.8406f,0f,0.875f,0f,0f,2f,-1f,0f,0f,0f,1f]},{id:\"minecraft:block_display\",block_state:{Name:\"minecraft:iron_block\",Properties:{}},transformation:[0f,0f,-1.5f,0.75f,0f,7.8406f,0f,0.875f,0.25f,0f,0f,-1f,0f,0f,0f,1f]},{id:\"minecraft:block_display\",block_state:{Name:\"minecraft:iron_block\",Properties:{}},transformation:[0f,0f,-1.5f,0.75f,0f,7.8406f,0f,0.875f,0.25f,0f,0f,0.75f,0f,0f,0f,1f]},{id:\"minecraft:block_display\",block_state:{Name:\"minecraft:black_shulker_box\",Properties:{}},transformation:[1f,0f,0f,-2f,0f,1.7578f,0f,0.125f,0f,0f,1.7712f,-0.885f,0f,0f,0f,1f]},{id:\"minecraft:block_display\",block_state:{Name:\"minecraft:orange_concrete\",Properties:{}},transformation:[1.4142f,-0.7071f,0f,-0.9375f,1.4142f,0.7071f,0f,3.6875f,0f,0f,1.2f,-0.6f,0f,0f,0f,1f]},{id:\"minecraft:block_display\",block_state:{Name:\"minecraft:gray_concrete\",Properties:{}},transformation:[0f,-1f,0f,-0.64f,3f,0f,0f,1.375f,0f,0f,1.25f,-0.625f,0f,0f,0f,1f]},{id:\"minecraft:block_display\",block_state:{Name:\"minecraft:black_concrete\",Properties:{}},transformation:[1.125f,0f,0f,-2.0625f,0f,0.4395f,0f,0f,0f,0f,1.85f,-0.93f,0f,0f,0f,1f]},{id:\"minecraft:block_display\",block_state:{Name:\"minecraft:black_shulker_box\",Properties:{}},transformation:[1f,0f,0f,0.9767f,0f,1.7578f,0f,0.125f,0f,0f,1.7712f,-0.885f,0f,0f,0f,1f]},{id:\"minecraft:block_display\",block_state:{Name:\"minecraft:orange_concrete\",Properties:{}},transformation:[1.4142f,0.7071f,0f,-0.5f,-1.4142f,0.7071f,0f,5.1017f,0f,0f,1.2f,-0.6f,0f,0f,0f,1f]},{id:\"minecraft:block_display\",block_state:{Name:\"minecraft:gray_concrete\",Properties:{}},transformation:[0f,1f,0f,0.6167f,-3f,0f,0f,4.375f,0f,0f,1.25f,-0.625f,0f,0f,0f,1f]},{id:\"minecraft:block_display\",block_state:{Name:\"minecraft:black_concrete\",Properties:{}},transformation:[1.125f,0f,0f,0.9142f,0f,0.4395f,0f,0f,0f,0f,1.85f,-0.93f,0f,0f,0f,1f]},{id:\"minecraft:block_display\",block_state:{Name:\"minecraft:black_shulker_box\",Properties:{}},transformation:[0f,0f,-1.7712f,0.8925f,0f,1.7578f,0f,0.125f,1f,0f,0f,-2f,0f,0f,0f,1f]},{id:\"minecraft:block_display\",block_state:{Name:\"minecraft:orange_concrete\",Properties:{}},transformation:[0f,0f,-1.2f,0.6075f,1.4142f,0.7071f,0f,3.6875f,1.4142f,-0.7071f,0f,-0.9375f,0f,0f,0f,1f]},{id:\"minecraft:block_display\",block_state:{Name:\"minecraft:gray_concrete\",Properties:{}},transformation:[0f,0f,-1.25f,0.6325f,3f,0f,0f,1.375f,0f,-1f,0f,-0.64f,0f,0f,0f,1f]},{id:\"minecraft:block_display\",block_state:{Name:\"minecraft:black_concrete\",Properties:{}},transformation:[0f,0f,-1.85f,0.9375f,0f,0.4395f,0f,0f,1.125f,0f,0f,-2.0625f,0f,0f,0f,1f]},{id:\"minecraft:block_display\",block_state:{Name:\"minecraft:black_shulker_box\",Properties:{}},transformation:[0f,0f,1.7712f,-0.8925f,0f,1.7578f,0f,0.125f,-1f,0f,0f,1.9375f,0f,0f,0f,1f]},{id:\"minecraft:block_display\",block_state:{Name:\"minecraft:orange_concrete\",Properties:{}},transformation:[0f,0f,1.2f,-0.6075f,1.4142f,0.7071f,0f,3.6875f,-1.4142f,0.7071f,0f,0.875f,0f,0f,0f,1f]},{id:\"minecraft:block_display\",block_state:{Name:\"minecraft:gray_concrete\",Properties:{}},transformation:[0f,0f,1.25f,-0.6325f,3f,0f,0f,1.375f,0f,1f,0f,0.5775f,0f,0f,0f,1f]},{id:\"minecraft:block_display\",block_state:{Name:\"minecraft:black_concrete\",Properties:{}},transformation:[0f,0f,1.85f,-0.9375f,0f,0.4395f,0f,0f,-1.125f,0f,0f,2f,0f,0f,0f,1f]},{id:\"minecraft:block_display\",block_state:{Name:\"minecraft:orange_concrete\",Properties:{}},transformation:[2f,0f,0f,-1f,0f,0.42f,0f,8.71f,0f,0f,2f,-1f,0f,0f,0f,1f]},{id:\"minecraft:block_display\",block_state:{Name:\"minecraft:iron_block\",Properties:{}},transformation:[2.25f,0f,0f,-1.125f,0f,2.2969f,0f,9.125f,0f,0f,2.25f,-1.125f,0f,0f,0f,1f]},{id:\"minecraft:block_display\",block_state:{Name:\"minecraft:orange_concrete\",Properties:{}},transformation:[1.1313f,-1.1364f,0f,0f,1.1313f,1.1364f,0f,10.25f,0f,0f,2.0869f,-1.0625f,0f,0f,0f,1f]},{id:\"minecraft:block_display\",block_state:{Name:\"minecraft:iron_block\",Properties:{}},transformation:[2f,0f,0f,-1f,0f,0.1f,0f,0.8125f,0f,0f,2f,-1f,0f,0f,0f,1f]}],tag:MT-Rocket}";
					
					// The summoned displays sit two blocks above the device, which is one block
					// above the pad; getRocketEntities() later finds them by searching a 3-block
					// box around the device.
					Bukkit.dispatchCommand(console, exePart + summonCommand);
					rocketSpawned = true;
					this.getLocation().getWorld().playSound(this.getLocation(), Sound.BLOCK_PISTON_EXTEND, 2, 0.5f);
					Bukkit.getScheduler().runTaskLater(MineMain.getPlugin(), () -> {
						this.getLocation().getWorld().playSound(this.getLocation(), Sound.BLOCK_COPPER_PLACE, 2, 0.5f);
					}, 10L);
								
				} else {
					MineUtil.sendWarning((CommandSender)event.getWhoClicked(), "Cannot spawn rocket yet, check diagnostics.");
				}
			} else {
				// With the rocket already spawned, a click explains that a redstone signal is
				// needed if the checklist passes, or warns that the silo is not ready.
				if(solid == true && clear == true && parts == true && fuel == true && rocketSpawned == true) {
					MineUtil.sendMessage((CommandSender)event.getWhoClicked(), LocaleUtil.messageText("Rocket_Silo_Redstone"));
				} else {
					MineUtil.sendWarning((CommandSender)event.getWhoClicked(), LocaleUtil.messageText("Rocket_Silo_Not_Ready"));
				}
			}
			updateUI();
		}
		// Picks the next owned ShipCore after the current target, and a null result sets
		// linkedShip back to null, which means "Create New Ship".
		if(event.isLeftClick() && event.getSlot() == 15) {
			ShipCore sc = getNextEntry(ShipCore.getCores(this.getPlacerUUID(), this.getLocation()), ShipCore.getCoreByName(linkedShip));
			if(sc != null) {
				linkedShip = sc.getShipName();
			} else {
				linkedShip = null;
			}
			this.getLocation().getWorld().playSound(this.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
			updateUI();
		}
	}
	
	/**
	 * Returns the element after current in the list; it returns null for a null or empty list and
	 * for the last element, and the first element when current is null or not in the list. For
	 * example, with [A, B, C]: null gives A, A gives B, C gives null.
	 */
	public static <T> T getNextEntry(List<T> list, T current) {
	    if(list == null || list.isEmpty()) {
	        return null; // Return null if the list is empty or null
	    }
	    if(current == null) {
	        return list.get(0); // Return the first element if current is null
	    }

	    int index = list.indexOf(current); // Find the current index
	    if(index == -1) {
	        return list.get(0); // If current is not found, return the first element
	    }
	
	    // The last element gives null, so the cycle passes through "no target" before starting
	    // again at the first element.
	    if(list.size() - 1 == index) {
	    	return null;
	    } else {
	    	int nextIndex = (index + 1) % list.size(); // Get the next index cyclically
	    	return list.get(nextIndex);
	    }
	}

	/**
	 * Collects every block display within 3 blocks of the device on each axis, not only the
	 * displays summoned for the rocket.
	 */
	public List<BlockDisplay> getRocketEntities() {
		List<BlockDisplay> ents = new ArrayList<BlockDisplay>();
		List<Entity> nearbyEntities = ((List<Entity>) this.getLocation().getWorld().getNearbyEntities(this.getLocation(), 3, 3, 3));
		for(Entity entity : nearbyEntities) {
			if(entity.getType().equals(EntityType.BLOCK_DISPLAY)) {
				ents.add((BlockDisplay) entity);
			}
		}
		return ents;
	}
	
	public void removeRocketEntity() {
		for(Entity entity : getRocketEntities()) {
			entity.remove();
		}
	}
	
	public int getRocketParts() {
		int amount = 0;
		for(ItemStack stack : getInputItems()) {
			if(MineItems.isIndustrialItem(stack, "Rocket Parts")) {
				amount = amount + stack.getAmount();
			}
		}
		return amount;
	}
	
	public int getRocketFuel() {
		int amount = 0;
		for(ItemStack stack : getInputItems()) {
			if(MineItems.isIndustrialItem(stack, "Rocket Fuel")) {
				amount = amount + stack.getAmount();
			}
		}
		return amount;
	}
	
	/**
	 * Every display handed to launchRocket is added here, shared by all silos, so
	 * removeAllTravelingRocketEntities() can remove them together.
	 */
	private static ArrayList<BlockDisplay> rocketRemovalEntities = new ArrayList<>();
	public static void removeAllTravelingRocketEntities() {
		for(BlockDisplay display : rocketRemovalEntities) {
			display.remove();
		}
	}
	
	/**
	 * Starts the cooldown and fires RocketLaunchEvent at once; the ascent, the pad heat and the
	 * removal of the displays all begin 20 ticks later.
	 */
	public void launchRocket(List<BlockDisplay> displays) {
		rocketRemovalEntities.addAll(displays);
		cooldown = 30;
		Bukkit.getServer().getPluginManager().callEvent(new RocketLaunchEvent(this));
		this.getLocation().getWorld().playSound(this.getLocation(), Sound.BLOCK_VAULT_REJECT_REWARDED_PLAYER, 2, 0.25f);
		// removeAfter is used twice: the ascent task stops once more than 200 ticks have passed,
		// and the removal task deletes the displays 200 ticks after this delayed block starts.
		Bukkit.getScheduler().runTaskLater(MineMain.getPlugin(), () -> {
			int removeAfter = 200;
			this.getLocation().getWorld().playSound(this.getLocation(), Sound.ENTITY_MINECART_RIDING, 5, 0.5f);
			double initialYIncrement = 0;
			double acceleration = 0.05;  // Acceleration per run
			double maxYIncrement = 100;

			// Task to increment Y position of displays gradually
			new BukkitRunnable() {
			    double yIncrement = initialYIncrement; // Starting speed
			    int elapsed = 0; // Ticks since the ascent began

			    @Override
			    public void run() {
			        for (BlockDisplay display : displays) {
			            // Once removeAfter ticks have passed since the ascent began the whole task
			            // cancels, and that pass moves no display.
			            if (elapsed > removeAfter) {
			                cancel();
			            } else {
			                Vector velocity = new Vector(0, yIncrement, 0);

			                // Apply the velocity to the entity
			                display.setVelocity(velocity);
			                
			                // The first four displays are the thrusters
			                if(display.getTicksLived() % 20 < 2) {
			                	int thrusterNumber = displays.indexOf(display) + 1;
			                	if(thrusterNumber <= 4) {
			                		RocketSilo.emitFireParticles(display, 20, thrusterNumber);
			                	}
			                }
			                
			                if(display.getTicksLived() % 10 == 0) {
			                	if(TUMaths.rollRange(0, 99) <= 25) {
					                spawnExpandingSmokeRing(display.getLocation(), 0.2, 9, -1, true);
					                if(TUMaths.rollRange(0, 99) <= 25) {
						                spawnExpandingSmokeRing(display.getLocation(), 0.2, 9, -1, true);
					                }
				                }
			                }
			                
			            }
			        }

			        // Increase the vertical speed over time, up to a maximum value
			        if (yIncrement < maxYIncrement) {
			            yIncrement += acceleration;
			        }
			        // Each run adds 2 ticks, so elapsed first goes over 200 at the 102nd run; by
			        // then the upward speed has grown by 0.05 on each of the 101 runs before it,
			        // to about 5.05.
			        elapsed += 2;
			    }
			}.runTaskTimer(MineMain.getPlugin(), 0L, 2L);  // Run every 2 ticks
			
			// Heat from the launch pad while it cools off
			new BukkitRunnable() {
				// Makes sure cookBlocks() runs only on the first pass of this repeating task.
				private boolean cooked = false;
				
		  		public void run() {
		  			// This task runs every 20 ticks and reads the cooldown field that action()
		  			// decrements, so the heat lasts only as long as the cooldown.
		  			if(cooldown <= 0) {
		  				cancel();
		  				return;
		  			}
		  			if(cooked == false) {
		  				cookBlocks();
		  				cooked = true;
		  			}
		  			Location pad = getLocation().add(0, 2, 0);
		  			spawnRisingAsh(pad, 2.5, 10, 0.1);
		  			// Every living entity in a box 2.5 blocks wide on X and Z and 2 blocks tall
		  			// around the point above the pad takes 1.0 damage on each run.
		  			for(Entity entity : pad.getWorld().getNearbyEntities(pad, 2.5, 2, 2.5)) {
		  				if(entity instanceof LivingEntity) {
		  					((LivingEntity) entity).damage(1.0);
		  				}
		  			}
		  		}
		  	}.runTaskTimer(MineMain.getPlugin(), 0L, 20L);
			
			// Removes this launch's displays after the delay; the static list still keeps
			// references to them.
			Bukkit.getScheduler().runTaskLater(MineMain.getPlugin(), () -> {
				for(BlockDisplay display : displays) {
					display.remove();
				}
	  		}, removeAfter);
		}, 20L);
	}
	
	/**
	 * Starts a separate task each call that runs every tick for duration + 1 ticks (ticks 0 to
	 * duration) and spawns exhaust particles at one of four fixed offsets around the display,
	 * chosen by thrusterNumber.
	 */
	public static void emitFireParticles(BlockDisplay display, int duration, int thrusterNumber) {
		new BukkitRunnable() {
		    int tick = 0;
		    private boolean fireadjusted = false;
		    private Location offset;
		    
		    {
		    	// Thrusters 1 to 4 sit 1.5 blocks out on +X, -X, +Z or -Z and one block down;
		    	// these Locations are used only for their coordinates when added to the display
		    	// position.
		    	offset = display.getLocation();
		    	if(thrusterNumber == 1) offset = new Location(display.getWorld(), 1.5,-1,0);
		    	if(thrusterNumber == 2) offset = new Location(display.getWorld(), -1.5,-1,0);
		    	if(thrusterNumber == 3) offset = new Location(display.getWorld(), 0,-1,1.5);
		    	if(thrusterNumber == 4) offset = new Location(display.getWorld(), 0,-1,-1.5);
		    }

		    public void run() {
		        if (tick > duration) {
		            cancel();
		            return;
		        }
	
		        // Increase particle count and speed by tick
		        int particleCount = Math.min(10, tick / 1); // Max 10 particles per tick
		        // The count and speed ramp up from zero: tick 0 spawns nothing, tick 5 spawns 5 at
		        // speed 0.1, and from tick 10 on it spawns 10, reaching speed 0.4 at tick 20.
		        double speed = Math.min(1.0D, tick * 0.02); // Speed increases up to 1.0
		        double yoffset = -0.08D * tick;
		        // After half the duration the flame start point falls faster, 0.1 instead of 0.08
		        // blocks per tick, and the flag keeps that rate for the rest of the task.
		        if(fireadjusted == true || tick > duration/2) {
		        	yoffset = -.1D * tick;
		        	fireadjusted = true;
		        }
		        for(int i = 0; i < particleCount; i++) {
		            // Compute particle direction (negative Y)
		        	Vector direction = new Vector(TUMaths.rollRange(-.15D, 0.15D), -1, TUMaths.rollRange(-.15D, 0.15D)).multiply(speed);

		            // Spawn FLAME particle
		            display.getWorld().spawnParticle(
		                Particle.FLAME,
		                display.getLocation().add(offset).add(0, yoffset, 0), // Start from the thruster offset
		                0, // Particle count (0 = 1 particle with directional motion)
		                direction.getX() + TUMaths.rollRange(-0.1D, 0.1D), direction.getY() + TUMaths.rollRange(0,-1D), direction.getZ() + TUMaths.rollRange(-.1D, .1D), // Motion direction
		                speed, null, true
		            );
		            // Large smoke is added on the indices that TUMaths.isMultipleOf reports as
		            // multiples of 2, and cosy smoke on those it reports as multiples of 4, giving
		            // fewer smoke particles than flames.
		            if(TUMaths.isMultipleOf(i, 2)) {
			            display.getWorld().spawnParticle(
				                Particle.LARGE_SMOKE,
				                display.getLocation().add(offset).add(0, yoffset, 0), // Start from the thruster offset
				                0, // Particle count (0 = 1 particle with directional motion)
				                direction.getX() + TUMaths.rollRange(-0.1D, 0.1D), direction.getY() + TUMaths.rollRange(0,-1D), direction.getZ() + TUMaths.rollRange(-.1D, .1D), // Motion direction
				                speed, null, true
				            );
			            if(TUMaths.isMultipleOf(i, 4)) {
			            	display.getWorld().spawnParticle(
				                Particle.CAMPFIRE_COSY_SMOKE,
				                display.getLocation().add(offset).add(0, yoffset, 0), // Start from the thruster offset
				                0, // Particle count (0 = 1 particle with directional motion)
				                direction.getX() + TUMaths.rollRange(-1, 1), direction.getY() + TUMaths.rollRange(0,-1D), direction.getZ() + TUMaths.rollRange(-1.0D, 1.0D), // Motion direction
				                (speed * .05D), null, true
				            );
			            }
		            }
		            
		        }

		        tick++;
		    }
		}.runTaskTimer(MineMain.getPlugin(), 0L, 1L); // 0-tick initial delay, run every 1 tick
	}
	
	/**
	 * Spawns particleCount smoke particles on a circle of the given radius at the center's height,
	 * each one pushed outward from the center, with cosy smoke when quick is true and signal smoke
	 * otherwise.
	 */
	public static void spawnExpandingSmokeRing(Location center, double radius, int particleCount, double speed, boolean quick) {
		World world = center.getWorld();
		if (world == null) return; // Safeguard for null worlds

		for (int i = 0; i < particleCount; i++) {
			// Calculate angle in radians for the particle
			double angle = (2 * Math.PI * i) / particleCount;
			// The evenly spaced angle gets a random offset, so each ring has a different jittered
			// pattern rather than an even circle.
			angle = angle + (double)TUMaths.rollRange(0,90);

			// Calculate X and Z offsets for circular position
			double x = center.getX() + radius * Math.cos(angle);
			double z = center.getZ() + radius * Math.sin(angle);
			Location particleLocation = new Location(world, x, center.getY(), z);

			// Direction vector for outward motion
			Vector direction = particleLocation.toVector().subtract(center.toVector()).normalize();

			// Spawn the campfire smoke particle with directional motion
			if(quick == false) {
				world.spawnParticle(
			        Particle.CAMPFIRE_SIGNAL_SMOKE,  // Particle type
			        particleLocation,                 // Particle location
			        0,                                // Particle count
			        direction.getX(),                 // X direction
			        direction.getY(),                 // Y direction
			        direction.getZ(),                 // Z direction
			        speed                             // Speed
				);
			} else {	
				world.spawnParticle(
				        Particle.CAMPFIRE_COSY_SMOKE,        // Particle type
				        particleLocation,                 // Particle location
				        0,                                // Particle count
				        direction.getX(),                 // X direction
				        direction.getY(),                 // Y direction
				        direction.getZ(),                 // Z direction
				        speed                             // Speed
					);
			} 
		}
	}
	
	/**
	 * Places particleCount large smoke particles at random points inside a flat disc of the given
	 * radius and gives each the same upward motion.
	 */
	public static void spawnRisingAsh(Location center, double radius, int particleCount, double upwardSpeed) {
		World world = center.getWorld();
		if (world == null) return; // Safeguard for null worlds

		Random random = new Random();

		for (int i = 0; i < particleCount; i++) {
			// Generate random X and Z offsets within the circular radius
			double angle = random.nextDouble() * 2 * Math.PI; // Random angle
			double distance = random.nextDouble() * radius;  // Random radius
			double xOffset = Math.cos(angle) * distance;
			double zOffset = Math.sin(angle) * distance;

			// Calculate the particle's spawn location
			Location particleLocation = center.clone().add(xOffset, 0, zOffset);

			// Spawn the smoke particle
			world.spawnParticle(
				Particle.LARGE_SMOKE,  // Particle type
			    particleLocation,   // Particle location
			    0,                  // Particle count (0 for directional motion)
			    0,                  // X direction
			    upwardSpeed,        // Y direction
			    0,                  // Z direction
			    0                   // Speed
			);
		}
	}
	
	/**
	 * The pad is the 5x5 layer directly above the device; a single non-solid block in it fails the
	 * check.
	 */
	public boolean hasFoundation() {
		for(Block block : getBlocksInSquare(this.getLocation().add(0,1,0))) {
			if(block.getType().isSolid() == false) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Each pad block is picked with about a one-in-three chance, and every block except bedrock is
	 * degraded one step: grass to dirt, dirt to gravel, stone and smooth stone to cobblestone,
	 * gravel, cobblestone and glass to air, and any other solid block to cobblestone.
	 */
	public void cookBlocks() {
		long delay = 5L;
		for(Block block : getBlocksInSquare(this.getLocation().add(0,1,0))) {
			if(TUMaths.rollRange(0, 99) <= 33) {
				// Each check reads the block's current type, and the change itself is scheduled
				// for later, so a block moves only one step per call; for example cobblestone
				// becomes air and does not go on to anything else.
				if(block.getType().isSolid() && block.getType().equals(Material.BEDROCK) == false) {
					Material newType = Material.COBBLESTONE;
					if(block.getType().equals(Material.GRASS_BLOCK)) {
						newType = Material.DIRT;
					}
					if(block.getType().equals(Material.DIRT)) {
						newType = Material.GRAVEL;
					}
					if(block.getType().equals(Material.GRAVEL)) {
						newType = Material.AIR;
					}
					if(block.getType().equals(Material.SMOOTH_STONE)) {
						newType = Material.COBBLESTONE;
					}
					if(block.getType().equals(Material.STONE)) {
						newType = Material.COBBLESTONE;
					}
					if(block.getType().equals(Material.COBBLESTONE)) {
						newType = Material.AIR;
					}
					if(block.getType().equals(Material.GLASS)) {
						newType = Material.AIR;
					}
					// The chosen type is copied into an effectively final local so that the
					// scheduled lambda can use it.
					Material fType = newType;
					Bukkit.getScheduler().runTaskLater(MineMain.getPlugin(), () -> {
						block.setType(fType);
						if(fType.equals(Material.AIR) == false) {
							if(TUMaths.rollRange(0, 99) <= 20) {
								block.getRelative(BlockFace.UP).setType(Material.FIRE);
							}
						}
					}, delay);
					// Changes are staggered: the first changed block waits 5 ticks and each later
					// one waits another 5 to 10 ticks, so the pad crumbles over time instead of
					// all at once.
					delay = delay + (long)TUMaths.rollRange(5,10);
				}
			}
		}
	}
	
	/**
	 * The layer two blocks above the device, which is one above the pad, must have a sky light of
	 * 15 at every block, which the UI describes as no blocks above the pad.
	 */
	public boolean hasClearence() {
		for(Block block : getBlocksInSquare(this.getLocation().add(0,2,0))) {
			if(block.getLightFromSky() != 15) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns the 25 blocks of a 5x5 square centred on the given location at its height, ordered
	 * by X offset and then by Z offset.
	 */
	public List<Block> getBlocksInSquare(Location center) {
	    List<Block> blocks = new ArrayList<>();

	    // Loop through a 5x5 grid, with the center block at (2,2)
	    for(int x = -2; x <= 2; x++) {  // X-axis offsets from -2 to 2
	        for(int z = -2; z <= 2; z++) {  // Z-axis offsets from -2 to 2
	            // Get the block at the calculated offset from the center
	            Block block = center.getWorld().getBlockAt(center.clone().add(x, 0, z));
	            blocks.add(block);  // Add block to the list
	        }
	    }

	    return blocks;
	}
	
	/**
	 * Only the four horizontal neighbours at the location's own height are checked, and only
	 * redstone wire with a power above 0 counts; other powered blocks do not trigger a launch.
	 */
	public boolean isNearbyRedstonePowered(Location location) {
        int[][] offsets = {
            { 1, 0}, // East
            {-1, 0}, // West
            { 0, 1}, // South
            { 0,-1}, // North
        };
        
        // Iterate through each adjacent block
        for(int[] offset : offsets) {
            Block block = location.clone().add(offset[0], 0, offset[1]).getBlock();
            if(block.getType() == Material.REDSTONE_WIRE) {
                RedstoneWire wire = (RedstoneWire) block.getBlockData();
                // Check if the redstone wire is powered (power level > 0)
                if(wire.getPower() > 0) {
                    return true;
                }
            }
        }
        return false;
    }
	
	/**
	 * Registers the device class under its display name, adds its item to the manufacturing menu
	 * and adds an advanced recipe using 3 Low Density Structures, 3 Electric Engine Units and 3
	 * Processing Units; the null-location instances exist only to produce the device stack.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, RocketSilo.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.MANUFACTORING, new RocketSilo(null).getDeviceStack(), false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Low Density Structure", 3));
		ings.add(MineItems.getIndustrialItem("Electric Engine Unit", 3));
		ings.add(MineItems.getIndustrialItem("Processing Unit", 3));
		RecipeUtils.addDefaultRecipe(new RocketSilo(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}
}

/*
 * A device that ships one full stack of items from its cargo slots to a cargo pad the player
 * picks, at a cost of 500 petrol per launch. Left-clicking the info icon in slot 4 cycles through
 * the placer's pads and stores the chosen pad's name in linkedPad. updateUI lists those pads and
 * marks the current choice with ">>". Each action tick checks the target pad, the open sky
 * overhead, a full stack, the fuel, and the distance to the pad's ship core, in that order. It
 * then moves the stack into the pad's free slot and plays a rocket animation, which the static
 * helpers drive with one-tick repeating tasks.
 */
package com.MT.xxxtrigger50xxx.Devices.Spaceship;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.MoverIOCenter;
import com.MT.xxxtrigger50xxx.Devices.Transport.RocketSilo;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Planets.Planet;
import com.MT.xxxtrigger50xxx.Planets.PlanetHandler;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class CargoRocket extends Device{
	private static final long serialVersionUID = 1L;
	private static String classSpacedNamed = "Cargo Rocket";
	
	/**
	 * Name of the chosen pad, looked up with CargoPad.getPadByName each time it is used; null
	 * means no target is selected.
	 */
	private String linkedPad;
	public CargoRocket(Location loc) {
		super(loc);
		setMaterial("TARGET");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setStoreForm(true);
		setIdlePower(0);
		setActionPower(5);
		setUseUI(true);
		addLiquidType(LiquidType.PETROL, 1000);
		setupCargoUI();
		updateDeviceHeadItem();
		this.displayYawOffset = 90;
		this.displayYOffset = -0.501;
		this.displayZOffset = 0.501;
		this.lockRotation = true;
	}
	/**
	 * Slots 9 to 26 act as input, output and clickable cargo slots at once. The top row 0 to 8 is
	 * filled with gold panes, and the info icon replaces slot 4, the only slot onUIClick reacts
	 * to.
	 */
	public void setupCargoUI() {
		ArrayList<Integer> slots = new ArrayList<Integer>();
		// cargo area, rows two and three
		for (int i = 9; i <= 26; i++) {
			slots.add(i);
		}
		this.setClickableSlots(slots);
		this.setInputSlots(slots);
		this.setOutputSlots(slots);
		for (int i = 0; i <= 8; i++) {
			getInventory().setItem(i, MainMenu.createGoldPane());
		}
		getInventory().setItem(4, createInfoIcon());
	}
	@Override
	public void updateUI() {
		ItemStack stack = createInfoIcon();
		ArrayList<String> lore = new ArrayList<String>();
		if (linkedPad != null) {
			CargoPad pad = CargoPad.getPadByName(linkedPad);
			if (pad != null && pad.getCore() != null) {
				ShipCore core = pad.getCore();
				Planet planet = PlanetHandler.getPlanetByWorld(getWorld());
				double devicePOS = 0;
				if (planet != null) {
					devicePOS = planet.getStartPlanetDistance();
				}
	    		// Distance is taken along a single space axis: the core's space position minus
	    		// this world's planet start distance, or minus 0 when the world has no planet. For
	    		// example, a core at 130 and a planet at 50 give 80, which is within the range of
	    		// 100. Rounding to two decimals affects only this display.
	    		double distance = TUMaths.roundDouble(Math.abs(core.getSpacePosition() - devicePOS),2);
				lore.add(" " + MineUtil.colon("Target Distance", distance + ""));
				lore.add(" " + MineUtil.colon("Rocket Range", maxTravelDistance + ""));
			}
		}
    	lore.add(" " + MineUtil.colon("Stored Petrol", getStoredLiquid(LiquidType.PETROL) + ""));
    	lore.add(" ");
    	lore.add(" " + MineItems.whiteBold() + "Selectable Targets");
		// The ">>" marker shows the current choice; with no link, it sits on the None entry.
		if (linkedPad == null) {
			lore.add(ChatColor.WHITE + "  >> None");
		}else {
			lore.add(ChatColor.WHITE + "  None");
		}
		boolean foundLinkedShip = false;
		ArrayList<CargoPad> cores = CargoPad.getPads(this.getPlacerUUID());
		for (CargoPad pad : cores) {
			if (linkedPad == null) {
				lore.add(ChatColor.WHITE + "  " + pad.getCargoName());
			}else {
			if (pad.getCargoName().equals(linkedPad)) {
				foundLinkedShip = true;
				lore.add(ChatColor.WHITE + "  >> " + pad.getCargoName());
			}else {
				lore.add(ChatColor.WHITE + "  " + pad.getCargoName());
			}
			}
		}
		// A linked name that is not in the placer's pad list is still shown, in red, so the player
		// can see the stale link.
		if (linkedPad != null && !foundLinkedShip){
			lore.add(ChatColor.RED + "  >> " + linkedPad + 
					" (Missing Pad)");
		}
		if (cores.size() > 0) {
	    	lore.add(" ");
	    	lore.add(ChatColor.YELLOW + "  -> Click to change target");
		}
		TUItems.addLore(stack, lore);
		getInventory().setItem(4, stack);
	}
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		this.visualIconUpdate(nearbyPlayer, Material.FIREWORK_ROCKET,1);
	}
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, CargoRocket.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new CargoRocket(null).getDeviceStack(),false);
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Mover"));
		ings.add(MineItems.getIndustrialItem("Steel Plate",4));
		RecipeUtils.addDefaultRecipe(new CargoRocket(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED,true);
	}
	@Override
	public void onUIClick(InventoryClickEvent event) {
		if (event.isLeftClick() && event.getSlot() == 4 ) {
			// RocketSilo.getNextEntry picks the pad after the current one in the placer's list; a
			// null result clears the link back to None.
			CargoPad sc = RocketSilo.getNextEntry(CargoPad.getPads(this.getPlacerUUID()), CargoPad.getPadByName(this.linkedPad));
			if (sc != null) {
				this.linkedPad = sc.getCargoName();
			}else {
				this.linkedPad = null;
			}
			this.getLocation().getWorld().playSound(this.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
			this.updateUI();
		}
	}
	
	
	
	

	/**
	 * Static, so every rocket shares this range; a launch needs the distance to be strictly below
	 * it, so 100 itself fails.
	 */
	private static double maxTravelDistance = 100;
	/**
	 * Cached sky check. It starts false and is refreshed only while a player is within 8 blocks,
	 * so a rocket with nobody nearby keeps its last result.
	 */
	private boolean hasClearance = false;
	@Override
    public void action() {
		// Each check sets a fail reason and returns before any fuel is spent or any item is moved.
		if (linkedPad == null) {
			this.setFailReason("No linked pad");
			return;
		}
		CargoPad target = CargoPad.getPadByName(linkedPad);
		if (linkedPad != null && (target == null)) {
			this.setFailReason("Target pad is missing");
			return;
		}
		// An output slot of -1 means the pad has no free slot to receive the stack.
		if (target.getOutputSlot() == -1) {
			this.setFailReason("Target pad is full!");
			return;
		}
    	// close proximity, check the sky (lazy mans raytrace)
    	if (MinetorioListener.isPlayerNearby2DOPT(this.getLocationREADONLY(), 8)) {
    		// Sky light of 15 on the block directly above means nothing blocks the sky straight
    		// up.
    		hasClearance = this.getLocationREADONLY().getBlock().getRelative(BlockFace.UP).getLightFromSky() >= 15;	
    	}
    	if (!hasClearance) {
        	this.setFailReason("Blocks Above, Need Clearance");
        	return;
    	}
	   	ArrayList<ItemStack> stacks = getInputItems();
	   	if (stacks.size() == 0) {
	   		this.setFailReason("Nothing to launch");
	   		return;
	   	}
	   	ItemStack moveStack = null;
	   	// Picks the first input stack that has reached the mover's maximum stack size for its
	   	// material. lastSize ends up holding the size for the last stack checked, so the wait
	   	// message reports that stack's requirement.
	   	int lastSize = 64;
	   	for (ItemStack stack : stacks) {
	   		lastSize = MineUtil.getMoverMaxStackSize(stack.getType(), MoverIOCenter.DeviceIOType.STANDARD);
	   		if (stack.getAmount() >= lastSize) {
	   			moveStack = stack;
	   			break;
	   		}
	   	}
	   	if (moveStack == null) {
		   	this.setFailReason("Waiting for stack of " + lastSize);
		   	return;
	   	}
	   	// Fuel is checked only once a full stack is ready, so an empty tank is reported after the
	   	// cargo is waiting.
	   	if (getStoredLiquid(LiquidType.PETROL)< 500){
    		this.setFailReason("Need at least 500 petrol!");
    		return;
	   	}
	   	// The other ship core is valid
	   	ShipCore core = target.getCore();
	   	if (core != null) {
	   		double position = core.getSpacePosition();
	   		double planetPosition = 0;
	   		Planet planet = PlanetHandler.getPlanetByWorld(getWorld());
	   		if (planet != null) {
	   			planetPosition = planet.getStartPlanetDistance();
	   		}
	   		double distance = Math.abs(position-planetPosition);
	   		if (distance >= maxTravelDistance) {
	    		this.setFailReason("Target is to far. " + distance +"/" + maxTravelDistance);
	    		return;
	    	}
	   		this.setStoredLiquid(LiquidType.PETROL,getStoredLiquid(LiquidType.PETROL)-500);
	   		// The clone is required because setAmount(0) empties the original in this inventory;
	   		// sending the same object would deliver an empty stack.
	   		ItemStack sendStack = moveStack.clone();
	   		moveStack.setAmount(0);
	   		target.getInventory().setItem(target.getOutputSlot(), sendStack);
	   		// Each device's closestPlayerDistance limits its sound to players within 6 blocks, so
	   		// the launch and arrival sounds are gated separately.
	   		if (closestPlayerDistance <= 6) {
				this.getLocation().getWorld().playSound(this.getLocation(), Sound.BLOCK_VAULT_EJECT_ITEM, 1, 0.8f);
			}
			if (target.closestPlayerDistance <= 6) {
				target.getLocation().getWorld().playSound(target.getLocation(), Sound.BLOCK_VAULT_INSERT_ITEM, 1, 0.8f);
			}
	   		
        	launchVisual();
	   	}else {
	   		this.setFailReason("Ship Core Missing");
	   	}
    }
	
	/**
	 * Spawns a disposable copy of this device's display, with the same item and transformation,
	 * and flies it upward. The original display stays in place, and nothing is shown when no
	 * display is linked.
	 */
	public void launchVisual() {
    	ItemDisplay skin = this.linkedDisplay;
    	if (skin == null) {
    		return;
    	}
    	Location spawnLocation = skin.getLocation();
    	ItemDisplay display = spawnLocation.getWorld().spawn(spawnLocation, ItemDisplay.class);
    	display.setItemStack(skin.getItemStack());
    	display.setTransformation(skin.getTransformation());
    	MineUtil.setDisposableEntity(display);
     	// At a speed of 0.5 for 200 ticks (10 seconds at 20 ticks per second), the copy rises at
     	// most 100 blocks before it is removed.
     	launchDisplayLikeRocket(display, 0.5,10*20);		
	}
	
	
	/**
	 * Adds the thrust to the vertical velocity every tick, capped at 3.5, so the speed builds up;
	 * for example, a thrust of 0.5 reaches the cap from rest after 7 ticks, before gravity. The
	 * entity is removed with an explosion particle after maxTicks ticks or once it is 10 blocks
	 * above the world's maximum height. The task stops early if the entity becomes invalid.
	 */
	public static void launchEntityLikeRocket(Entity entity, double thrust, int maxTicks) {
	    if (entity == null || !entity.isValid()) return;

	    World world = entity.getWorld();

	    BukkitRunnable task = new BukkitRunnable() {
	        int ticks = 0;

	        @Override
	        public void run() {
	            if (!entity.isValid()) {
	                cancel();
	                return;
	            }

	            Vector velocity = entity.getVelocity();
	            velocity.setY(Math.min(velocity.getY() + thrust, 3.5)); // Cap the upward speed
	            entity.setVelocity(velocity);

	            // Trail particles under the entity
	            Location base = entity.getLocation().clone().add(0, -0.5, 0);
	            world.spawnParticle(Particle.FLAME, base, 8, 0.2, 0.1, 0.2, 0.01, null, true);
	            world.spawnParticle(Particle.LARGE_SMOKE, base, 4, 0.25, 0.15, 0.25, 0.01, null, true);
	            world.spawnParticle(Particle.CRIT, base, 3, 0.15, 0.15, 0.15, 0.01, null, true);

	            ticks++;
	            if (ticks >= maxTicks || entity.getLocation().getY() > world.getMaxHeight() + 10) {
	            	world.spawnParticle(Particle.EXPLOSION, entity.getLocation(), 1, 0, 0, 0, 1, null, true);
	                entity.remove();
	                cancel();
	            }
	        }
	    };
	    // A delay of 0 and a period of 1 run the task on every server tick, starting at once.
	    task.runTaskTimer(MineMain.getPlugin(), 0L, 1L);
	}

	
	/**
	 * Moves the display by teleporting it up by speed blocks each tick instead of setting its
	 * velocity. It ends with an explosion particle and removal at maxTicks or 10 blocks above the
	 * world's maximum height.
	 */
	public static void launchDisplayLikeRocket(Display display, double speed, int maxTicks) {
	    if (display == null || !display.isValid()) return;

	    World world = display.getWorld();
	    BukkitRunnable task = new BukkitRunnable() {
	        int ticks = 0;

	        @Override
	        public void run() {
	            if (!display.isValid()) {
	                display.remove();
	                cancel();
	                return;
	            }

	            Location loc = display.getLocation().clone();
	            loc.add(0, speed, 0);  // Move the display upward
	            display.teleport(loc);

	            // Spawn flames and smoke behind the rocket
	            Location exhaust = loc.clone().add(0, -0.6, -0.5); // just under & behind the rocket model
	            world.spawnParticle(Particle.FLAME, exhaust, 6, 0.15, 0.1, 0.15, 0.01, null, true);
	            world.spawnParticle(Particle.LARGE_SMOKE, exhaust, 3, 0.2, 0.15, 0.2, 0.01, null, true);

	            ticks++;

	            if (ticks >= maxTicks || loc.getY() > world.getMaxHeight() + 10) {
		            world.spawnParticle(Particle.EXPLOSION, loc, 1, 0, 0, 0, 0, null, true);
	            	display.remove();  // remove the entire ItemDisplay
	                cancel();
	            }
	        }
	    };
	    task.runTaskTimer(MineMain.getPlugin(), 0L, 1L);
	}

}

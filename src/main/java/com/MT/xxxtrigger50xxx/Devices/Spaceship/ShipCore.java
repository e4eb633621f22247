/*
 * Runs a player-built ship device that keeps two positions: a one-dimensional space position,
 * measured against each planet's start distance, and a virtual x/z location in the space world
 * that it steps toward target coordinates. On each action tick it first draws scenery around its
 * block: distant planets and a sun as item displays, plus asteroids, phantoms and nebula dust for
 * whichever fields cover the current space position. Then, only when a grid is attached, it moves
 * both positions at speeds raised by each nearby thrusting Thruster. A static set of placed cores
 * supports lookups by owner, name and distance; the constructor and postCreate fill it and
 * onDeviceRemove empties it.
 */
package com.MT.xxxtrigger50xxx.Devices.Spaceship;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.Perlin2D;
import com.MT.triggersUtility.SkullCreator;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Planets.AsteroidField;
import com.MT.xxxtrigger50xxx.Planets.BatField;
import com.MT.xxxtrigger50xxx.Planets.NebulaField;
import com.MT.xxxtrigger50xxx.Planets.Planet;
import com.MT.xxxtrigger50xxx.Planets.SpaceObjects.Asteroid;
import com.MT.xxxtrigger50xxx.Planets.SpaceObjects.ResourceAsteroid;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Phantom;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Vector3f;

public class ShipCore extends Device {

	private static final long serialVersionUID = 2394684609996399325L;

	/**
	 * Serves as the device name, the key in the device-class registry and the menu key in
	 * addDevice.
	 */
	private static String classSpacedNamed = "Ship Core";

	/**
	 * With a null loc the core is only a template: no block is set, it is not added to allCores,
	 * and virtualLocation is never read, so null is accepted for it. Otherwise the caller's
	 * virtualLocation object has its world replaced with the space world before it is stored.
	 */
	public ShipCore(Location loc, Location virtualLocation) {
		super(loc);
		setMaterial("REDSTONE_LAMP");
		if (loc != null) {
			loc.getBlock().setType(getPlaceType());
		}
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setStoreForm(true);
		setIdlePower(1);
		setActionPower(2);
		setUseUI(true);
		this.useAutoSlots();
		this.useAutoUI();
		if (loc != null) {
			allCores.add(this);
			// lastX holds the largest block x of any core placed or restored; this and postCreate
			// are the only writers shown, and both only raise it.
			if (getLocation().getBlockX() > lastX) {
				lastX = getLocation().getBlockX();
			}
			virtualLocation.setWorld(Bukkit.getWorld("MT_world_space"));
			setVirtualLocation(TUMaths.locationString(virtualLocation));
			// The target starts equal to the virtual location, so moveTowardLocation finds zero
			// distance and does not move. Because atLocalLocation is true, no arrival message is
			// sent either.
			this.setTargetCords(virtualLocation.getBlockX(), virtualLocation.getBlockZ());
			atLocalLocation = true;
			// The number is random and uniqueness is not checked, so two ships can share a name;
			// getCoreByName then returns whichever one it meets first.
			this.setShipName("Ship - " + TUMaths.rollRange(0, 999999));
			addBuiltInPylon(25);
		} else {
			this.setShipName("Ship - DEBUG");
		}
		this.updateDeviceHeadItem();
		this.displayLockedHorizontal = true;
	}

	public static int lastX = 0;

	@Override
	public void postCreate(boolean isFirstTime) {
		if (this.getLocation() != null) {
			allCores.add(this);
			if (getLocation().getBlockX() > lastX) {
				lastX = getLocation().getBlockX();
			}
		}
	}

	@Override
	public void onDeviceRemove() {
		// Keeps getShips, getCores and getCoreByName from returning a core whose block is gone.
		allCores.remove(this);
	}

	@Override
	public void updateUI() {
		this.useAutoUI();		
		ItemStack stack = this.createInfoIcon();
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(" ");
		lore.add(MineUtil.colon(" Ship Name", getShipName()));	
		lore.add(MineUtil.colon(" Left Click", "Change Name"));;
		TUItems.addLore(stack, lore);
		this.getInventory().setItem(13, stack);
	}

	@Override
	public void onUIClick(InventoryClickEvent event) {
		if (event.getSlot() == 13) {
			Player player = (Player) event.getWhoClicked();
			player.closeInventory();
			class chatInput extends ChatInput {
				public chatInput(String startMessage, boolean numbersonly) {
					super(startMessage, numbersonly);
				}

				@Override
				public void inputAction(String message) {
					setShipName(message);
					updateUI();
					player.openInventory(getInventory());
				}
			}
			chatInput input = new chatInput("Enter the new name of the ship now!", false);
			input.start(player);
		}
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.REDSTONE_BLOCK, 1);
	}

	/**
	 * Returns the absolute gap between the space position and the planet's start distance, rounded
	 * to 3 places; for example, position 120.5 against start 100 gives 20.5. An unknown name
	 * yields 0, the same value as sitting at the planet.
	 */
	public double getDistanceToTargetPlanet(String planetName) {
		Planet orbitTarget = Planet.getByPlanetName(planetName);
		if (orbitTarget != null) {
			return TUMaths.roundDouble(Math.abs(getSpacePosition() - orbitTarget.getStartPlanetDistance()), 3);
		}
		return 0;
	}

	/**
	 * Same calculation for a Planet already in hand, which skips the name lookup; null yields 0.
	 */
	public double getDistanceToTargetPlanet(Planet planet) {
		Planet orbitTarget = planet;
		if (orbitTarget != null) {
			return TUMaths.roundDouble(Math.abs(getSpacePosition() - orbitTarget.getStartPlanetDistance()), 3);
		}
		return 0;
	}

	/**
	 * movingInSpace is true while closing on the target planet, and the first tick at zero
	 * distance clears it to send one arrival message. movingAroundPlanet is set by
	 * moveTowardLocation. Either flag being true throws away the cached nebula cloud.
	 */
	private boolean movingInSpace = false;
	private boolean movingAroundPlanet = false;
	@Override
	public void action() {
		this.spawnSpaceObjects();
		this.renderDistantPlanets();
		this.renderSun();
		this.batPoop();
		this.spawnNebulaParticles();
		if (getGrid() == null) {
			return;
		}
		this.moveTowardLocation(this.xCord, this.zCord);

		if (this.getOutputSlot() == -1) {
			this.setFailReason("No output space");
			return;
		}
		Planet orbitTarget = Planet.getByPlanetName(targetPlanet);
		if (orbitTarget != null) {
			double distance = this.getDistanceToTargetPlanet(targetPlanet);
			if (distance > 0) {
				movingInSpace = true;
				// Base speed is 0.01, plus each thrusting Thruster within 100 blocks adding its
				// crowding efficiency; two thrusters at 0.5 efficiency give 1.01 units per tick.
				double speed = 0.01;
				for (Device device : Device.getNearbyDevicesByType(getLocationREADONLY(), 100, "Thruster")) {
					Thruster thruster = (Thruster) device;
					if (thruster != null && thruster.provideThurst()) {
						speed += 1 * thruster.getCrowdingEffeciency(0.25);
					}
				}
				// Speed is capped at the remaining gap so the ship cannot overshoot. With a gap of
				// 0.4 and speed 1.01, speed becomes 0.4, the gap becomes 0, and the snap below
				// runs.
				if (speed > distance) {
					speed = distance;
				}
				distance -= speed;
				if (distance <= 0) {
					// Snaps to the exact start distance so inOrbit's equality test holds and the
					// next tick measures 0. The early return leaves the arrival message to that
					// next tick.
					this.setSpacePosition(orbitTarget.getStartPlanetDistance());
					return;
				}
				// The sign of the gap decides whether the position shrinks or grows toward the
				// planet.
				if (this.getSpacePosition() > orbitTarget.getStartPlanetDistance()) {
					this.setSpacePosition(this.getSpacePosition() - speed);
				} else {
					this.setSpacePosition(this.getSpacePosition() + speed);
				}

			} else {
				if (this.movingInSpace) {
					this.movingInSpace = false;
					this.sendOwnerMessage(this.getShipName() + " has arrived at " + orbitTarget.getPlanetName());
				}
				if (this.getSpacePosition() == orbitTarget.getStartPlanetDistance()) {

				}
			}
		}
	}
	/**
	 * Uses exact equality, which works because action snaps the position to the start distance on
	 * arrival instead of leaving a rounding remainder.
	 */
	public boolean inOrbit() {
		Planet orbitTarget = Planet.getByPlanetName(targetPlanet);
		if (orbitTarget != null) {
			if (this.getSpacePosition() == orbitTarget.getStartPlanetDistance()) {
				return true;
			}
		}

		return false;
	}
	/**
	 * Registers the class under its spaced name, adds its stack to the logistics menu, and adds an
	 * advanced recipe of 5 Processing Units and 4 Steel Plates. Both stacks come from template
	 * cores built with null locations, so neither joins allCores.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, ShipCore.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new ShipCore(null, null).getDeviceStack(), false);

		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Processing Unit", 5));
		ings.add(MineItems.getIndustrialItem("Steel Plate", 4));

		RecipeUtils.addDefaultRecipe(new ShipCore(null, null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}

	@Override
	public int getGridScore() {
		return 3;
	}

	private String shipName;

	public String getShipName() {
		return this.shipName;
	}

	public void setShipName(String shipName) {
		this.shipName = shipName;
	}

	/**
	 * The location is kept as a string so it is stored with the device; getVirtualLocation
	 * rebuilds a Location from that string on each call.
	 */
	public void setVirtualLocation(String virtualLocation) {
		this.virtualLocation = virtualLocation;
	}

	public Location getVirtualLocation() {
		return TUMaths.getStringLocation(this.virtualLocation);
	}

	private String virtualLocation;

	/**
	 * False while an x/z trip is in progress. It returns to true on the first tick at the target,
	 * which is the only point where the arrival message goes out.
	 */
	private boolean atLocalLocation = true;

	/**
	 * Speed is 0.1 plus 1 per thrusting Thruster within 100 blocks, then multiplied by 10: no
	 * thrusters give 1 block per tick and two give 21. The target copies the current location and
	 * changes only x and z, so y never differs and the flat distance equals the 3D step length
	 * used by moveTowards.
	 */
	public void moveTowardLocation(int x, int z) {
		Location targetSpace = this.getVirtualLocation().clone();
		targetSpace.setX(x);
		targetSpace.setZ(z);
		double distance = TUMaths.distanceNoY(this.getVirtualLocation(), targetSpace);
		movingAroundPlanet = false;
		if (distance > 0) {
			movingAroundPlanet = true;
			atLocalLocation = false;
			double speed = 0.1;
			for (Device device : Device.getNearbyDevicesByType(getLocationREADONLY(), 100, "Thruster")) {
				Thruster thruster = (Thruster) device;
				if (thruster != null && thruster.provideThurst()) {
					speed += 1;
				}
			}
			speed = speed * 10;
			// Within one step of the target, the location is set to the target itself rather than
			// stepped.
			if (speed > distance) {
				speed = distance;
			}
			distance -= speed;
			if (distance <= 0) {
				this.setVirtualLocation(TUMaths.locationString(targetSpace));
				return;
			}
			this.setVirtualLocation(TUMaths.locationString(moveTowards(this.getVirtualLocation(), targetSpace, speed)));
		} else {
			if (!atLocalLocation) {
				atLocalLocation = true;
				this.sendOwnerMessage(this.getShipName() + " is now at " + x + "x, " + z + "z");
			}
		}
	}

	/**
	 * Only records the destination; the ship moves there a step at a time during later action
	 * ticks, and only while a grid is attached.
	 */
	public void setTargetCords(int x, int z) {
		this.xCord = x;
		this.zCord = z;
	}

	public int xCord = 0;
	public int zCord = 0;

	/**
	 * Returns a copy of the target when it lies within maxStep; otherwise steps maxStep along the
	 * line. For example, from (0,0,0) toward (30,0,40) with step 10, the distance is 50 and the
	 * result is (6,0,8). Equal points hit the first branch, so a zero vector is never normalized.
	 */
	public Location moveTowards(Location from, Location to, double maxStep) {
		Vector direction = to.toVector().subtract(from.toVector());
		double distance = direction.length();
		if (distance <= maxStep) {
			return to.clone();
		} else {
			direction.normalize().multiply(maxStep);
			return from.clone().add(direction);
		}
	}

	/**
	 * Linear scan for the planet whose start distance is nearest the space position; at least one
	 * planet must exist. Distances are truncated to int, so gaps of 3.2 and 3.9 tie at 3 and the
	 * earlier planet in the list wins.
	 */
	public World closestWorld() {
		Planet closest = null;
		for (Planet near : Planet.getPlanets()) {
			if (closest == null) {
				closest = near;
			} else {
				int closestDistance = (int) Math.abs((double) (closest.getStartPlanetDistance() - this.getSpacePosition()));
				int nearDistance = (int) Math.abs((double) (near.getStartPlanetDistance() - this.getSpacePosition()));
				if (nearDistance < closestDistance) {
					closest = near;
				}
			}
		}
		return Bukkit.getWorld(closest.getBoundWorld());
	}

	/**
	 * Same scan as closestWorld, including the truncated ties, but returns the Planet itself, or
	 * null when there are no planets.
	 */
	public Planet closestPlanet() {
		Planet closest = null;
		for (Planet near : Planet.getPlanets()) {
			if (closest == null) {
				closest = near;
			} else {
				int closestDistance = (int) Math.abs((double) (closest.getStartPlanetDistance() - this.getSpacePosition()));
				int nearDistance = (int) Math.abs((double) (near.getStartPlanetDistance() - this.getSpacePosition()));
				if (nearDistance < closestDistance) {
					closest = near;
				}
			}
		}
		return closest;
	}

	/**
	 * Registry of every placed or restored core; it is static and so is not stored with any
	 * device.
	 */
	private static HashSet<ShipCore> allCores = new HashSet<ShipCore>();

	public static ArrayList<ShipCore> getShips(UUID placer) {
		ArrayList<ShipCore> scs = new ArrayList<ShipCore>();
		for (ShipCore sc : allCores) {
			if (sc.getPlacerUUID().equals(placer)) {
				scs.add(sc);
			}
		}
		return scs;
	}

	/**
	 * The origin is copied into the space world because Bukkit's Location distance methods throw
	 * when worlds differ. The caller's ships are returned nearest first.
	 */
	public static ArrayList<ShipCore> getCores(UUID placer, Location fromLocation) {
		Location fLoc = fromLocation.clone();
		fLoc.setWorld(Bukkit.getWorld("MT_world_space"));
		ArrayList<ShipCore> cores = getShips(placer);
		cores.sort(Comparator.comparingDouble(core -> core.getVirtualLocation().distanceSquared(fLoc)));
		return cores;
	}

	/**
	 * Same nearest-first ordering over every registered core, regardless of owner.
	 */
	public static ArrayList<ShipCore> getCores(Location fromLocation) {
		Location fLoc = fromLocation.clone();
		fLoc.setWorld(Bukkit.getWorld("MT_world_space"));
		ArrayList<ShipCore> cores = new ArrayList<ShipCore>(allCores);
		cores.sort(Comparator.comparingDouble(core -> core.getVirtualLocation().distanceSquared(fLoc)));
		return cores;
	}

	/**
	 * Returns null for a null name and otherwise the first core the set yields with an equal name;
	 * set iteration order is unspecified, so duplicates give no fixed winner.
	 */
	public static ShipCore getCoreByName(String shipName) {
		if (shipName == null) {
			return null;
		}
		for (ShipCore sc : allCores) {
			if (shipName.equals(sc.getShipName())) {
				return sc;
			}
		}
		return null;
	}

	private String targetPlanet = "Earthlike";

	public String getTargetPlanet() {
		return this.targetPlanet;
	}

	public void setTargetPlanet(String targetPlanet) {
		this.targetPlanet = targetPlanet;
	}

	/**
	 * One-dimensional distance compared against planet start distances and field start/stop
	 * ranges; action moves it toward the target planet.
	 */
	private double spacePosition = 0;

	public double getSpacePosition() {
		return this.spacePosition;
	}

	public void setSpacePosition(double spacePosition) {
		this.spacePosition = spacePosition;
	}

	/**
	 * renderedPlanets and sun are transient and come back null after loading, so they are
	 * recreated lazily. facing is stored and shared by both render methods.
	 */
	private transient HashMap<Planet, ItemDisplay> renderedPlanets = new HashMap<Planet, ItemDisplay>();
	private double facing = 0.0;
	private transient ItemDisplay sun;

	/**
	 * facing steps by 1 toward the target's solar angle up to 10 times here. renderSun repeats
	 * this, so facing can turn by as much as 20 per tick.
	 */
	public void renderDistantPlanets() {
		if (getTargetPlanet() != null) {
			Planet target = Planet.getByPlanetName(getTargetPlanet());
			int turnSpeed = 10;
			for (int i = 0; i < turnSpeed; i++) {
				if (facing != target.getSolarAngle()) {
					if (facing > target.getSolarAngle()) {
						facing -= 1;
					} else {
						facing += 1;
					}
				}
			}
		}
		if (renderedPlanets == null) {
			renderedPlanets = new HashMap<Planet, ItemDisplay>();
		}
		// Planets join the map only while a player is near the core. Each tick then either draws
		// or drops every entry.
		if (MinetorioListener.isPlayerNearby2DOPT(getLocationREADONLY(), MineMain.chunkViewDistance)) {
			for (Planet planet : Planet.getPlanets()) {
				if (renderedPlanets.containsKey(planet)) {
					continue;
				}
				renderedPlanets.put(planet, null);
			}
		}
		// Iterates over a copy because entries are removed inside the loop.
		for (Planet planet : new ArrayList<Planet>(renderedPlanets.keySet())) {
			double distance = getDistanceToTargetPlanet(planet.getPlanetName());
			// Planets sit on a circle of 0.7 × view distance around the core at angle solar angle
			// − facing − 90, raised by solar height + 32. With solar angle 90 and facing 90 the
			// angle is −90, which places the planet straight toward −z.
			Location planetLocation = this
					.getLocationOnCircle(getLocationREADONLY(), MineMain.chunkViewDistance * 0.7,
							adjustPlanetAngle(planet.getSolarAngle() - facing - 90, planet))
					.add(0, planet.getSolarHeight() + 32, 0);

			// Drawn only if a player is near that spot and the planet is under 1000 space units
			// away. Otherwise the display is removed and the entry dropped, to be re-added on a
			// later tick while a player is near the core.
			if (MinetorioListener.isPlayerNearby2DOPT(planetLocation, MineMain.chunkViewDistance)
					&& this.getDistanceToTargetPlanet(planet.getPlanetName()) < 1000) {
				ItemDisplay display = renderedPlanets.get(planet);
				ItemStack stack = planet.getPlanetStack();
				// The first sight spawns the display. Later ticks spin the planet and teleport the
				// display, and the 25-tick teleport duration smooths each move.
				if (display == null) {
					planetLocation.setYaw((float) planet.getRotation());
					display = planetLocation.getWorld().spawn(planetLocation, ItemDisplay.class);
					display.setItemStack(stack);
					display.setTeleportDuration(25);
					display.setViewRange(MineMain.chunkViewDistance);
					MineUtil.setDisposableEntity(display);
					renderedPlanets.put(planet, display);
				} else {
					planet.rotate();
					planetLocation.setYaw((float) planet.getRotation());
					display.teleport(planetLocation);
				}
				Transformation form = display.getTransformation();
				// A translation of −0.5 on each axis centres the item on the entity's position.
				form.getTranslation().set(new Vector3f(-0.5f, -0.5f, -0.5f));
				// Scale is 30 × (1 − d/1000), floored at 0.01, then multiplied by the planet's
				// solar scale; for example, d = 250 gives 22.5 × solar scale.
				double scale = 30 * (getNormalizedFalloff(distance, 1000));
				if (scale <= 0) {
					scale = 0.01;
				}
				scale = scale * planet.getSolarScale();
				form.getScale().set(scale);
				display.setTransformation(form);

				// Brightness falls one level per 54 units: d = 270 gives 10, and d ≥ 810 gives 0.
				int brightness = 15 - Math.min(15, (int) (((distance) / 54)));
				if (brightness < 0) {
					brightness = 0;
				}
				display.setBrightness(new Display.Brightness(brightness, brightness));
				continue;
			}
			ItemDisplay display = renderedPlanets.get(planet);
			if (display != null) {
				display.remove();
			}
			renderedPlanets.remove(planet);
		}
	}

	private float sunYaw = 0;

	/**
	 * The sun's distance is the space position divided by 5, so it stays visible until position
	 * 5000. It sits at a fixed −35° on the same circle, 16 blocks below the core, and spins 10° of
	 * yaw per tick, wrapping past 360.
	 */
	public void renderSun() {
		if (getTargetPlanet() != null) {
			Planet target = Planet.getByPlanetName(getTargetPlanet());
			int turnSpeed = 10;
			for (int i = 0; i < turnSpeed; i++) {
				if (facing != target.getSolarAngle()) {
					if (facing > target.getSolarAngle()) {
						facing -= 1;
					} else {
						facing += 1;
					}
				}
			}
		}

		double distance = this.getSpacePosition();
		distance = distance / 5.0;
		double sunAngle = -35;
		double sunSolarSize = 2.0;
		Location sunLocation = this
				.getLocationOnCircle(getLocationREADONLY(), MineMain.chunkViewDistance * 0.7,
						this.adjustPlanetAngle(sunAngle - facing - 90, null))
				.add(0, -16, 0);
		if (MinetorioListener.isPlayerNearby2DOPT(sunLocation, MineMain.chunkViewDistance) && distance <= 1000) {
			ItemDisplay display = sun;
			if (display == null) {
				sunLocation.setYaw(sunYaw);
				display = sunLocation.getWorld().spawn(sunLocation, ItemDisplay.class);
				ItemStack stack = SkullCreator
						.getHead("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYmYwZWU2NDdhNjIxMWU1YzJmODE2MTZhNTk3N2E2NTg1MWU0ZGI3ODM0Y2Y0NTAxMjQ2ZGU2YjM5YWRhMzI5MSJ9fX0=");
				display.setItemStack(stack);
				display.setTeleportDuration(25);
				display.setViewRange(MineMain.chunkViewDistance);
				MineUtil.setDisposableEntity(display);
				sun = display;
			} else {
				sunYaw += 10;
				if (sunYaw > 360) {
					sunYaw -= 360;
				}
				sunLocation.setYaw(sunYaw);
				display.teleport(sunLocation);
			}
			Transformation form = display.getTransformation();
			form.getTranslation().set(new Vector3f(-0.5f, -0.5f, -0.5f));
			double scale = 30 * (getNormalizedFalloff(distance, 1000));
			if (scale <= 0) {
				scale = 0.01;
			}
			// The sun's size factor is fixed at 2; space position 1000 gives d = 200 and a scale
			// of 30 × 0.8 × 2 = 48.
			scale = scale * sunSolarSize;
			form.getScale().set(scale);
			display.setTransformation(form);
			display.setBrightness(new Display.Brightness(15, 15));
		} else {
			if (sun != null) {
				sun.remove();
				sun = null;
			}
		}
	}

	private double adjustPlanetAngle(double angleDegrees, Planet planet) {
		return angleDegrees;
	}

	/**
	 * Moves current toward target along the shorter way round by the fraction strength. For
	 * example, current 350, target 10 and strength 0.5 give diff 20, a pull of 10, and a result of
	 * 0. Any strength above 1 returns the target outright.
	 */
	public double pullAngleTowards(double current, double target, double strength) {
		// Normalize angles to [0, 360)
		current = (current % 360 + 360) % 360;
		target = (target % 360 + 360) % 360;
		// Calculate the minimal signed angle difference in range [-180, 180)
		double diff = (target - current + 540) % 360 - 180;
		double pullAmount = diff * strength;
		// Don't overshoot
		if (Math.abs(pullAmount) > Math.abs(diff)) {
			return target;
		}
		double result = current + pullAmount;
		// Normalize again
		return (result + 360) % 360;
	}

	/**
	 * Shifts the angle and wraps it into [0,360); for example, 10 turned left by 30 gives −20,
	 * which becomes 340.
	 */
	public double rotateAngle(double angle, double degrees, boolean left) {
		if (left) {
			angle -= degrees;
		} else {
			angle += degrees;
		}

		// Normalize to range [0, 360)
		angle = angle % 360;
		if (angle < 0) {
			angle += 360;
		}

		return angle;
	}

	/**
	 * Only re-centres the display by setting its translation to −0.5 on each axis; scale and
	 * rotation are left as they are.
	 */
	public void rotatePlanet(Display display) {
		Transformation transformation = display.getTransformation();

		transformation.getTranslation().set(new Vector3f(-0.5f, -0.5f, -0.5f));

		display.setTransformation(transformation);
	}

	/**
	 * Linear falloff from 1 at distance 0 to 0 at maxRange; 250 of 1000 gives 0.75. Negative
	 * distances clamp to 1 and a maxRange of 0 or less gives 0.
	 */
	public double getNormalizedFalloff(double distance, double maxRange) {
		if (maxRange <= 0)
			return 0.0;
		double clamped = Math.max(0, Math.min(distance, maxRange));
		return 1.0 - (clamped / maxRange);
	}

	/**
	 * Angle 0 points to +x and 90 to +z; y, yaw and pitch are copied from the centre.
	 */
	public Location getLocationOnCircle(Location center, double radius, double angleDegrees) {
		double angleRadians = Math.toRadians(angleDegrees);

		double x = center.getX() + radius * Math.cos(angleRadians);
		double z = center.getZ() + radius * Math.sin(angleRadians);

		return new Location(center.getWorld(), x, center.getY(), z, center.getYaw(), center.getPitch());
	}

	/**
	 * A field counts when the space position falls inside its inclusive start/stop range, so
	 * overlapping fields are all returned. The bat and nebula versions below apply the same test.
	 */
	public ArrayList<AsteroidField> getFields() {
		ArrayList<AsteroidField> fields = new ArrayList<AsteroidField>();
		double spaceLocation = this.getSpacePosition();
		for (AsteroidField field : AsteroidField.getAsteroidFields()) {
			if (spaceLocation >= field.getStartDistance() && spaceLocation <= field.getStopDistance()) {
				fields.add(field);
			}
		}
		return fields;
	}

	public ArrayList<BatField> getBatFields() {
		ArrayList<BatField> fields = new ArrayList<BatField>();
		double spaceLocation = this.getSpacePosition();
		for (BatField field : BatField.getFields()) {
			if (spaceLocation >= field.getStartDistance() && spaceLocation <= field.getStopDistance()) {
				fields.add(field);
			}
		}
		return fields;
	}

	public ArrayList<NebulaField> getNebulaFields() {
		ArrayList<NebulaField> fields = new ArrayList<NebulaField>();
		double spaceLocation = this.getSpacePosition();
		for (NebulaField field : NebulaField.getFields()) {
			if (spaceLocation >= field.getStartDistance() && spaceLocation <= field.getStopDistance()) {
				fields.add(field);
			}
		}
		return fields;
	}

	/**
	 * Nebula particles are handled separately in action; this covers asteroids and bats for every
	 * field the ship is inside.
	 */
	public void spawnSpaceObjects() {
		for (AsteroidField field : this.getFields()) {
			this.spawnAsteroids(field);
		}
		for (BatField field : this.getBatFields()) {
			this.spawnBats(field);
		}

	}

	/**
	 * A roll from 0 to 3999 above the field's chance skips the wave, so the chance works as a
	 * share of 4000. A wave of 10 × amount scaler phantoms is staggered by 40–120 ticks each; a
	 * scaler of 1.5 gives 15 phantoms spread over 560–1680 ticks.
	 */
	public void spawnBats(BatField field) {
		if (TUMaths.rollRange(0, 3999) > field.getChance()) {
			return;
		}
		if (!MinetorioListener.isPlayerNearby1DOPT(getLocationREADONLY(), MineMain.chunkViewDistance)) {
			return;
		}
		int amount = (int) (10.0 * field.getAmountScaler());
		int spacing = 0;
		for (int i = 0; i < amount; i++) {
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
				public void run() {
					spawnBat(field);
				}
			}, spacing);
			spacing += TUMaths.rollRange(40, 120);
		}
	}

	/**
	 * Keys naming the attribute modifiers that spawnBat adds to each phantom.
	 */
	private static NamespacedKey hpKey = new NamespacedKey(MineMain.getPlugin(), "BAT-HP");
	private static NamespacedKey dmgKey = new NamespacedKey(MineMain.getPlugin(), "BAT-DMG");
	private static NamespacedKey scaleKey = new NamespacedKey(MineMain.getPlugin(), "BAT-SCALE");

	/**
	 * Transient list of phantom UUIDs; batPoop recreates it after loading and prunes dead ones.
	 */
	private transient ArrayList<UUID> spawnedBats = new ArrayList<UUID>();

	/**
	 * Spawns outside a 25-block square yet within half the view distance, at the highest block,
	 * lifted to at least 100 and then 25–41 higher. Size is strength ± variance, and each bonus
	 * scales with size − 1, so size 1.5 gives +10 health, +1.5 damage and +1 scale. Sizes below 1
	 * add nothing.
	 */
	public void spawnBat(BatField field) {
		World world = this.getLocationREADONLY().getWorld();
		int range = (int) (MineMain.chunkViewDistance * 0.5);
		Location randLoc = randomOutsideBox(this.getLocation(), range, 25);
		randLoc.setY(world.getHighestBlockYAt(randLoc));
		if (randLoc.getY() < 100) {
			randLoc.setY(100);
		}
		randLoc.setY(randLoc.getY() + 25 + TUMaths.rollRange(0, 16));
		Phantom bat = (Phantom) world.spawnEntity(randLoc, EntityType.PHANTOM);
		MineUtil.setDisposableEntity(bat);
	
		spawnedBats.add(bat.getUniqueId());
		
		double variance = field.getVariance();
		double size = field.getStrength() + TUMaths.rollRange(0 - variance, variance);
		
		double bonusHP = (size - 1.0) * 20;
		double bonusDNG = (size - 1.0) * 3;
		double bonusScale = (size - 1.0) * 2;
				
		if (bonusHP < 0) bonusHP = 0;
		if (bonusDNG < 0) bonusDNG = 0;
		if (bonusScale < 0) bonusScale = 0;
	
		if (bonusHP != 0) {
			AttributeModifier am = new AttributeModifier(hpKey, bonusHP, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.ANY);
			bat.getAttribute(MineMain.version.getMaxHealthAttribute()).addModifier(am);
			// Health is reset to the raised maximum so the phantom spawns at full health.
			bat.setHealth(bat.getAttribute(MineMain.version.getMaxHealthAttribute()).getValue());
		}
		
		if (bonusDNG != 0) {
			AttributeModifier dm = new AttributeModifier(dmgKey, bonusDNG, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.ANY);
			bat.getAttribute(MineMain.version.getAttackAttribute()).addModifier(dm);
		}
		
		if (MineMain.version.canModifyEntitySize() && bonusScale != 0) {
			AttributeModifier ga = new AttributeModifier(scaleKey, bonusScale, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.ANY);
			bat.getAttribute(MineMain.version.getScaleAttribute()).addModifier(ga);
		}
		
	}

	/**
	 * Transient and created lazily by the spawn methods, so both are null after loading until the
	 * first asteroid appears.
	 */
	public transient HashSet<Asteroid> decorRoids;
	public transient HashSet<ResourceAsteroid> incomingRoids;

	/**
	 * The player check comes before the density roll. Three quarters of the wave are decorative
	 * asteroids and one quarter resource asteroids, with delays carried on so resources follow the
	 * decor. Amount 10 gives i < 7.5, which is 8 decor, then i < 2.5, which is 3 resource
	 * asteroids.
	 */
	public void spawnAsteroids(AsteroidField field) {
		if (!MinetorioListener.isPlayerNearby1DOPT(getLocationREADONLY(), MineMain.chunkViewDistance)) {
			return;
		}
		double spawnChance = field.getDensity();
		if (TUMaths.rollRange(0, 3999) <= spawnChance) {
			int amount = (int) (20.0 * field.getScaler());
			int spacing = 0;
			for (int i = 0; i < amount * 0.75; i++) {
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
					public void run() {
						spawnDistantDecorationAsteroid(field);
					}
				}, spacing);
				spacing += TUMaths.rollRange(10, 40);
			}
			for (int i = 0; i < amount * 0.25; i++) {
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
					public void run() {
						spawnIncomingAsteroid(field);
					}
				}, spacing);
				spacing += TUMaths.rollRange(10, 40);
			}

		}
	}

	/**
	 * Spawns 0.95 view distance toward −z with up to ±44 offsets in x and y. It then heads +z for
	 * twice the view distance, which carries it past the core, and carries 32–128 of its ore as
	 * the stored resource.
	 */
	private void spawnIncomingAsteroid(AsteroidField field) {
		if (incomingRoids == null) {
			incomingRoids = new HashSet<ResourceAsteroid>();
		}
		Location spawnLoc = this.getLocation().add(TUMaths.rollRange(-44, 44), TUMaths.rollRange(-44, 44), MineMain.chunkViewDistance * -0.95);
		// targetLoc only supplies the +z direction; getLocationInDirection sets how far the
		// asteroid travels.
		Location targetLoc = spawnLoc.clone().add(0, 0, 200);
		Location toLoc = this.getLocationInDirection(spawnLoc, targetLoc, MineMain.chunkViewDistance * 2);
		ResourceAsteroid incoming = new ResourceAsteroid(spawnLoc, this);
		incoming.setPeiceMat(field.rollOreType(false));
		incoming.setMainMat(field.rollMainType());
		incoming.setTargetLocation(toLoc);
		incoming.setDisplayMoveSpeed(TUMaths.rollRange(3, 10));
		incoming.setStoredResource(incoming.getPeiceMat().asItemType().createItemStack());
		incoming.setAsteroidSize(field.rollSize());
		incoming.setScale(9);
		incoming.setStoredAmount(TUMaths.rollRange(32, 128));
		incomingRoids.add(incoming);
	}

	/**
	 * Clearance in blocks that decorative asteroids keep from the ship's area.
	 */
	private static int spaceShipSize = 30;

	/**
	 * Decor starts 36 blocks above or below the core. If its x offset is more than 30, y is
	 * re-rolled within ±30 of the core because it already clears the hull sideways. Scale is set
	 * only for medium (6) and large (9); other sizes keep Asteroid's default.
	 */
	private void spawnDistantDecorationAsteroid(AsteroidField field) {
		if (decorRoids == null) {
			decorRoids = new HashSet<Asteroid>();
		}
		double yLevel = spaceShipSize * 1.2;
		if (TUMaths.rollRange(0, 1) == 0) {
			yLevel = yLevel * -1;
		}
		double xSpawnRange = MineMain.chunkViewDistance * 0.5;
		if (xSpawnRange < spaceShipSize) {
			xSpawnRange = spaceShipSize;
		}
		double zSpawn = MineMain.chunkViewDistance * -0.95;
		Location spawnLoc = this.getLocation().add(TUMaths.rollRange(-xSpawnRange, xSpawnRange), yLevel, zSpawn);
		int decorXMin = spaceShipSize;
		if (Math.abs(spawnLoc.getBlockX() - this.getLocation().getBlockX()) > decorXMin) {

			spawnLoc.setY(this.getLocation().getBlockY() + TUMaths.rollRange(-decorXMin, decorXMin));
		}
		Location targetLoc = spawnLoc.clone().add(0, 0, 200);
		Location toLoc = this.getLocationInDirection(spawnLoc, targetLoc, MineMain.chunkViewDistance * 2);
		Asteroid decor = new Asteroid(spawnLoc, this);
		decor.setMainMat(field.rollMainType());
		decor.setPeiceMat(field.rollOreType(true));
		decor.setTargetLocation(toLoc);
		decor.setDisplayMoveSpeed(TUMaths.rollRange(3, 10));
		ResourceAsteroid.Size size = field.rollSize();
		if (size.equals(ResourceAsteroid.Size.MEDIUM)) {
			decor.setScale(6);
		}
		if (size.equals(ResourceAsteroid.Size.LARGE)) {
			decor.setScale(9);
		}
		decorRoids.add(decor);
	}

	/**
	 * Throws unless both locations share a world; returns the point reached by going the given
	 * distance from 'from' along the line toward 'toward'.
	 */
	public Location getLocationInDirection(Location from, Location toward, double distance) {
		if (!from.getWorld().equals(toward.getWorld())) {
			throw new IllegalArgumentException("Locations must be in the same world.");
		}
		// Get direction vector from 'from' to 'toward'
		Vector direction = toward.toVector().subtract(from.toVector()).normalize().multiply(distance);
		return from.clone().add(direction);
	}

	/**
	 * Only reaches the placer when that player is online; otherwise the message is dropped.
	 */
	public void sendOwnerMessage(String message) {
		Player player = Bukkit.getPlayer(this.getPlacerUUID());
		if (player != null) {
			if (player.isOnline()) {
				MineUtil.sendMessage(player, message);
			}
		}
	}

	/**
	 * For each tracked phantom: a UUID with no loaded entity is kept for later, a dead phantom is
	 * removed, and one below y 125 is skipped. Rolls of 80 or more skip it. Over terrain whose top
	 * is at 75 or higher it drops a falling nether wart block; over lower ground a second roll
	 * must be under 10.
	 */
	public void batPoop() {
		if (!this.isChunkLoaded()) {
			return;
		}
		if (spawnedBats == null) {
			spawnedBats = new ArrayList<UUID>();
		}
		for (UUID uuid : new ArrayList<UUID>(spawnedBats)) {
			Entity entity = Bukkit.getEntity(uuid);
			if (entity == null) {
				continue;
			}
			if (entity.isDead()) {
				spawnedBats.remove(uuid);
				continue;
			}
			if (entity.getLocation().getY() < 125) {
				continue;
			}
			if (TUMaths.rollRange(0, 99) >= 80) {
				continue;
			}
			boolean doPoop = false;
			if (entity.getWorld().getHighestBlockAt(entity.getLocation()).getY() >= 75) {
				doPoop = true;
			} else {
				if (TUMaths.rollRange(0, 99) < 10) {
					doPoop = true;
				} else {
					continue;
				}
			}
			if (doPoop) {
				// The block starts half a block below the centre of the phantom's block. It drops
				// no item and can deal at most 2 damage.
				FallingBlock block = getWorld().spawnFallingBlock(entity.getLocation().getBlock().getLocation().add(0.5, -0.5, 0.5), Material.NETHER_WART_BLOCK.createBlockData());
				block.setMaxDamage(2);
				block.setDropItem(false);
			}
		}
	}


	/**
	 * Density is 1 at a field's centre and 0 at its edges, raised by 0.1 and capped at 1, then
	 * times 100 particles spread over 20 ticks. Density 0.4 gives 50 particles at 0.4 ticks apart,
	 * rounded to delays 0, 0, 1, 1, 2 and onward.
	 */
	private void spawnNebulaParticles() {
		for (NebulaField field : this.getNebulaFields()) {
			double density = this.getNebulaDensityAtLocation(field.getStartDistance(), field.getStopDistance());
			density += 0.1;
			if (density > 1) {
				density = 1;
			}
			int particles = (int) (density * 100);
			if (particles <= 0) {
				return;
			}
			if (particles > 100) {
				particles = 100;
			}
			double ticksPerParticle = (double) 20.0 / (double) particles;
			double currentDelay = 0;
			int range = 50;
			HashMap<Location, Color> locs = generateNebulaLocation(range * 2, particles, 0.05, field.getColor());
			for (Location particleLocation : new ArrayList<>(locs.keySet())) {
				long delayTicks = Math.round(currentDelay);
				currentDelay += ticksPerParticle;
				Bukkit.getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), () -> {
					double randomRange = 5;
					getWorld().spawnParticle(MineMain.version.getDustParticle(), particleLocation, 5, randomRange, randomRange, randomRange, 0, new Particle.DustOptions(locs.get(particleLocation), 5), true);
				}, delayTicks);
			}
		}
	}

	/**
	 * Tent-shaped weight across the field. A field spanning 100–200 with the ship at 125 has
	 * centre 150, half-range 50 and gap 25, giving 0.5. A zero-width field counts as full density.
	 */
	public double getNebulaDensityAtLocation(double start, double end) {
		if (start == end) {
			return 1.0;
		}

		double center = (start + end) / 2.0;
		double halfRange = Math.abs(end - start) / 2.0;
		double distance = Math.abs(this.getSpacePosition() - center);

		// Density goes from 1 at center to 0 at edges
		double weight = 1.0 - (distance / halfRange);

		// Clamp to ensure it's between 0 and 1
		return Math.max(0.0, Math.min(1.0, weight));
	}

	/**
	 * The cloud is cached while the ship is stationary so particles stay in place, and rebuilt on
	 * every tick the ship moves. noise is transient and recreated after loading.
	 */
	private transient HashMap<Location, Color> cachedNebulaLocation = null;
	private transient Perlin2D noise = null;

	/**
	 * Perlin2D with seed 1 gives the same cloud for the same position. The space term shifts the x
	 * and z noise inputs with space position and target coordinates, so the cloud changes as the
	 * ship travels.
	 */
	private HashMap<Location, Color> generateNebulaLocation(int maxRange, int particles, double scale, Color baseColor) {
		if (movingInSpace || movingAroundPlanet) {
			cachedNebulaLocation = null;
		}

		if (cachedNebulaLocation != null) {
			return cachedNebulaLocation;
		}

		if (noise == null) {
			noise = new Perlin2D(1);
		}

		HashMap<Location, Color> locs = new HashMap<>();

		double xOffset = 1000, yOffset = 2000, zOffset = 3000;
		double space = (this.getSpacePosition() + (xCord + zCord) * 0.1) * scale;

		for (int i = 0; i < particles; i++) {
			double t = i * 0.1;

			double xNoise = noise.noise(t + xOffset, t + zOffset + space);
			double yNoise = noise.noise(t + yOffset, t + xOffset + 500); // allows vertical variation
			double zNoise = noise.noise(t + zOffset + space, t + yOffset + 500);

			double x = xNoise * maxRange;
			double z = zNoise * maxRange;
			double y = yNoise * maxRange * 0.7; // compress vertically to avoid being too tall/short

			// Cavity effect
			if (Math.abs(x) < 35 && Math.abs(z) < 35) {
				double cfNoise = noise.noise(x * scale + 4000, z * scale + 5000);
				boolean ceiling = cfNoise > 0;
				double yNoise2 = noise.noise(x * scale + 6000, z * scale + 7000);
				yNoise2 = (yNoise2 * 0.5 + 0.5); // normalize to 0–1

				if (ceiling) {
					y = 35 + yNoise2 * 15;  // becomes cloud above player
				} else {
					y = -50 + yNoise2 * 15;   // becomes cloud below player
				}
			}

			// A separate noise sample drives the colour tint of each point.
			double colorNoise = noise.noise((t + xOffset) * scale, (t + zOffset + space) * scale);
			Color color = adjustColor(baseColor, colorNoise);

			locs.put(getLocation().add(x, y, z), color);
		}
		cachedNebulaLocation = locs;
		return locs;
	}

	/**
	 * Positive n raises red and green and lowers blue by up to 25%; base (100,100,200) with n =
	 * 0.4 becomes (110,110,180).
	 */
	private Color adjustColor(Color base, double n) {
		double strength = 0.25; // Between 0 and 1
		double rBias = 1.0 + n * strength;
		double gBias = 1.0 + n * strength;
		double bBias = 1.0 - n * strength;

		int r = clamp(base.getRed() * rBias);
		int g = clamp(base.getGreen() * gBias);
		int b = clamp(base.getBlue() * bBias);

		return Color.fromRGB(r, g, b);
	}

	/**
	 * Clamps to 0–255 and truncates any fraction.
	 */
	private int clamp(double v) {
		return (int) Math.max(0, Math.min(255, v));
	}

	/**
	 * Rejection sampling for a point outside a square of the given half-size. After 99 misses it
	 * falls back to any point in range, as happens every time when range ≤ exclusionHalfSize. For
	 * range 40 and half-size 25, a point is accepted once |x| or |z| exceeds 25.
	 */
	public static Location randomOutsideBox(Location center, double range, double exclusionHalfSize) {
		int count = 0;
		while (true) {
			count++;
			if (count >= 100) {
				// Unlike the normal path, this fallback adds to the passed Location itself and
				// returns it.
				return center.add(TUMaths.rollRange(-range, range), 0, TUMaths.rollRange(-range, range));
			}
			double x = TUMaths.rollRange(-range, range);
			double z = TUMaths.rollRange(-range, range);

			if (Math.abs(x) > exclusionHalfSize || Math.abs(z) > exclusionHalfSize) {
				return center.clone().add(x, 0, z);
			}
		}
	}

}

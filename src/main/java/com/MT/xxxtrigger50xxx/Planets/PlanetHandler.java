/*
 * Applies per-planet environmental rules to players, crops, weather and world time, and handles
 * the space world's special cases. loadPlanets reads planets.yml into allPlanets, keyed by
 * Minecraft world name, and starts a per-tick task that scales daylight and adds freezing.
 * loadSpaceStuff builds asteroid, bat and nebula fields from space.yml. A once-per-second
 * ServerTimeUpdate handler (onSecond) runs, for each player, orbital teleport, then temperature,
 * gravity, oxygen and hydrogen, then each planet's weather, meteors and lightning. The other event
 * handlers read the same shared static sets, such as haveAIR, heatBonus and freezeFreezingTicks,
 * and the per-world Planet values.
 */
package com.MT.xxxtrigger50xxx.Planets;

import com.MT.triggersUtility.Events.ServerTimeUpdate;
import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Defense.SamSite;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.Atlas;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.AtmosphericController;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.PhaseRelay;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.ShipCore;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.Planets.SpaceObjects.ResourceAsteroid;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.SpawnCategory;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityAirChangeEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.WorldInfo;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

public class PlanetHandler implements Listener {

	/**
	 * Keyed by the Minecraft world name, not the planets.yml section key, so each lookup below
	 * passes a world name; a world with no entry has no planet rules and lookups return null.
	 */
	public static HashMap<String, Planet> allPlanets = new HashMap<String, Planet>();

	public static Planet getPlanetByWorld(String name) {
		return allPlanets.get(name);

	}

	public static Planet getPlanetByWorld(World bukkitWorld) {
		return allPlanets.get(bukkitWorld.getName());
	}

	/**
	 * Each child of the "planets" section becomes one Planet whose numeric fields come straight
	 * from the YAML; a missing numeric key reads as 0.0, which for gravity, temperature or day
	 * speed is a real setting and not "unchanged". After loading, it starts a repeating task every
	 * tick, so it should run only once per plugin enable.
	 */
	public static void loadPlanets() {

		File dataFile = new File(MineMain.getPlugin().getDataFolder(), "planets.yml");
		FileConfiguration data = YamlConfiguration.loadConfiguration(dataFile);

		ConfigurationSection ids = data.getConfigurationSection("planets");
		if (ids != null) {
			for (String key : ids.getKeys(false)) {
				// The Planet is named after the section key but bound to the world named under
				// "Minecraft World".
				Planet planet = new Planet(key, data.getString("planets." + key + ".Minecraft World"));

				planet.setStormLevel(data.getDouble("planets." + key + ".Storm Level"));
				planet.setGravityLevel(data.getDouble("planets." + key + ".Gravity Level"));

				planet.setTidalLevels(data.getDouble("planets." + key + ".Tidal Level"));
				planet.setWindLevels(data.getDouble("planets." + key + ".Wind Level"));
				planet.setMoonBonus(data.getDouble("planets." + key + ".Moon Mod"));
				planet.setSunBonus(data.getDouble("planets." + key + ".Sun Mod"));
				planet.setMeteorIntensity(data.getDouble("planets." + key + ".Meteor Intensity"));
				planet.setCropGrowth(data.getDouble("planets." + key + ".Crop Growth"));
				planet.setTempature(data.getDouble("planets." + key + ".Temperature"));
				planet.setDayTimeSpeed(data.getDouble("planets." + key + ".Day Time Speed"));
				planet.setLightningIntensity(data.getDouble("planets." + key + ".Lightning Intensity"));

				planet.setAtlasMaterial(data.getString("planets." + key + ".Atlas Material"));
				planet.setAtlastHeadCode(data.getString("planets." + key + ".Atlas Head Code"));
				planet.setStartPlanetDistance(data.getDouble("planets." + key + ".Start World Distance"));
				

				planet.setSolarAngle(data.getDouble("planets." + key + ".Solar Angle"));
				planet.setSolarHeight(data.getDouble("planets." + key + ".Solar Height"));
				planet.setSolarRotation(data.getDouble("planets." + key + ".Solar Rotation"));
				planet.setSolarScale(data.getDouble("planets." + key + ".Solar Scale"));

				// Each atmosphere entry is "GAS:value"; the name must match a Planet.Gas constant
				// exactly, or valueOf throws, and a missing or non-numeric value after the colon
				// also throws, which aborts loading of later planets.
				for (String composition : data.getStringList("planets." + key + ".Atmosphere")) {
					planet.setGasLevel(Planet.Gas.valueOf(composition.split(":")[0]),
							Double.valueOf(composition.split(":")[1]));
				}

				planet.setResourceZoneChanceMods(
						new ArrayList<String>(data.getStringList("planets." + key + ".Resource Zone Chance Mulitpliers")));
				planet.setResourceZoneRichnessMods(
						new ArrayList<String>(data.getStringList("planets." + key + ".Resource Zone Richness Mulitpliers")));

				// A second planet naming the same world replaces the earlier one in the map.
				allPlanets.put(data.getString("planets." + key + ".Minecraft World"), planet);

			}
		}

		// Runs every tick: tickTime rescales daylight, and each player in freezeFreezingTicks
		// gains 2 freeze ticks, about 40 per second, on top of the once-per-second amount from
		// applyTemperature.
		new BukkitRunnable() {
			ArrayList<Player> removed = new ArrayList<>();
			@Override
			public void run() {
				// 1 tick time speed

				tickTime();

				// 1 tick freezing for cold players
				for (Player player : freezeFreezingTicks) {
					// Offline players are gathered into removed and taken out after the loop,
					// because removing from the set while iterating it would throw a
					// ConcurrentModificationException.
					if (player.isOnline()) {
						player.setFreezeTicks(player.getFreezeTicks() + 2); // add 2
					}else {
						removed.add(player);
					}
				}
				if (removed.size() > 0) {
					freezeFreezingTicks.removeAll(removed);
					removed.clear();
				}

			}
		}.runTaskTimer(MineMain.getPlugin(), 1, 1);

	}

	/**
	 * Reads space.yml's three sections; each entry builds a field object from its keys, and every
	 * list entry in Composition, Sizes and Asteroid Materials uses "NAME:chance" form.
	 */
	public static void loadSpaceStuff() {
		File dataFile = new File(MineMain.getPlugin().getDataFolder(), "space.yml");
		FileConfiguration data = YamlConfiguration.loadConfiguration(dataFile);

		ConfigurationSection ids = data.getConfigurationSection("Asteroid Fields");
		if (ids != null) {
			for (String key : ids.getKeys(false)) {
				AsteroidField af = new AsteroidField(key);
				af.setDensity(data.getDouble("Asteroid Fields." + key + ".Density"));
				af.setStartDistance(data.getDouble("Asteroid Fields." + key + ".Start Distance"));
				af.setStopDistance(data.getDouble("Asteroid Fields." + key + ".Stop Distance"));
				af.setScaler(data.getDouble("Asteroid Fields." + key + ".Amount Scaler"));

				// Material.matchMaterial returns null for an unknown name, and that null is passed
				// on to addOreType unchanged.
				for (String composition : data.getStringList("Asteroid Fields." + key + ".Composition")) {
					Material compType = Material.matchMaterial(composition.split(":")[0]);
					double chance = Double.valueOf(composition.split(":")[1]);
					af.addOreType(compType, chance);
				}

				for (String composition : data.getStringList("Asteroid Fields." + key + ".Sizes")) {
					ResourceAsteroid.Size size = ResourceAsteroid.Size.valueOf(composition.split(":")[0]);
					double chance = Double.valueOf(composition.split(":")[1]);
					af.addSizeType(size, chance);
				}
				for (String composition : data.getStringList("Asteroid Fields." + key + ".Asteroid Materials")) {
					Material compType = Material.matchMaterial(composition.split(":")[0]);
					double chance = Double.valueOf(composition.split(":")[1]);
					af.addMainType(compType, chance);
				}

			}
		}

		ids = data.getConfigurationSection("Space Bats");
		if (ids != null) {
			for (String key : ids.getKeys(false)) {
				BatField bf = new BatField(key);

				bf.setStopDistance(data.getDouble("Space Bats." + key + ".Stop Distance"));
				bf.setStartDistance(data.getDouble("Space Bats." + key + ".Start Distance"));
				bf.setAmountScaler(data.getDouble("Space Bats." + key + ".Amount Scaler"));
				bf.setStrength(data.getDouble("Space Bats." + key + ".Strength"));
				bf.setVariance(data.getDouble("Space Bats." + key + ".Strength Variance"));

				bf.setChance(data.getInt("Space Bats." + key + ".Chance"));

			}
		}

		ids = data.getConfigurationSection("Nebula Fields");
		if (ids != null) {
			for (String key : ids.getKeys(false)) {
				NebulaField nf = new NebulaField(key);

				nf.setStopDistance(data.getDouble("Nebula Fields." + key + ".Stop Distance"));
				nf.setStartDistance(data.getDouble("Nebula Fields." + key + ".Start Distance"));
				nf.setDensity(data.getDouble("Nebula Fields." + key + ".Density"));

				nf.setColor(data.getString("Nebula Fields." + key + ".NebulaRGB"));
				nf.setComposition(data.getStringList("Nebula Fields." + key + ".Composition"));

			}
		}

	}

	/**
	 * Atlas armor stands carry MT-ATLAS metadata whose first value is the Atlas itself; extra tags
	 * on the same stand choose whether a right-click shifts left, shifts right or confirms.
	 */
	@EventHandler
	public void onEntityInteract(PlayerInteractAtEntityEvent e) {
		if(!MineMain.useSpaceContent) {
			return;
		}
		if (e.getRightClicked().getType().equals(EntityType.ARMOR_STAND)) {
			if (e.getRightClicked().hasMetadata("MT-ATLAS")) {
				// Planetary scanner
				Atlas atlas = (Atlas) e.getRightClicked().getMetadata("MT-ATLAS").get(0).value();

				if (e.getRightClicked().hasMetadata("MT-ATLAS-LEFT")) {
					atlas.shiftLeft();
				}
				if (e.getRightClicked().hasMetadata("MT-ATLAS-RIGHT")) {
					atlas.shiftRight();
				}
				if (e.getRightClicked().hasMetadata("MT-ATLAS-CONFIRM")) {
					atlas.confirmTarget();
				}

				// Cancelled for every Atlas stand, so the player cannot take or swap armor on the
				// control stand.
				e.setCancelled(true);
			}

		}

	}

	/**
	 * Holds players who used a thermometer in the last 20 ticks (one second); entries are removed
	 * by a delayed task.
	 */
	private HashSet<UUID> thermoCooldown = new HashSet<>();

	/**
	 * Handles two uses of right-clicking a block: reading a thermometer, and pressing the three
	 * buttons on an Atlas cartography table in the space world.
	 */
	@EventHandler
	public void onInteract(PlayerInteractEvent e) {

		// The thermometer's own use is cancelled for every action, including left clicks and
		// clicks on air.
		if (e.getItem() != null) {
			if (MineItems.isIndustrialItem(e.getItem(), "Thermometer")) {
				e.setCancelled(true);
			}
		}

		if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
			// The cooldown also gates the Atlas buttons below, so a player who just read a
			// thermometer cannot press an Atlas button for that second.
			if (!thermoCooldown.contains(e.getPlayer().getUniqueId())) {

				if (e.getItem() != null) {
					if (MineItems.isIndustrialItem(e.getItem(), "Thermometer")) {
						// Thermometer
						Planet planet = getPlanetByWorld(e.getPlayer().getWorld().getName());

						// Uses the same local temperature as the survival rules, so suits, light,
						// water and heat bonus all show in the reading.
						double effectiveTemp = getLocalTemperature(e.getPlayer().getWorld(), planet, e.getPlayer());
						thermoCooldown.add(e.getPlayer().getUniqueId());

						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(),
								new Runnable() {

									@Override
									public void run() {
										thermoCooldown.remove(e.getPlayer().getUniqueId());
									}

								}, 20);
						// Bands from colder to hotter: below 0.5 Very Cold, below 0.75 Cold, above
						// 1.5 Very Hot, above 1.25 Hot, otherwise Temperate; e.g. 0.6 passes the
						// 0.75 test but not the 0.5 test, giving Cold.
						String desc = ChatColor.GREEN + "Temperate";
						if (effectiveTemp < 0.75) {

							desc = ChatColor.YELLOW + "Cold";
						}
						if (effectiveTemp < 0.5) {
							desc = ChatColor.RED + "Very Cold";
						}
						if (effectiveTemp > 1.25) {
							desc = ChatColor.YELLOW + "Hot";
						}
						if (effectiveTemp > 1.5) {
							desc = ChatColor.RED + "Very Hot";
						}

						effectiveTemp = TUMaths.roundDouble(effectiveTemp, 3);

						MineUtil.sendMessage(e.getPlayer(),
								ChatColor.WHITE + "The tempature here is " + desc + ChatColor.GRAY + " ("
										+ effectiveTemp + ")");
					}
					
				}
				// The thermometer above works even when space content is off; only the Atlas
				// handling stops here.
				if(!MineMain.useSpaceContent) {
					return;
				}
				if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
					// Button hit areas use the clicked position within the block: the upper part
					// (Y above 0.7) of the face at Z near 1, split along X into left (0.13–0.27),
					// select (0.42–0.58) and right (0.73–0.87).
					if (e.getClickedBlock().getType().equals(Material.CARTOGRAPHY_TABLE)) {
						if (e.getClickedBlock().getWorld().getName().equals("MT_world_space")) {
							// check to be sure it is an atlas
							if (Device.isDevice(e.getClickedBlock().getLocation())) {
								Device device = Device.getDevice(e.getClickedBlock());
								if (device instanceof Atlas at) {
									// within the correct range
									if (e.getClickedPosition().getY() > 0.7 && e.getClickedPosition().getZ() >= 0.99) {

										// START
										if (e.getClickedPosition().getX() <= 0.27 && e.getClickedPosition().getX() >= 0.13) {
											// left
											e.getPlayer().closeInventory();
											at.shiftLeft();
										}

										// END
										if (e.getClickedPosition().getX() >= 0.73 && e.getClickedPosition().getX() <= 0.87) {
											// right
											e.getPlayer().closeInventory();
											at.shiftRight();
										}

										// select
										if (e.getClickedPosition().getX() >= 0.42 && e.getClickedPosition().getX() <= 0.58) {
											e.getPlayer().closeInventory();
											at.confirmTarget();
										}

									}
								}
							}
						}

					}

				}
			}
		}

	}

	/**
	 * A planet with storm level 0 never starts rain or thunder; clearing weather is always
	 * allowed.
	 */
	@EventHandler
	public void onWeather(WeatherChangeEvent e) {
		if(!MineMain.useSpaceContent) {
			return;
		}
		if (e.toWeatherState()) {
			Planet planet = getPlanetByWorld(e.getWorld().getName());
			if (planet != null) {

				if (planet.getStormLevel() == 0) {
					e.setCancelled(true);
				}
			}
		}
	}

	/**
	 * Scales crop growth by the planet's Crop Growth value; a value of exactly 1 leaves vanilla
	 * growth alone.
	 */
	@EventHandler
	public void onCropGrow(BlockGrowEvent event) {
		if(!MineMain.useSpaceContent) {
			return;
		}
		if (event.isCancelled())
			return;

		// check world
		World world = event.getBlock().getWorld();

		Planet planet = getPlanetByWorld(world.getName());
		if (planet == null)
			return;

		double growthRate = planet.getCropGrowth(); // e.g., 3.0 for fast, 0.2 for slow
		if (growthRate == 1)
			return;

		// Rates above 1 add floor(rate − 1) extra stages, one second apart; e.g. 3.0 schedules 2
		// extra stages at 20 and 40 ticks, while any rate below 2 adds none.
		if (!(growthRate < 1)) {
			// schedule extra growth stages
			int extraGrowths = (int) Math.floor(growthRate - 1);
			for (int i = 0; i < extraGrowths; i++) {
				Bukkit.getScheduler().runTaskLater(MineMain.getPlugin(), () -> applyGrowth(event.getBlock()),
						20L * (i + 1));
			}
		} else {
			// Rates below 1 cancel the stage with probability 1 − rate; e.g. 0.2 keeps only about
			// one growth in five.
			if (Math.random() > growthRate) {
				event.setCancelled(true); // slow growth, skip this stage
			}
		}
	}

	/**
	 * Re-reads the block when the delayed task runs, so a crop broken or replaced since scheduling
	 * is skipped, and age is capped at the crop's maximum.
	 */
	private void applyGrowth(Block block) {
		if (!(block.getBlockData() instanceof Ageable ageable))
			return;
		if (ageable.getAge() < ageable.getMaximumAge()) {
			ageable.setAge(ageable.getAge() + 1);
			block.setBlockData(ageable);
		}
	}

	/**
	 * Treats the border as a square of side getSize() around its center and clamps only X and Z;
	 * e.g. center 0 and size 1000 give a radius of 500, so X 700 becomes 500 while Y is kept.
	 */
	public static Location clampToWorldBorder(Location loc) {
		WorldBorder border = loc.getWorld().getWorldBorder();

		Location center = border.getCenter();
		double radius = border.getSize() / 2.0;

		double minX = center.getX() - radius;
		double maxX = center.getX() + radius;
		double minZ = center.getZ() - radius;
		double maxZ = center.getZ() + radius;

		double clampedX = Math.max(minX, Math.min(loc.getX(), maxX));
		double clampedZ = Math.max(minZ, Math.min(loc.getZ(), maxZ));

		return new Location(loc.getWorld(), clampedX, loc.getY(), clampedZ, loc.getYaw(), loc.getPitch());
	}

	/**
	 * Moves a player who has fallen to Y 0 or below in the space world down to the planet their
	 * ship is orbiting.
	 */
	public static void teleportToPlanet(Player player, double bonusHeight) {

		if (!(player.getLocation().getY() <= 0 && player.getWorld().getName().equals("MT_world_space")))
			return;

		// Only the player's own ship cores within 100 blocks (2D Manhattan distance) count, and a
		// core must both know its closest planet and be in orbit.
		ArrayList<ShipCore> nearby = ShipCore.getCores(player.getUniqueId(), player.getLocation());
		for (ShipCore core : nearby) {
			if (TUMaths.get2DManhattanDistance(core.getLocationREADONLY(), player.getLocation()) > 100)
				continue;
			if (core.closestPlanet() != null) {
				if (core.inOrbit()) {
					// The ship's virtual position is placed in the planet world, then the player
					// lands bonusHeight above the highest block there, clamped inside the world
					// border.
					Location loc = core.getVirtualLocation().clone();
					loc.setWorld(core.closestWorld());
					// get top block
					player.teleport(clampToWorldBorder(loc.getWorld().getHighestBlockAt(loc).getLocation()
							.add(0, bonusHeight, 0)));

				}
			}

		}
	}

	/**
	 * A Phase Beacon opens the relay list on any right-click, whether on air or on a block.
	 */
	@EventHandler
	public void onPhaseBeaconUse(PlayerInteractEvent event) {
		if (event.getAction().equals(Action.RIGHT_CLICK_AIR)
				|| event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
			if (event.getItem() != null
					&& MineItems.isIndustrialItem(event.getItem(), "Phase Beacon")) {
				openRelaySelector(event.getPlayer());
			}
		}
	}

	/**
	 * Builds a six-row scrolling menu of the Phase Relays the player is authorized for; slots 0–44
	 * scroll, the bottom row holds filler, the two scroll buttons at 47 and 51 and the info item
	 * at 53.
	 */
	public static void openRelaySelector(Player player) {

		ItemStack pane = MainMenu.createGoldPane();

		ArrayList<Device> relaysAll = Device.getDevices("Phase Relay");
		ArrayList<Device> relays = new ArrayList<>();

		// Filter the authorized relays
		for (Device device : relaysAll) {

			if (device.isAuthorized(player)) {
				relays.add(device);
			}
		}
		// build interface

		HashMap<Integer, PhaseRelay> relaysByIndex = new HashMap<>();

		class leaderScroller extends TUInterfaceScrolling {

			public leaderScroller(String name, int rows) {
				super(name, rows);
			}

			@Override
			public ItemStack defineScrolling(int i) {

				// Called per scrolling index; it returns null once i passes the number of relays,
				// which leaves that slot empty.
				if (relays.size() > i) {
					PhaseRelay relay = (PhaseRelay) relays.get(i);
					// The index-to-relay map is filled while icons are built, so a click can only
					// find a relay that has been shown.
					relaysByIndex.put(i, relay);

					// A fresh PhaseRelay is built only to borrow the device's item as the icon.
					ItemStack stack = new PhaseRelay(null).getDeviceStack(); // icon
					ItemMeta im = stack.getItemMeta();

					ArrayList<String> lore = new ArrayList<>();

					lore.add(MineUtil.colon(" Relay Charge", relay.charge + "%"));
					lore.add(" ");

					if (relay.charge == 100) {
						lore.add(MineItems.greenBold() + " Ready");
					} else {
						lore.add(MineItems.redBold() + " Not Ready");
					}

					im.setLore(lore);
					stack.setItemMeta(im);
					TUItems.setName(stack,
							MineItems.uiTitle() + relay.getCore().getShipName() + "'s Phase Relay");

					return stack;

				} else {
					return null;
				}

			}

			@Override
			public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {

				// Turns the clicked slot back into the overall list index: slot plus page times
				// page size, e.g. slot 3 on page 1 with 45 slots per page is index 48.
				PhaseRelay relay = relaysByIndex.get(event.getSlot() + (this.getPage() * this.getPageSize()));
				// Using a relay needs a full charge and drains it to 0; the player lands on top of
				// the relay block, centred by the 0.5 offsets.
				if (relay.charge >= 100) {
					relay.charge = 0;

					player.closeInventory();
					player.teleport(relay.getLocation().add(0.5, 1, 0.5));
					player.playSound(player, Sound.ITEM_CHORUS_FRUIT_TELEPORT, 1F, 0.5F);

				} else {
					MineUtil.sendWarning(player, "The relay is still charging. (" + relay.charge + "%)");
				}

			}

		}

		leaderScroller face = new leaderScroller(MineItems.uiTitle() + "Phase Relay Selector", 6);

		face.addComponent(MineUtil.createInfoComponent(53,
				"You can see any ship you have a phase relay placed on! Others can use device sharing for your their ships to appear here to!"));

		// add filler
		for (int i = 45; i <= 53; i++) {
			// Fills 45–53 with gold panes but leaves 47, 51 and 53 free for the scroll buttons and
			// the info component.
			if (i != 47 && i != 51 && i != 53) {
				face.addComponent(new TUIComponent(i, pane));
			}
		}

		ArrayList<Integer> scrollingSlots = new ArrayList<>();
		for (int j = 0; j <= 44; j++) {
			scrollingSlots.add(j);
		}

		face.setScrollingSlots(scrollingSlots);

		class leftScroll extends TUIComponent {
			public leftScroll(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}

			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);

			}

		}

		// Left and right scroll components only play a click sound themselves; they are registered
		// with setLeftComp and setRightComp below.
		leftScroll leftScroller = new leftScroll(47, MineUtil.getLeftScollingStack());

		class rightScroll extends TUIComponent {

			public rightScroll(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}

			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);

			}

		}

		rightScroll rightScroller = new rightScroll(51, MineUtil.getRightScrollingStack());

		face.addComponent(leftScroller);
		face.addComponent(rightScroller);

		face.setLeftComp(leftScroller);
		face.setRightComp(rightScroller);

		// Icons must be built before opening, since updateScrolling fills relaysByIndex that click
		// handling depends on.
		face.updateScrolling();

		face.openInterface(player);

	}

	/**
	 * Runs once per ServerTimeUpdate; the order matters because teleport runs before per-player
	 * effects, and haveAIR is cleared before applyOxygen refills it.
	 */
	@EventHandler
	public void onSecond(ServerTimeUpdate event) { // 1 second
		if(!MineMain.useSpaceContent) {
			return;
		}
		// Teleport to planet if nessisary
		for (Player player : Bukkit.getOnlinePlayers()) {
			teleportToPlanet(player, 200);
		}

		// haveAIR is rebuilt each second, so it only means "was given air during this second";
		// onAir reads it between runs.
		haveAIR.clear();
		for (Player player : Bukkit.getOnlinePlayers()) {
			Planet planet = getPlanetByWorld(player.getWorld().getName());
			applyTemperature(planet, player);
			applyGravity(planet, player);

			applyOxygen(planet, player);
			applyHydrogen(planet, player);
		}

		// Planets whose world is not loaded are skipped, so weather, meteors and lightning run
		// only in loaded worlds.
		for (Planet planet : allPlanets.values()) {

			World world = Bukkit.getWorld(planet.getBoundWorld());
			if (world == null)
				continue;

			if (planet.weatherController != null) {
				planet.weatherController.tick();
			}

			if (planet.getMeteorIntensity() > 0) {
				MeteorManager.getManager().tick(world, planet.getMeteorIntensity());
			}
			if (planet.getLightningIntensity() > 0) {
				LightningManager.getManager().tick(world, planet.getLightningIntensity());
			}

		}

	}

	/**
	 * Only explosions from entities tagged MT-METEOR are changed; their passengers are removed
	 * before the block list is filtered.
	 */
	@EventHandler
	public void onExplode(EntityExplodeEvent event) {
		if (event.getEntity().getPersistentDataContainer().has(new NamespacedKey(MineMain.getPlugin(), "MT-METEOR"))) {

			for (Entity entity : event.getEntity().getPassengers()) {
				entity.remove();
			}

			// The damage mode decides which blocks stay in the list: FULL keeps all, NONE clears
			// all, VANILLA drops Minetorio locations so only other blocks break, DEVICES drops
			// non-Minetorio blocks so only Minetorio locations break.
			if (MeteorManager.damageType.equals(MeteorManager.MeteorBlockDamage.FULL)) {
				return;
			}

			if (MeteorManager.damageType.equals(MeteorManager.MeteorBlockDamage.NONE)) {
				event.blockList().clear();
				return;
			}

			// The iterator's remove is used so blocks can be taken out of the explosion list while
			// it is traversed.
			Iterator<Block> blocks = event.blockList().iterator();
			while (blocks.hasNext()) {
				Block block = blocks.next();
				boolean isMT = MineUtil.isMinetorioLocation(block.getLocation());

				if (isMT) {
					if (MeteorManager.damageType.equals(MeteorManager.MeteorBlockDamage.VANILLA)) {
						blocks.remove(); // minetorio
					}
				} else {
					if (MeteorManager.damageType.equals(MeteorManager.MeteorBlockDamage.DEVICES)) {
						blocks.remove(); // vanilla and other plugin
					}
				}
			}

			return;
		}
	}

	/**
	 * Carry-over of fractional day-speed ticks per planet between runs of tickTime.
	 */
	private static HashMap<Planet, Double> tickFractions = new HashMap<>();

	/**
	 * Runs every tick and changes only daytime (outside 12300–23850), so nights pass at the normal
	 * rate.
	 */
	private static void tickTime() {
		for (Planet planet : allPlanets.values()) {
			World world = planet.getWorld();
			if (world == null)
				continue;

			// skip processing during the night
			long time = world.getTime();
			if (time >= 12300L && time <= 23850L)
				continue;

			double daylightSpeed = planet.getDayTimeSpeed();
			if (daylightSpeed == 1)
				continue; // Skip processing if no change is needed

			// Subtracts one tick and adds the whole ticks built up from daylightSpeed; with the
			// world's own cycle also adding one tick, the net step is wholeTicks. E.g. speed 0.5
			// alternates 0 and 1 whole ticks, halving the day, while 2.5 alternates 2 and 3.
			long newTime = time - 1L;
			double stored = tickFractions.getOrDefault(planet, 0.0) + daylightSpeed;
			int wholeTicks = (int) stored;
			stored -= wholeTicks;
			tickFractions.put(planet, stored);

			newTime += wholeTicks;
			world.setTime(newTime);
		}
	}

	/**
	 * Only lower gravity has an effect; gravity of 1 strips Jump Boost, and values above 1 do
	 * nothing.
	 */
	private void applyGravity(Planet planet, Player player) {
		if (planet == null)
			return;

		double gravity = planet.getGravityLevel();

		if (gravity == 1) {
			player.removePotionEffect(PotionEffectType.JUMP_BOOST);
		}
		int amplifier = 0;

		// Amplifier grows as gravity drops: 0.75 to below 1 gives 0, below 0.75 gives 1, below 0.5
		// gives 2, below 0.25 gives 3; e.g. 0.4 ends at 2. The 40-tick, hidden effect is renewed
		// each second so it never lapses.
		if (gravity < 1) {
			// low gravity

			if (gravity < 0.75) {
				amplifier = 1;
			}
			if (gravity < 0.5) {
				amplifier = 2;
			}
			if (gravity < 0.25) {
				amplifier = 3;
			}

			player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, 40, amplifier, false, false, false));

		}
	}

	/**
	 * haveAIR marks players already supplied with air this second; airSoundCooldown limits the
	 * breathing sound to once per 200 ticks.
	 */
	private static HashSet<UUID> haveAIR = new HashSet<>();
	private static HashSet<UUID> airSoundCooldown = new HashSet<>();

	/**
	 * Default oxygen is 1 in ordinary worlds and 0 in the space world; a planet bound to the world
	 * replaces either value.
	 */
	private void applyOxygen(Planet planet, Player player) {
		// already supplied with air this second
		if (haveAIR.contains(player.getUniqueId())) {
			return;
		}
		// -------------
		double oxygen = 1;
		if(player.getWorld().getName().equals("MT_world_space")) {
			oxygen = 0;
		}
		
		if (planet != null) {
			oxygen = planet.getGasLevel(Planet.Gas.OXYGEN);
		}

		boolean regenAir = false;

		// Minetorio Metadata Support
		if (player.getLocation().getBlock().hasMetadata("MT-STABLE")) {

			// in a stable device block
			AtmosphericController controller = (AtmosphericController) player.getLocation().getBlock()
					.getMetadata("MT-STABLE").get(0).value();
			// A stable block's AtmosphericController supplies air while its Oxygen is above 0,
			// using 0.1 per player per second.
			if (controller != null) {
				if (controller.Oxygen > 0) {
					controller.Oxygen -= 0.1;
					// give oxygen
					haveAIR.add(player.getUniqueId());
					regenAir = true;
				}

			}
		}

		if (!regenAir) {
			if (oxygen < 1) {

				// Mask or EVA supply starts only once air is more than 20 below the maximum, so a
				// nearly full bar is not topped up.
				if (player.getRemainingAir() < player.getMaximumAir() - 20) { // not just straight up 0, has to be
																				// pretty low
					// Oxygen mask

					if ((player.getEquipment().getHelmet() != null
							&& MineItems.isIndustrialItem(player.getEquipment().getHelmet(), "Oxygen Mask"))
							|| player.hasMetadata("MT-HAS-EVA")) {

						// Below 0.75 oxygen a mask needs tanks: slots 9–17 (the first row of the
						// main inventory) are searched, and the first tank holding oxygen loses
						// one unit and gives 5 air.
						if (oxygen < 0.75) {

							// oxygen tanks
							for (int slot = 9; slot <= 17; slot++) {
								if (TUItems.isValid(player.getInventory().getItem(slot))) {
									ItemStack tank = player.getInventory().getItem(slot);
									if (tank != null) { // Ensure the item is not null

										if (MineItems.isIndustrialItem(tank, "Oxygen Tank")) {
											int stored = MineItems.getOxygenInTank(tank);
											if (stored > 0) {
												player.getInventory().setItem(slot,
														MineItems.getOxygenTank(stored - 1));
												haveAIR.add(player.getUniqueId());
												player.setRemainingAir(Math.min(player.getMaximumAir(), player.getRemainingAir() + 5));
												
												if (!airSoundCooldown.contains(player.getUniqueId())) {
													player.playSound(player.getLocation(),
															Sound.ENTITY_PLAYER_BREATH, 0.5F, 0.8F);

													airSoundCooldown.add(player.getUniqueId());
													Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(
															MineMain.getPlugin(), new Runnable() {

																@Override
																public void run() {
																	airSoundCooldown.remove(player.getUniqueId());
																}

															}, 200);
												}

												// Returning here skips the loss and the zero-air
												// damage for this second, since a tank fed the
												// player.
												return;
											}
										}
									}
								}
							}

						} else {
							// At 0.75 oxygen or more, a mask alone lets air regenerate.
							regenAir = true;
						}

					}
				}

				if (!regenAir) {
					int currentAir = player.getRemainingAir();
					// Loss is (1 − oxygen) × 12, truncated; e.g. oxygen 0.3 gives 8 air per
					// second, oxygen 0 gives 12.
					int lossPerSecond = (int) ((1 - oxygen) * 12);

					int newAir = Math.max(0, currentAir - lossPerSecond);
					player.setRemainingAir(newAir);
				}

			} else {

				regenAir = true;
			}
		}
		// Regeneration adds 5 air per second, capped at the maximum, but not while underwater so
		// vanilla drowning still applies.
		if (regenAir) {
			if (player.getRemainingAir() < player.getMaximumAir()) {
				// Heal player's air if in a good atmosphere
				if (!player.isInWater()) {
					player.setRemainingAir(Math.min(player.getMaximumAir(), player.getRemainingAir() + 5));
				}
			}
		}
		// At zero air the player takes 1 damage each second, on top of any vanilla drowning.
		if (player.getRemainingAir() <= 0) {
			player.damage(1);
		}
	}

	/**
	 * getAmount is the new air value, so the checks block any vanilla rise in air where oxygen is
	 * short, leaving air gain to applyOxygen.
	 */
	@EventHandler
	public void onAir(EntityAirChangeEvent event) {
		if(!MineMain.useSpaceContent) {
			return;
		}
		if (event.getEntity() instanceof Player) {
			Player player = (Player) event.getEntity();
			Planet planet = getPlanetByWorld(event.getEntity().getWorld().getName());
			// In the space world this applies even with no planet; players given air this second
			// are left to vanilla.
			if (event.getEntity().getWorld().getName().equals("MT_world_space")) {
				if (haveAIR.contains(player.getUniqueId())) {
					return;
				}

				if (event.getAmount() > player.getRemainingAir()) {
					// taking off more air than has left
					event.setCancelled(true);
				}
				return;
			}
			// -------------
			if (planet == null) {
				return;
			}

			// Worlds with full oxygen keep vanilla breathing.
			double oxygen = planet.getGasLevel(Planet.Gas.OXYGEN);
			if (oxygen == 1) {
				return;
			}
			if (haveAIR.contains(player.getUniqueId())) {
				return;
			}

			if (oxygen < 1) {
				if (event.getAmount() > player.getRemainingAir()) {
					// taking off more air than has left
					event.setCancelled(true);
				}
			}
		}
	}

	/**
	 * Here the hydrogen level is compared with a 0–99 roll, so it acts like a percent chance per
	 * second; levels below 1 never poison.
	 */
	private void applyHydrogen(Planet planet, Player player) {
		if (planet == null)
			return;

		double hydrogen = planet.getGasLevel(Planet.Gas.HYDROGEN);

		if (hydrogen >= 1) {
			if (TUMaths.rollRange(0, 99) <= hydrogen)
				player.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 5, 0));
		}
	}

	/**
	 * Hold players already warned about cold or heat; nothing in this class clears them, so each
	 * warning is shown once per player.
	 */
	private static HashSet<UUID> coldWarning = new HashSet<>();
	private static HashSet<UUID> hotWarning = new HashSet<>();

	/**
	 * Players to whom the per-tick task adds 2 freeze ticks; entries are removed when warm, in
	 * creative or offline.
	 */
	private static HashSet<Player> freezeFreezingTicks = new HashSet<>();

	/**
	 * Sneaking within one block of fire or a campfire gives a three-minute (3600-tick) heat bonus
	 * of +0.3, which cannot stack until it ends.
	 */
	private void applyTemperature(Planet planet, Player player) {

		if (player.isSneaking()) {
			if (!heatBonus.contains(player.getUniqueId())) {
				for (Block near : TUMaths.getNearbyBlocks(player.getLocation().getBlock(), 1)) {
					if (near.getType().equals(Material.FIRE) || near.getType().equals(Material.CAMPFIRE)) {
						// make the player warmer for a while
						heatBonus.add(player.getUniqueId());
						MineUtil.sendMessage(player,
								"The campfire has given you a heat bonus! You feel a bit warmer!");
						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(),
								new Runnable() {

									@Override
									public void run() {
										heatBonus.remove(player.getUniqueId());
										MineUtil.sendWarning(player,
												"The campfire's heat bonus has worn off. You feel a bit colder!");

									}

								}, 3600L);
						break;
					}
				}
			}

		}

		World world = player.getWorld();

		// Creative players are exempt and stop freezing at once.
		if (player.getGameMode().equals(GameMode.CREATIVE)) {
			freezeFreezingTicks.remove(player);
			return;
		}

		// Rules apply only on planets whose base temperature is not 1.0, or in the space world.
		if ((planet != null && planet.getTempature() != 1.0)
				|| player.getWorld().getName().equals("MT_world_space")) {

			double effectiveTemp = -1;

			// ----------Minetorio Compat

			if (player.getLocation().getBlock().hasMetadata("MT-STABLE")) {

				// in a stable device block
				AtmosphericController controller = (AtmosphericController) player.getLocation().getBlock()
						.getMetadata("MT-STABLE").get(0).value();
				if (controller != null) {
					// A space-heated atmospheric controller fixes the temperature at 1, ignoring
					// suit and light.
					if (controller.spaceHeated) {
						effectiveTemp = 1; // safe temperature
					} else {

						effectiveTemp = getLocalTemperature(world, planet, player);
					}

				} else {

					effectiveTemp = getLocalTemperature(world, planet, player);
				}

			} else {

				effectiveTemp = getLocalTemperature(world, planet, player);
			}

			// -------

			if (effectiveTemp < 0.5) { // Too cold
				// Below 0.5 the player joins the per-tick freezing set and, while freeze ticks are
				// at most 160, gains (0.5 − temp) × 28 more, at least 1; e.g. temperature 0.1
				// gives 11.
				freezeFreezingTicks.add(player);
				double coldFactor = 0.5 - effectiveTemp; // higher = colder

				if (player.getFreezeTicks() <= 160) {
					// Scale freeze damage based on cold level
					int freezeLevel = (int) (coldFactor * 28); // Increase multiplier for faster freezing

					if (freezeLevel < 1) {
						freezeLevel = 1;
					}
					player.setFreezeTicks(player.getFreezeTicks() + freezeLevel);
				}

				// Randomly decrease hunger based on cold severity
				if (player.getFoodLevel() > 1) {
					if (player.getFreezeTicks() > 0) {
						// Hunger loss chance grows with freeze ticks: e.g. 140 freeze ticks allow
						// a roll of 7 or less, and food never drops below 1 here.
						if (TUMaths.rollRange(0, 99) <= (player.getFreezeTicks() / 20))
							player.setFoodLevel(player.getFoodLevel() - 1);
					}
				}
				if (!coldWarning.contains(player.getUniqueId())) {
					MineUtil.sendWarning(player,
							"It's to cold to survive here! You need better protection from the cold! Try warming up by a torch or get some sunlight!");
					coldWarning.add(player.getUniqueId());

				}
			} else {
				freezeFreezingTicks.remove(player); // no freeze while above 0.5

				// Above 1.5 the player takes (temp − 1.5) damage per second, e.g. 2.0 deals 0.5,
				// and from 3.0 is also set on fire for 40 ticks.
				if (effectiveTemp > 1.5) { // Too hot
					double heatFactor = effectiveTemp - 1.5; // Shifted so that >= 1.5 starts at 0 and increases

					player.damage(heatFactor);

					if (effectiveTemp >= 3.0) { // At very high temperatures, set player on fire
						player.setFireTicks(40);
					}

					if (!hotWarning.contains(player.getUniqueId())) {

						MineUtil.sendWarning(player,
								"It's to hot to survive here! You need better protection from the heat! Try a dark area or jumping in water!");
						hotWarning.add(player.getUniqueId());

					}
				}
			}

		} else { // normal world temperature
			// stop adding freezing ticks
			freezeFreezingTicks.remove(player);
		}
	}

	/**
	 * Starts from 1 (normal world), 0 (space world) or the planet's time-of-day value, then
	 * applies the suit before local effects, so light and water shifts are not halved by the suit.
	 */
	private static double getLocalTemperature(World world, Planet planet, Player player) {

		double effectiveTemp = 1;
		if(player.getWorld().getName().equals("MT_world_space")) {
			effectiveTemp = 0;
		}
		if (planet != null) {
			effectiveTemp = getEffectiveTemp(world, planet);
		}

		effectiveTemp = suitImproveTempature(player, effectiveTemp);
		effectiveTemp = localTempatureAdjustment(player, effectiveTemp);

		return effectiveTemp;
	}

	/**
	 * Players with the campfire heat bonus, added in applyTemperature and removed by its delayed
	 * task.
	 */
	private static HashSet<UUID> heatBonus = new HashSet<>();

	/**
	 * Water cools by 0.2; block light warms by 0.01 per level, up to 0.15 at level 15.
	 */
	public static double localTempatureAdjustment(Player player, double temp) {

		// WATER
		if (player.isInWater()) {
			temp -= 0.2;
		}

		// In the space world light only counts inside a stable block; elsewhere in space it is
		// ignored.
		boolean inStableSpace = true;
		if (player.getWorld().getName().equals("MT_world_space")) {
			inStableSpace = false;
			if (player.getLocation().getBlock().hasMetadata("MT-STABLE")) {
				inStableSpace = true;
			}
		}

		if (inStableSpace) {
			// Lightsource +- in blocks
			temp += 0.01 * player.getLocation().getBlock().getLightFromBlocks();

			// shade = -

			byte sky = player.getLocation().getBlock().getLightFromSky();
			// Sky light 7 is neutral; below it, cooling is 0.02 × (8 − sky), so sky 0 gives −0.16
			// and sky 6 −0.04; above it, warming is 0.02 × sky, so 8 gives +0.16 and 15 gives
			// +0.30.
			if(sky != 7) {
				if (sky < 7) {
					sky = (byte) (7 - sky);
					temp -= 0.02 * (sky+1);
				}else {
					temp += 0.02 * sky;
				}
			}
		}

		// heat bonus
		if (heatBonus.contains(player.getUniqueId())) {
			temp += 0.3;
		}

		// Fire Resistance only reduces heat above 1: each level takes off 20% but the result never
		// falls below 1; e.g. level 1 turns 2.0 into 1.6.
		if (player.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE)) {
			if (temp > 1) {

				int level = player.getPotionEffect(PotionEffectType.FIRE_RESISTANCE).getAmplifier() + 1;
				temp = Math.max(temp * (1 - (level * 0.2)), 1);

			}
		}

		return temp;
	}

	/**
	 * A Space Suit chestplate or EVA metadata pulls temperature toward safe: below 0.475 it is
	 * doubled, with 0.475 as the lowest result (0.1 becomes 0.475, 0.3 becomes 0.6); otherwise it
	 * is halved with 1 as the floor (3.0 becomes 1.5, and 0.8 rises to 1).
	 */
	public static double suitImproveTempature(Player player, double temp) {
		if ((player.getEquipment().getChestplate() != null
				&& MineItems.isIndustrialItem(player.getEquipment().getChestplate(), "Space Suit"))
				|| player.hasMetadata("MT-HAS-EVA")) {

			if (temp < 0.475) {
				// double the temp
				temp = Math.max(temp * 2, 0.475); // Ensure it never drops below the lowest setting
			} else {
				// half the temp
				temp = Math.max(temp / 2, 1); // Ensure it never drops below 1
			}
		}

		return temp;
	}

	/**
	 * The result runs from half the base temperature at midnight to the full base at noon; e.g.
	 * base 2 gives 1 at midnight, 1.5 at sunrise and 2 at noon.
	 */
	private static double getEffectiveTemp(World world, Planet planet) {
		double temp = planet.getTempature();
		long time = world.getTime();
		double dayFactor = getDaylightMultiplier(time, planet.getTempature() / 2D);
		double effectiveTemp = temp / 2D + dayFactor;
		return effectiveTemp;
	}

	/**
	 * Shifting time by 6000 puts midnight (18000) at angle 0, giving 0, and noon (6000) at π,
	 * giving peakValue, along a cosine curve.
	 */
	private static double getDaylightMultiplier(long time, double peakValue) {
		time = (time + 6000) % 24000;
		double angle = 2 * Math.PI * time / 24000;
		return peakValue * 0.5 * (1 - Math.cos(angle));
	}

	/**
	 * Multiplies value by mod only in a world with a planet; elsewhere value is returned
	 * unchanged.
	 */
	public static double planetAdjustment(Location location, double value, double mod) {
		Planet planet = getPlanetByWorld(location.getWorld().getName());
		if (planet != null) {
			value *= mod;
		}
		return value;
	}

	/**
	 * On hot planets (base above 1), devices draw more power while the current temperature is
	 * above 1, scaled by that temperature up to double and truncated; e.g. 100 power at 1.35
	 * becomes 135, and at 2.5 becomes 200.
	 */
	public static int getPlanetPowerDraw(Location location, int power) {
		if (location == null) {
			return power;
		}
		Planet planet = getPlanetByWorld(location.getWorld().getName());

		if (planet != null) {
			if (planet.getTempature() > 1) { // on high tempature planets
				double effectiveTemp = getEffectiveTemp(location.getWorld(), planet);
				if (effectiveTemp > 1) {
					double tempMod = Math.min(effectiveTemp, 2D);
					power = (int) (power * tempMod);
					return power;
				}
			}
		}
		return power;
	}
	
	
	
	/**
	 * Returns the world if already loaded; otherwise loads or creates it with the void generator.
	 */
	public static World createVoidWorld(String name) {
	    if (Bukkit.getWorld(name) != null) {
	        return Bukkit.getWorld(name);
	    }

	    File worldFolder = new File(Bukkit.getWorldContainer(), name);
	    // Checked before createWorld, since creating the world makes the folder and would hide a
	    // first run.
	    boolean existsOnDisk = worldFolder.exists() && worldFolder.isDirectory();

	    WorldCreator creator = new WorldCreator(name);
	    creator.generator(new VoidWorldGenerator());
	    creator.environment(World.Environment.NORMAL);
	    creator.type(WorldType.FLAT);
	    creator.generateStructures(false);

	    World world = creator.createWorld();

	    // Monster spawning is turned off on every load, not just the first.
	    world.setSpawnLimit(SpawnCategory.MONSTER, 0); 
	    // Only apply gamerules if it's being created for the first time
	    if (existsOnDisk) {
	        return world;
	    }

	    TUMaths.dm("The Following Game Rule changes are only occuring to the world - mt_world_space");
	    ConsoleCommandSender console = Bukkit.getServer().getConsoleSender();


	    // Gamerule names differ by game version, so the check chooses between the snake_case and
	    // camelCase forms; the commands always target the mt_world_space dimension, whatever name
	    // was passed.
	    if (TUMaths.isMCVersionAtLeast("1.21.11")) {
	    	Bukkit.dispatchCommand(console, "execute in minecraft:mt_world_space run gamerule advance_time false");
	    	Bukkit.dispatchCommand(console, "execute in minecraft:mt_world_space run gamerule advance_weather false");
	        Bukkit.dispatchCommand(console, "execute in minecraft:mt_world_space run gamerule spawn_phantoms false");
	    } else {
			Bukkit.dispatchCommand(console, "execute in minecraft:mt_world_space run gamerule doDaylightCycle false");
	    	Bukkit.dispatchCommand(console, "execute in minecraft:mt_world_space run gamerule doWeatherCycle false");
	        Bukkit.dispatchCommand(console, "execute in minecraft:mt_world_space run gamerule doInsomnia false");
	    }

	    // 18000 is midnight, and with the daylight cycle off the new world stays dark.
	    world.setTime(18000L);
	    return world;
	}




	/**
	 * Every generation step is empty, so chunks stay air with no bedrock, and the whole world
	 * reports one biome.
	 */
	public static class VoidWorldGenerator extends ChunkGenerator {

	    @Override
	    public void generateNoise(@NotNull WorldInfo worldInfo, @NotNull Random random, int chunkX, int chunkZ, @NotNull ChunkData chunkData) {
	        // No noise, completely void
	    }

	    @Override
	    public void generateSurface(@NotNull WorldInfo worldInfo, @NotNull Random random, int chunkX, int chunkZ, @NotNull ChunkData chunkData) {
	        // No surface blocks
	    }

	    @Override
	    public void generateBedrock(@NotNull WorldInfo worldInfo, @NotNull Random random, int chunkX, int chunkZ, @NotNull ChunkData chunkData) {
	        // No bedrock
	    }

	    @Override
	    public void generateCaves(@NotNull WorldInfo worldInfo, @NotNull Random random, int chunkX, int chunkZ, @NotNull ChunkData chunkData) {
	        // No caves
	    }

	    @Override
	    public @NotNull BiomeProvider getDefaultBiomeProvider(@NotNull WorldInfo worldInfo) {
	        return new FrozenBiomeProvider();
	    }
	}

	/**
	 * Gives every position Frozen Peaks, and lists it as the only biome.
	 */
	public static class FrozenBiomeProvider extends BiomeProvider {

	    private final List<Biome> biomes = Collections.singletonList(Biome.FROZEN_PEAKS);
	    

	    @Override
	    public Biome getBiome(WorldInfo worldInfo, int x, int y, int z) {
	    	return Biome.FROZEN_PEAKS;
	    }

	    @Override
	    public java.util.List<Biome> getBiomes(WorldInfo worldInfo) {
	    	return biomes;
	    }
	}


	/**
	 * Two decimals in metres below 1,000, kilometres below 1,000,000, else megametres; e.g. 1,500
	 * gives "1.50 km" and 2,500,000 gives "2.50 Mm".
	 */
	public static String formatDistance(double meters) {
		if (meters < 1_000) {
			return String.format("%.2f m", meters);
		} else if (meters < 1_000_000) {
			double km = meters / 1_000;
			return String.format("%.2f km", km);
		} else {
			double megameters = meters / 1_000_000;
			return String.format("%.2f Mm", megameters);
		}
	}
	
	@EventHandler
	public void onGrow(BlockGrowEvent e) {
		if(!MineMain.useSpaceContent) {
			return;
		}
		//oxygen etc
		
		boolean oxygenCancel = false;
		// Growth needs oxygen above 0.5 on a planet and is never allowed in the space world;
		// worlds with no planet grow normally.
		boolean inSpace = e.getBlock().getWorld().getName().equals("MT_world_space");
		if (!inSpace) {
			Planet planet = getPlanetByWorld(e.getBlock().getWorld());
			if (planet != null) {
				if (planet.getGasLevel(Planet.Gas.OXYGEN) <= 0.5) {
					oxygenCancel = true;
				}
			}
		}else {
			oxygenCancel = true;
		}
		
		// Blocks with MT-STABLE metadata still grow when oxygen is short.
		if(oxygenCancel)
		if (!e.getBlock().hasMetadata("MT-STABLE")) {
			e.setCancelled(true);
		}
		
		
	}
	@EventHandler
	public void onBucketEmpty(PlayerBucketEmptyEvent e) {
		if (e.getBucket() == Material.WATER_BUCKET) {
			if (e.getBlock().getWorld().getName().equals("MT_world_space")) {

				if (e.getBlock().hasMetadata("MT-STABLE")) {
					return;
				}

				Block block = e.getBlock();
				// Deferred one tick so the water exists first; it turns to ice only if the block
				// is still water then.
				Bukkit.getScheduler().runTask(MineMain.getPlugin(), () -> {
					if (block.getType() == Material.WATER) {
						block.setType(Material.ICE);
					}
				});

				return;
			}
		}

	}

	@EventHandler
	public void onDispense(BlockDispenseEvent e) {
		if (e.getItem().getType() == Material.WATER_BUCKET) {
			if (e.getBlock().getWorld().getName().equals("MT_world_space")) {

				if (e.getBlock().hasMetadata("MT-STABLE")) {
					return;
				}

				// The dispensing block's facing gives the block the water goes into, which is
				// frozen a tick later in the same way.
				Block target = e.getBlock().getRelative(((Directional) e.getBlock().getBlockData()).getFacing());
				Bukkit.getScheduler().runTask(MineMain.getPlugin(), () -> {
					if (target.getType() == Material.WATER) {
						target.setType(Material.ICE);
					}
				});
			}
		}
	}

	/**
	 * In the space world torches, lanterns and campfires break and drop, unless the placed block
	 * has MT-STABLE metadata.
	 */
	@EventHandler
	public void onPlace(BlockPlaceEvent event) {
		if (event.isCancelled()) {
			return;
		}
		if (!event.getBlockPlaced().getWorld().getName().equals("MT_world_space")) {
			return;
		}
		if (event.getBlockPlaced().getType().equals(Material.WALL_TORCH)
				|| event.getBlockPlaced().getType().equals(Material.TORCH)
				|| event.getBlockPlaced().getType().equals(Material.LANTERN)
				|| event.getBlockPlaced().getType().equals(Material.SOUL_LANTERN)
				|| event.getBlockPlaced().getType().equals(Material.CAMPFIRE)
				|| event.getBlockPlaced().getType().equals(Material.SOUL_CAMPFIRE)) {

			if (event.getBlockPlaced().hasMetadata("MT-STABLE")) {
				return;
			}
			event.getBlockPlaced().breakNaturally();
			MineUtil.sendWarning(event.getPlayer(), "Torches need to be placed in an area that has oxygen!");
		}
	}
	
		/**
		 * The material list passed to ResourceAsteroid.removeRandomBlocks when nether wart blocks
		 * react below.
		 */
		private static ArrayList<Material> poopMaterials = new ArrayList<>();
		static {
			poopMaterials.add(Material.NETHER_WART_BLOCK);
		}

	@EventHandler
	public void onFallingBlockLand(EntityChangeBlockEvent e) {
	    if(!MineMain.useSpaceContent) {
	        return;
	    }

	    // Goes on for any falling block in any world, or for any block change in a world named
	    // MT_space_world.
	    if (!e.getBlock().getWorld().getName().equals("MT_space_world") && e.getEntityType() != EntityType.FALLING_BLOCK) {
	        return;
	    }

	    Block landedBlock = e.getBlock();
	    BlockData newData = e.getBlockData();

	    if (newData.getMaterial() == Material.NETHER_WART_BLOCK) {
	    	
	    	// Nether wart blocks landing above Y 125 or below Y 75 are cancelled, so they do not
	    	// form a block.
	    	if (e.getBlock().getLocation().getY() > 125 || e.getBlock().getLocation().getY() < 75) {
	    		e.setCancelled(true);
	    		return;
	    	}
	    	
	    	// Gathers nether wart blocks within one block of the landing spot and of the block
	    	// above it; a block in range of both is in the list twice and counts twice.
	    	ArrayList<Block> near = new ArrayList<>();
	    	near.addAll(TUMaths.getNearbyBlocks(landedBlock,Material.NETHER_WART_BLOCK, 1));
	    	near.addAll(TUMaths.getNearbyBlocks(landedBlock.getRelative(BlockFace.UP),Material.NETHER_WART_BLOCK, 1));
	    	int count = near.size();

	        // At three or more, every gathered block becomes dead tube coral, then random blocks
	        // within radius 2 are cleared, with explosion sound and smoke and spore bursts at the
	        // landing spot.
	        if (count >= 3) {
	        	for(Block block : near) {
	        		block.setType(Material.DEAD_TUBE_CORAL_BLOCK);
	        	}

					Location location = e.getBlock().getLocation();

					// explosion
					int radius = 2;
					ResourceAsteroid.removeRandomBlocks(e.getBlock().getLocation(), radius, 4, poopMaterials);
				
					location.getWorld().playSound(location, Sound.ENTITY_GENERIC_EXPLODE, 20, 0.6F);
					SamSite.spawnParticleBurst(location, Particle.CAMPFIRE_COSY_SMOKE, radius * 10, radius * 2);
					SamSite.spawnParticleBurst(location, Particle.WARPED_SPORE, radius * 10, radius * 2);

					
	        }
	       
	    }
	}



}

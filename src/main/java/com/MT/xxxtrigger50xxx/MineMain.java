/*
 * Boots and shuts down the plugin and holds its global settings as public static fields that the
 * rest of the program reads directly. On enable it checks the server version, sets up the data
 * folder and economy, loads the bundled YAML files, detects other plugins, reads config.yml into
 * the static fields, registers listeners and commands, then starts the databases and managers.
 * Work that needs a running server or later-set fields is pushed into delayed scheduler tasks at
 * 2, 20, 100 and 120 ticks. A repeating task then runs every tick. On disable it saves and
 * disables every Saveable and removes temporary entities.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.VersionControl.MTVersion;
import com.MT.triggersUtility.CommentedConfiguration;
import com.MT.triggersUtility.Events.TUEvents;
import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.TUInterface.TUInventory;
import com.MT.triggersUtility.TUMaths;
import com.MT.triggersUtility.UpdateChecker;
import com.MT.xxxtrigger50xxx.Devices.Battery2;
import com.MT.xxxtrigger50xxx.Devices.Belts.ArrowPairManager;
import com.MT.xxxtrigger50xxx.Devices.Belts.Belt2;
import com.MT.xxxtrigger50xxx.Devices.Belts.BeltManager;
import com.MT.xxxtrigger50xxx.Devices.Belts.Lift2;
import com.MT.xxxtrigger50xxx.Devices.Belts.LiftManager;
import com.MT.xxxtrigger50xxx.Devices.Belts.Phaser;
import com.MT.xxxtrigger50xxx.Devices.Belts.Splitter;
import com.MT.xxxtrigger50xxx.Devices.Defense.ArtilleryDevice;
import com.MT.xxxtrigger50xxx.Devices.Defense.MobBlocker;
import com.MT.xxxtrigger50xxx.Devices.Defense.RailGun;
import com.MT.xxxtrigger50xxx.Devices.Defense.SamSite;
import com.MT.xxxtrigger50xxx.Devices.Defense.TurretController;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.DeviceDataBase;
import com.MT.xxxtrigger50xxx.Devices.DeviceDistanceHandler;
import com.MT.xxxtrigger50xxx.Devices.Generators.Centrifuge;
import com.MT.xxxtrigger50xxx.Devices.Generators.GeothermalGenerator;
import com.MT.xxxtrigger50xxx.Devices.Generators.GlowStoneGenerator;
import com.MT.xxxtrigger50xxx.Devices.Generators.HeatExchanger;
import com.MT.xxxtrigger50xxx.Devices.Generators.HeavySteamGenerator;
import com.MT.xxxtrigger50xxx.Devices.Generators.HydrogenEngine;
import com.MT.xxxtrigger50xxx.Devices.Generators.NuclearReactor;
import com.MT.xxxtrigger50xxx.Devices.Generators.SolarPanel;
import com.MT.xxxtrigger50xxx.Devices.Generators.TidalGenerator;
import com.MT.xxxtrigger50xxx.Devices.Generators.WindTurbine;
import com.MT.xxxtrigger50xxx.Devices.Liquids.AirScrubber;
import com.MT.xxxtrigger50xxx.Devices.Liquids.LiquidSilo;
import com.MT.xxxtrigger50xxx.Devices.Liquids.LiquidValve;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.AdvancedAssembler;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.AutoStoneCutter;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.AutoStripper;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.BasicAssembler;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.Crafter2;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.CrudeAssembler;
import com.MT.xxxtrigger50xxx.Devices.Mover;
import com.MT.xxxtrigger50xxx.Devices.MoverDataBase;
import com.MT.xxxtrigger50xxx.Devices.OverDriver;
import com.MT.xxxtrigger50xxx.Devices.Pipes.Pipe;
import com.MT.xxxtrigger50xxx.Devices.Pipes.PipeManager;
import com.MT.xxxtrigger50xxx.Devices.PowerPylon;
import com.MT.xxxtrigger50xxx.Devices.PowerSubstation;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoBreaker;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoCauldron;
import com.MT.xxxtrigger50xxx.Devices.Producers.AutoPlacer;
import com.MT.xxxtrigger50xxx.Devices.Producers.Blueprinter;
import com.MT.xxxtrigger50xxx.Devices.Producers.ElectricBlastFurnace;
import com.MT.xxxtrigger50xxx.Devices.Producers.ElectricSmoker;
import com.MT.xxxtrigger50xxx.Devices.Producers.ExperienceSynthesizer;
import com.MT.xxxtrigger50xxx.Devices.Producers.GasExtractor;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.AsteroidCollector;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.Atlas;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.AtmosphericController;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.CargoEjector;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.CargoPad;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.CargoRocket;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.Observatory;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.ParticleCollector;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.PhaseRelay;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.ShipCore;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.Thruster;
import com.MT.xxxtrigger50xxx.Devices.Transport.RocketSilo;
import com.MT.xxxtrigger50xxx.Devices.Transport.TrainStation;
import com.MT.xxxtrigger50xxx.Devices.Utility.AutoDuster;
import com.MT.xxxtrigger50xxx.Devices.Utility.Billboard;
import com.MT.xxxtrigger50xxx.Devices.Utility.ChunkLoader;
import com.MT.xxxtrigger50xxx.Devices.Utility.CopperChamber;
import com.MT.xxxtrigger50xxx.Devices.Utility.CrateManager;
import com.MT.xxxtrigger50xxx.Devices.Utility.Exporter;
import com.MT.xxxtrigger50xxx.Devices.Utility.FeeButton;
import com.MT.xxxtrigger50xxx.Devices.Utility.Importer;
import com.MT.xxxtrigger50xxx.Devices.Utility.PollutionDeleter;
import com.MT.xxxtrigger50xxx.Devices.Utility.PowerBreaker;
import com.MT.xxxtrigger50xxx.Devices.Utility.PowerMeter;
import com.MT.xxxtrigger50xxx.Devices.Utility.PowerProvider;
import com.MT.xxxtrigger50xxx.Devices.Utility.PowerReceiver;
import com.MT.xxxtrigger50xxx.Devices.Utility.PowerSink;
import com.MT.xxxtrigger50xxx.Devices.Utility.PowerTransmitter;
import com.MT.xxxtrigger50xxx.Devices.Utility.Recycler;
import com.MT.xxxtrigger50xxx.Devices.Utility.RedstoneEmitter;
import com.MT.xxxtrigger50xxx.Devices.Utility.TradeBeacon;
import com.MT.xxxtrigger50xxx.Devices.Utility.TradeBeaconRecipe;
import com.MT.xxxtrigger50xxx.Guide.GuideMenu;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MinetorioTables;
import com.MT.xxxtrigger50xxx.Planets.MeteorManager;
import com.MT.xxxtrigger50xxx.Planets.PlanetHandler;
import com.MT.xxxtrigger50xxx.PluginSupport.ClearLaggSupport;
import com.MT.xxxtrigger50xxx.PluginSupport.LiteFarmSupport;
import com.MT.xxxtrigger50xxx.PluginSupport.MTVehicleSupport;
import com.MT.xxxtrigger50xxx.PluginSupport.PlexMapSupport;
import com.MT.xxxtrigger50xxx.PluginSupport.RoseStackerSupport;
import com.MT.xxxtrigger50xxx.PluginSupport.TownySupport;
import com.MT.xxxtrigger50xxx.PluginSupport.WorldGuardSupport;
import com.MT.xxxtrigger50xxx.Pollution.PollutionListener;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunkDataBase;
import com.MT.xxxtrigger50xxx.PowerGrid.PowerGrid;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;
import com.MT.xxxtrigger50xxx.Technology.ResearchLab;
import com.MT.xxxtrigger50xxx.Technology.TechTree;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Display;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry class; its many static fields act as process-wide settings, so changing a default
 * here only matters until initConfig or onEnable overwrites it from config.yml.
 */
public class MineMain extends JavaPlugin{
	/**
	 * When true, initConfig forces useTechnology to false right after reading it, so the "Use
	 * Technology Progression" setting has no effect.
	 */
	public static boolean isFree = true;
	/**
	 * Whether place permissions are used
	 */
	public static boolean placePerms = false;
	/**
	 * The string used for when you cannot place in a zone
	 */
	public static String denyString = "";
	/**
	 * Shared power grid created on enable
	 */
	public static PowerGrid freePower = null;
	
	/**
	 * onEnable calls isRecent() on this right after MTVersion.determineVersion(), so it must hold
	 * a value by then.
	 */
	public static MTVersion version;
	
	/**
	 * Whether its using the custom power system or not
	 */
	public static boolean powerSystem = false;
	/**
	 * Use the cloud mechanic on some devices
	 */
	public static boolean useCloudCoverage = true;
	/**
	 * Allow custom speeds
	 */
	public static boolean allowSpeedChanges = true;
	/**
	 * The multiplier used for pickaxe damage
	 */
	public static double pickaxeDMG = 1;
	/**
	 * The price scaling amount for technology nodes
	 */
	public static double techScale = 1;
	/**
	 * The amount of bonus applied for a chunks richness value
	 */
	public static double richnessScale = 1.0;
	/**
	 * The scaling factor for drops on virtual miners
	 */
	public static double vmDropScaling = 1.0;
	/**
	 * the amount of animals that will be butchered when auto buthcer is selected
	 */
	public static int butcherAmount = 6;
	/**
	 * The following defaults are replaced in initConfig from config.yml, except useSpaceContent,
	 * useDeviceHeads, crudeAssemblerRecipe and useDeviceTextIcons, which onEnable reads later, and
	 * useLuckPerms, which comes from a plugin check.
	 */
	public static int virtualMiningSpacing = 16;
	public static int breederLimit = 20;
	public static int bluePrinterLimit = -1;
	public static int crateDepthMax = 3;
	public static int crateSize = 10;
	public static boolean useTechnology = true;
	/**
	 * Defaults to true but is read from config in initConfig, which runs before onEnable decides
	 * whether to start the update check.
	 */
	public static boolean disableVersionChecking = true;
	/**
	 * Assigned in onEnable after the 2-tick task is scheduled; addDevices reads it only when that
	 * task runs, so the config value is already in place.
	 */
	public static boolean useSpaceContent = false;
	public static boolean useLuckPerms = false;
	public static boolean useDeviceHeads = true;
	public static boolean allowRecipeUpdates = true;
	public static boolean resourceZoneCreation = true;
	public static boolean resourceZoneNaturalGeneration = true;
	public static boolean debugMode = false;
	public static boolean useDeviceIcons = true;
	public static boolean crudeAssemblerRecipe = true;
	
	
	public static boolean usePollutionAltering = true;
	public static boolean usePollutionParticles = true;
	public static boolean useDeviceTextIcons = true;
	public static boolean useOcclusion = true;
	public static boolean optInOcclusion = false;
	public static boolean useVanillaRecycing = false;
	public static boolean virtualMiningWarmpUp = false;
	/**
	 * Set from isPluginEnabled before RoseStackerSupport.loadRoseStackerSupport() is called.
	 */
	public static boolean usingRoseStacker = false;
	/**
	 * initConfig replaces this with a fresh copy of the config list rather than mutating it.
	 */
	public static ArrayList<String> disabledResourceChunks = new ArrayList<String>();
	/**
	 * Filled in onEnable from "Speed Materials" entries of the form key:number; it is never
	 * cleared here, so a repeated key keeps the last value.
	 */
	public static HashMap<String,Double> speedMaterials = new HashMap<String,Double>();
	/**
	 * The distance thresholds below are all overwritten by their config entries in initConfig.
	 */
	public static int closeDistance = 8;
	public static int nearDistance = 16;
	public static int farDistance = 32;
	public static int distantDistance = 64;
	public static int beltDistance = 64;
	public static int beltRailDistance = 48;
	public static int beltArrowDistance = 20;
	
	/**
	 * Capped against chunkViewDistance in initConfig; the capped value goes to
	 * Device.adjustedHeadViewDistance, not back into this field.
	 */
	public static int deviceHeadDistance = 64;
	
	/**
	 * Computed in onEnable from the server view distance, in blocks minus one chunk, clamped to
	 * 48..232; initConfig depends on it being set first.
	 */
	public static int chunkViewDistance = 0;
	public static int maxChunkLoaderRadius = 0;
	/**
	 * Created in onEnable only after all databases and managers are enabled.
	 */
	public static StoryTeller storyteller = null;
	
	/**
	 * Set to true only by the update-check callback when the published version number is higher
	 * than this plugin's.
	 */
	public static boolean outOfDate = false;
	
	/**
	 * Read from "Command Alias"; any value other than "mt" is registered as an extra command with
	 * the same executor and tab completer.
	 */
	public static String commandSkin = "mt";
	/**
	 * Set from a substring check on the server version for 1.21.4 through 1.21.8 only; other
	 * versions leave it false.
	 */
	public static boolean is1218AndBelow = false;
	
	/**
	 * Runs before onEnable; registers WorldGuardSupport flags only when a plugin with the checked
	 * name is installed (getPlugin returns it even before it is enabled).
	 */
	public void onLoad() {
		if(Bukkit.getPluginManager().getPlugin("WorldGuard") != null) {
			WorldGuardSupport.addFlags();
		}
	}
	/**
	 * Accepts a Bukkit version string and returns true for major 26 or higher, or 1.21 and any
	 * later 1.x minor; anything unparsable counts as unsupported.
	 */
	private boolean isSupportedVersion(String version) {
	    try {
	        // Drops the build suffix, e.g. "1.21.4-R0.1-SNAPSHOT" becomes "1.21.4", which gives
	        // major 1 and minor 21 and returns true; "1.20.6-..." gives minor 20 and returns
	        // false.
	        String clean = version.split("-")[0]; 
	        String[] parts = clean.split("\\.");
	        int major = Integer.parseInt(parts[0]);
	        // A version with no dot, e.g. "26", gets minor 0 and still passes the major check.
	        int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;

	        // 26.x and higher → always supported
	        if (major >= 26) {
	            return true;
	        }

	        // 1.21+ okay
	        if (major == 1 && minor >= 21) {
	            return true;
	        }

	        // Anything else → unsupported
	        return false;

	    } catch (Exception e) {
	        // Any parse failure, such as a non-numeric part, is treated as unsupported rather than
	        // thrown.
	        return false;
	    }
	}

	/**
	 * Startup sequence; order matters because later steps read static fields set by earlier ones
	 * (chunkViewDistance before initConfig, plugin flags before registerEvents, initConfig before
	 * the update check).
	 */
	public void onEnable(){
		splash();
		/**
		 * Create the schematic folder
		 */
		File myfile = new File(getDataFolder().getAbsolutePath()+"/"+"schematics");
		if(!myfile.exists()) {
			myfile.mkdirs();
		}
		// getVersion returns the full server version text, used here for substring matching and
		// the log line, while the support check below uses getBukkitVersion.
		String ver = Bukkit.getServer().getVersion();
		MineMain.is1218AndBelow = ver.contains("1.21.4") || ver.contains("1.21.5") || ver.contains("1.21.6") || ver.contains("1.21.7") || ver.contains("1.21.8");
        if (!isSupportedVersion(Bukkit.getBukkitVersion())) {
        	// Without the "Bypass Version Enforcement" flag an unsupported server disables the
        	// plugin; with it, startup continues after a warning.
        	if(!this.getConfig().getBoolean("Bypass Version Enforcement")) {
        		TUMaths.dm(ChatColor.GOLD + "[Minetorio] " +ChatColor.RED +"This version will only work on 1.21+, older versions are not supported! Disabling Plugin!");
                // Writes and syncs config.yml before disabling, so the file exists on disk even
                // when startup stops here.
                registerConfig();
                Bukkit.getPluginManager().disablePlugin(this);
                // Returning stops onEnable so nothing below runs after disablePlugin.
                return;
        	}
        	else {
        		TUMaths.dm(ChatColor.GOLD + "[Minetorio] " +ChatColor.RED +"Version bypass used, however keep in mind that the plugin will have many issues, your on your own when you do this, do not report bugs if this is showing!");
        	}
        }
        MTVersion.determineVersion();
        if(!version.isRecent())TUMaths.dm(String.valueOf(ChatColor.GOLD) + "[Minetorio] " + ChatColor.YELLOW + "Version control activated. Some devices will have material replaced.");
        else TUMaths.dm(String.valueOf(ChatColor.GOLD) + "[Minetorio] " + ChatColor.WHITE + "Using Version " + ver);
		// Must run before the 2-tick task, because addDevices only registers the economy devices
		// when econ was found here.
		setupEconomy();
		// Converts view distance in chunks to blocks minus one chunk: 10 chunks gives 144; 2 gives
		// 16, raised to 48; 20 gives 304, lowered to 232.
		chunkViewDistance = (Bukkit.getServer().getViewDistance()*16)-16;
		if(chunkViewDistance>232)chunkViewDistance = 232;
		if(chunkViewDistance<48)chunkViewDistance = 48;
		// Built once per enable, before any saved data is loaded.
		freePower = new PowerGrid(null);
		// Each bundled YAML is copied out if missing and synced with the jar copy, then read from
		// disk by its loader.
		registerCustomConfig("items.yml",true);
		MineItems.loadItems(new File(getPlugin().getDataFolder(), "items.yml"));
		registerCustomConfig("locale_ui.yml",true);
		LocaleUtil.loadLocaleUI(YamlConfiguration.loadConfiguration(new File(getDataFolder(), "locale_ui.yml")));
		registerCustomConfig("locale_messages.yml",true);
		LocaleUtil.loadLocaleMessages(YamlConfiguration.loadConfiguration(new File(getDataFolder(), "locale_messages.yml")));
		
		// These flags are read later; usingWorldGuard in particular must be set before
		// registerEvents decides whether to register WorldGuardSupport.
		usingRoseStacker = Bukkit.getPluginManager().isPluginEnabled("RoseStacker");
		RoseStackerSupport.loadRoseStackerSupport();
		usingLiteFarms = Bukkit.getPluginManager().isPluginEnabled("LiteFarm");
		usingEliteMobs = Bukkit.getPluginManager().isPluginEnabled("EliteMobs");
		usingWorldGuard = Bukkit.getPluginManager().isPluginEnabled("WorldGuard");
		usingAdvancedChests = Bukkit.getPluginManager().isPluginEnabled("AdvancedChests");
		usingMCMMO = Bukkit.getPluginManager().isPluginEnabled("mcMMO");
		usingTownsAndNations = Bukkit.getPluginManager().isPluginEnabled("TownsAndNations");
		usingTerraformGenerator = Bukkit.getPluginManager().isPluginEnabled("TerraformGenerator");
		// Creates and syncs config.yml first so initConfig, which reloads it, sees every current
		// key.
		registerConfig();
		initConfig();
		registerEvents();
		// Read after initConfig so the alias comes from the reloaded config; "mt" itself is always
		// wired to the same executor below.
		commandSkin = getConfig().getString("Command Alias");
		CommandExecutor exe = new MineCommand();
		TabCompleter tab = new CommandTabCompleter();
		if(!commandSkin.equals("mt")) {
			registerAlias(commandSkin,exe,tab);
		}
		getCommand("mt").setExecutor(exe);
		getCommand("mt").setTabCompleter(tab);
		// Saveable needs the plugin reference before loadAll reads saved data.
		Saveable.plugin = this;
		Saveable.loadAll();
		// Databases and managers start only after saved data is loaded.
		SuperChunkDataBase.enableSuperChunkDB();
		PlayerDataBase.enablePlayerDataBase();
		DeviceDataBase.eneableDeviceDataBase();
		BeltManager.enableBeltManager();
		PipeManager.enablePipeManager();
		LiftManager.enableLiftManager();
		MoverDataBase.eneableMoverDataBase();
		storyteller = new StoryTeller();
		registerCustomConfig("tech.yml",true);
		// Runs 2 ticks after enable, once the server is ticking, so fields assigned later in
		// onEnable (such as useSpaceContent) are set before addDevices reads them.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(getPlugin(),  new Runnable(){
            public void run()
            {
            	// Devices are added first, then item categories, mover filters and the tech tree
            	// are populated in that order.
            	addDevices();
            	ItemMenu.populateItemCategorys();
            	Mover.populateFilterItems();
            	TechTree.populateTechTree();
            	// Default device recipes are added only when "Populate Default Recipes" is true.
            	if(getPlugin().getConfig().getBoolean("Populate Default Recipes")) {
            		RecipeUtils.addDefaultDeviceRecipes();
            	}
            }
        }, 2L);
		//load the default guide.yml
		registerCustomConfig("guide.yml",false);
		// Guide categories are built synchronously right after guide.yml is made available.
		GuideMenu.populateGuideCategorys();
		MetricsHandler.addMetrics();
		// Runs only if "Disable Version Checking" is false; the lambda's version parameter is the
		// fetched string and shadows the static version field.
		if(!disableVersionChecking) new UpdateChecker(this, 112737).getVersion(version ->{
			// Strips a leading v or V and parses both sides as doubles, e.g. fetched "v2.5"
			// against a local "2.4" gives 2.4 < 2.5 and flags outOfDate.
			double vNumber = Double.valueOf(version.replace("v", "").replace("V", ""));
			String serversVersion = "V"+this.getDescription().getVersion();
			double sNumber = Double.valueOf(this.getDescription().getVersion());
            if(sNumber < vNumber){
            	TUMaths.dm(String.valueOf(ChatColor.GOLD) + "[Minetorio] " + ChatColor.YELLOW + "Update detected! Your running version "+ChatColor.RED+serversVersion+ChatColor.YELLOW+" and the current version is "+ChatColor.GREEN+ (version));
            	outOfDate = true;
            }
        });
		MinetorioTables.enableTables();
		// Marks usingTerraformGenerator true when a plugin of that name is merely installed, even
		// if the isPluginEnabled check above returned false.
		for(Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
			if(plugin.getName().equals("TerraformGenerator")) {
				usingTerraformGenerator = true;
				break;
			}
		}
		// Dissipation values are read from the config that initConfig just reloaded.
		SuperChunk.loadDissipationValues(getPlugin().getConfig().getStringList("Dissapation Values"));
		// Each entry must have the form key:number, e.g. "ICE:1.5" maps ICE to 1.5.
		for(String str : getPlugin().getConfig().getStringList("Speed Materials")) {
			speedMaterials.put(str.split(":")[0], Double.valueOf(str.split(":")[1]));
		}
		// After 100 ticks, reports any duplicate movers or devices counted by Mover and Device as
		// a banner message; zero counts stay silent.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(getPlugin(),  new Runnable(){
            public void run()
            {
            	
            	if(Mover.duplicateMovers>0) MineUtil.sendBannerMessage(Mover.duplicateMovers+ " Duplicate movers detected and removed. Likely due to a crash at some point. ");
            	if(Device.duplicateDevices>0) MineUtil.sendBannerMessage(Device.duplicateDevices+ " Duplicate devices detected and removed. Likely due to a crash at some point. ");
            	
            }
        }, 100L);
		// After 120 ticks, optionally prebuilds power grids, builds the recycle cache, and only
		// then checks whether the vehicle plugin is enabled.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(getPlugin(),  new Runnable(){
            public void run()
            {
            	if(prebuildPowerGrids) PowerGrid.constructGrids();
            	RecipeUtils.buildRecycleCache();
            	
            	usingMTVehicles = Bukkit.getPluginManager().isPluginEnabled("MTVehicles");
            	if(usingMTVehicles) {
            		// Vehicle recipes are added only when that plugin is enabled and "MTVehicles
            		// Default Recipes" is true.
            		if(getPlugin().getConfig().getBoolean("MTVehicles Default Recipes")) {
            			MTVehicleSupport.populateDefaultRecipes();
            		}
            	}
            }
        }, 120L);
		// These four flags are read only here, not in initConfig, so only a restart picks up new
		// values.
		useSpaceContent = getPlugin().getConfig().getBoolean("Use Space Content");
		useDeviceHeads = getPlugin().getConfig().getBoolean("Device Item Heads");
		crudeAssemblerRecipe = getPlugin().getConfig().getBoolean("Crude Assembler Recipe");
		useDeviceTextIcons = getPlugin().getConfig().getBoolean("Use Device Text Icons");
		// Space content needs its void world created before the planet and space configs are
		// loaded.
		if(useSpaceContent) {
			PlanetHandler.createVoidWorld("MT_world_space");
			registerCustomConfig("planets.yml",false);
			registerCustomConfig("space.yml",false);
			PlanetHandler.loadPlanets();
			PlanetHandler.loadSpaceStuff();
		}

		// Iterates over a copy of the key set and only logs counts of devices and movers still
		// waiting for their world to load.
		for(String worldName : new ArrayList<String>(Device.pendingDevices.keySet())) {
			TUMaths.dm(getBanner()+ChatColor.WHITE+worldName+" has not been loaded yet, it has "+Device.pendingDevices.get(worldName).size()+" pending devices.");
		}
		for(String worldName : new ArrayList<String>(Mover.pendingMovers.keySet())) {
			TUMaths.dm(getBanner()+ChatColor.WHITE+worldName+" has not been loaded yet, it has "+Mover.pendingMovers.get(worldName).size()+" pending movers.");
		}
		// Read last so it reflects whether the permission plugin is enabled at this point in
		// startup.
		useLuckPerms = Bukkit.getPluginManager().isPluginEnabled("LuckPerms");
		
		RecipeUtils.addCrudeRecipe();
		TradeBeaconRecipe.populateDefaultTradeRecipes();
		if(Bukkit.getPluginManager().isPluginEnabled("Pl3xMap")) PlexMapSupport.enablePlex();
		// Repeats every tick starting one tick after enable; arrow pairs tick before super chunks.
		Bukkit.getScheduler().runTaskTimer(this, () -> {
		  ArrowPairManager.tick();
		  SuperChunk.tickSuperChunksInternal();
		}, 1L, 1L);
	}
	
	/**
	 * The following plugin-presence flags are set in onEnable; usingMTVehicles is set only by the
	 * 120-tick task, so it stays false before then.
	 */
	public static boolean usingLiteFarms = false;
	public static boolean usingEliteMobs = false;
	public static boolean usingWorldGuard = false;
	public static boolean usingAdvancedChests = false;
	public static boolean usingMTVehicles = false;
	public static boolean usingMCMMO = false;
	public static boolean usingTownsAndNations = false;
	public static boolean usingTerraformGenerator = false;
	/**
	 * Saves every Saveable before disabling them, then removes this plugin's chunk tickets, nests,
	 * traveling rockets and temporary display entities.
	 */
	public void onDisable(){
		Saveable.saveAll();
		Saveable.disableAll();
	    for (World world : Bukkit.getWorlds()) {
	        // Releases every chunk this plugin keeps loaded in each world.
	        world.removePluginChunkTickets(this);
	    }
	    PollutionListener.doAllNestRemovals();
	    RocketSilo.removeAllTravelingRocketEntities();
	    for(World world : Bukkit.getWorlds()) {
	    	for(Display display : world.getEntitiesByClass(Display.class)) {
	    		// Only non-persistent Display entities are removed; persistent ones stay in the
	    		// world.
	    		if(!display.isPersistent()) {
	    			display.remove();
	    		}
	    	}
	    }
	}
	
	/**
	 * Registers the core listeners unconditionally and support listeners only when the related
	 * plugin is present.
	 */
	public void registerEvents(){
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(new TUEvents(), this);
		pm.registerEvents(new TUInventory(), this);
		pm.registerEvents(new MinetorioListener(), this);
		pm.registerEvents(new PollutionListener(), this);
		pm.registerEvents(new PlanetHandler(), this);
		pm.registerEvents(new OcclusionHandler(), this);
		pm.registerEvents(new DeviceDistanceHandler(), this);
		// These two use getPlugin != null, so an installed but disabled plugin still gets its
		// listener.
		if(getServer().getPluginManager().getPlugin("ClearLag") != null) pm.registerEvents(new ClearLaggSupport(), this);
		if(getServer().getPluginManager().getPlugin("LiteFarm") != null) pm.registerEvents(new LiteFarmSupport(), this);
			// Towny support is checked 20 ticks later, after other plugins have had time to
			// enable.
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(getPlugin(),  new Runnable(){
            public void run()
            {
            	if(getServer().getPluginManager().getPlugin("Towny") != null) {
    				// MineMain.this is needed because plain this inside the Runnable would refer
    				// to the Runnable, not the plugin.
    				pm.registerEvents(new TownySupport(), MineMain.this);
    				TownySupport.usingTowny = true;
            	}
            }
        }, 20L);
		
		// Relies on usingWorldGuard having been set in onEnable before this method is called.
		if(usingWorldGuard) {
			pm.registerEvents(new WorldGuardSupport(), this);
		}
	}
	
	/**
	 * Copies the bundled config.yml if missing, then syncs it with the jar copy; sync errors are
	 * printed, not thrown, so startup continues.
	 */
	private void registerConfig(){
	    File file = new File(getDataFolder(), "config.yml");
	    if (!file.exists())
	      saveDefaultConfig();
	    CommentedConfiguration config = CommentedConfiguration.loadConfiguration(file);
	    try{
	      config.syncWithConfig(file, getResource("config.yml"));
	    } catch (Exception error) {
	      error.printStackTrace();
	    }
	}
	/**
	 * Same as registerConfig but for any named resource, using trySave instead of
	 * saveDefaultConfig when the file is missing.
	 */
	private void registerCustomConfig(String name,boolean shouldSync){
	    File file = new File(getDataFolder(), name);
	    if (!file.exists())
	    	trySave(name, file);
	    CommentedConfiguration config = CommentedConfiguration.loadConfiguration(file);
	    try{
	      config.syncWithConfig(file, getResource(name));
	    } catch (Exception error) {
	      error.printStackTrace();
	    }
	}
	
	/**
	 * Filled on first successful lookup; a null result is not cached, so later calls try again.
	 */
	private static Plugin cachePlugin = null;
	
	/**
	 * Looks the plugin up by the name "Minetorio" and caches it; returns null if no plugin has
	 * that name.
	 */
	public static Plugin getPlugin(){
		if(cachePlugin != null) {
			return cachePlugin;
		}
		cachePlugin = Bukkit.getServer().getPluginManager().getPlugin("Minetorio");
		return cachePlugin;
	}
	

	/**
	 * Takes the economy provider registered with the services manager; econ stays null when the
	 * economy plugin is missing or no provider is registered.
	 */
	private boolean setupEconomy() {
		if (getServer().getPluginManager().getPlugin("Vault") == null) {
			return false;
		}
		RegisteredServiceProvider<Economy> rsp = getServer()
				.getServicesManager()
				.getRegistration(Economy.class);
		if (rsp == null) {
			return false;
		}
		econ = rsp.getProvider();
		if(econ != null) {
			return true;
		}
		return false;
	}
	/**
	 * Stays null without an economy provider; addDevices and getEconomy callers see that null.
	 */
	private static Economy econ = null;

	public static Economy getEconomy() {
		return econ;
	}
	
	/**
	 * Returns the value read from "Use Power System" in initConfig.
	 */
	public static boolean usingPowerSystem() {
		return powerSystem;
	}
	
	public static String getBanner() {
		return ChatColor.GOLD+"[Minetorio] ";
	}
	
	public static boolean useMoverCaching2 = false;
	/**
	 * The following pollution and biter defaults are all overwritten by initConfig from their
	 * config keys.
	 */
	public static double dissapationMP = 1.0;
	public static double pollmovePCT = 0.12;
	/**
	 * Base pollution is multiplied by this amount
	 */
	public static double pollutionMP = 1.0;
	public static double biterPriceMP = 1.0;
	public static double nestGenChance = 1.0;
	public static double nestGenDiminish = 0.5;
	public static double foliageMP = 1.0;
	public static int nestSpawnTimer = 300;
	public static int nestSpawnFactor = 50;
	public static int defenderBiters = 10;
	public static int attackBitersMax = 20;
	public static int attackGatherTime = 600;
	public static int nestExpansionPrice = 5000;
	public static int nestGeneMaxSize = 3;
	public static int evoAmount = 1000;
	public static int cloudYLevel = 196;
	public static int rzSpacing = 128;
	public static int waveAttackInterval = 1800;
	public static int waveAttackVariance = 300;
	public static int dissapationMin = 2;
	public static boolean attackOnlyOnline = false;
	public static boolean generateNestsOnCreate = false;
	public static boolean stuntPlants = true;
	public static boolean stuntAnimalSpawns = true;
	public static boolean stuntAnimalStuff = true;
	public static boolean usePollution = true;
	public static boolean useFoliageDissapation = true;
	public static boolean useBiters = false;
	public static boolean useWaveAttacks = false;
	public static boolean useBiterAttacks = true;
	public static boolean townyPreventBiterRemoval = true;
	public static boolean allowTrainTeleports = true;
	public static boolean usePeriodicSaving = true;
	public static boolean devicesDisableOffline = true;
	public static boolean requireLoadedChunks = false;
	public static boolean autocrafterDisableCustomCrafts = false;
	public static boolean deleteRZonEmpty = false;
	public static boolean prebuildPowerGrids = true;
	public static boolean victoryNests = true;
	public static boolean disableDeepDrillsUnloaded = false;
	public static boolean allowClassicElevators = true;
	public static boolean autoLoggerBreaksLeaves = false;
	public static boolean sharTechProgression = false;
	public static boolean recipeFix = false;
	public static boolean regenAllVanillaFromBiters = false;
	public static boolean regenZones = false;
	public static boolean disableTechBossBar = false;
	public static boolean allowBeltRails = true;
	public static boolean allowBeltArrows = true;
	public static boolean classicBeltItems = false;
	public static boolean prettyPipes = true;
	public static boolean prettyDevices = true;
	public static boolean vanillaFlipping = true;
	public static boolean useFullArtilleryExplosion = false;
	
	public static double regenZoneAmount = 0.001;
	public static double solarDustRate = 1.0;
	/**
	 * Each entry is a slash-separated rule parsed in initConfig: "disable/world",
	 * "nopollution/world" or "nobiters/world,x,y,z/range".
	 */
	public static ArrayList<String> worldInfo = new ArrayList<String>();
	public static ArrayList<String> protoBlocked = new ArrayList<String>();
	public static ArrayList<String> disabledBiterWorlds = new ArrayList<String>();
	public static ArrayList<String> disabledPollutionWorlds = new ArrayList<String>();
	public static ArrayList<String> defaultTech = new ArrayList<String>();
	public static ArrayList<String> disabledWorlds = new ArrayList<String>();
	public static ArrayList<String> autoCrafterPermissions = new ArrayList<String>();
	public static ArrayList<String> assemblerPermissions = new ArrayList<String>();
	/**
	 * Maps a world name to the centre points of its no-biter zones, built from "nobiters" rules.
	 */
	public static HashMap<String,ArrayList<Location>> noBiterZones = new HashMap<String,ArrayList<Location>>();
	/**
	 * Maps each no-biter zone centre to the range given in the third slash-separated part of its
	 * rule.
	 */
	public static HashMap<Location,Integer> noBiterZonesRange = new HashMap<Location,Integer>();
	/**
	 * Filled from "Permission Masking" entries of the form key:value; a repeated key keeps the
	 * last value.
	 */
	public static HashMap<String,String> builtPermissionMask = new HashMap<String,String>();
	public static int miningMaxDepth = 128;
	public static int miningMode = 1;
	public static int humanTeleportRange = 300;
	public static int elevatorRange = 40;
	public static String permissionMask = "Permission Locked";
	public static boolean sharedRocketLaunch = true;
	public static String manufactoringPerm = "none";
	public static int maxConcurrentBiterAttacks = 10;
	
	/**
	 * Reloads config.yml and copies every setting into static fields here and in other classes; it
	 * needs chunkViewDistance already computed.
	 */
	public static void initConfig(){
		// Reloading first ensures values come from the file on disk, including keys just added by
		// registerConfig.
		getPlugin().reloadConfig();
		// Adds 5 to the configured interval, e.g. 300 becomes 305.
		Device.saveTimer = getPlugin().getConfig().getInt("Auto Saving Intervel")+5;
		Device.consoleSaveLogging = getPlugin().getConfig().getBoolean("Auto Saving Console Message");
		// Enum names are looked up exactly with valueOf, so a config value that matches no
		// constant throws.
		MeteorManager.damageType = MeteorManager.MeteorBlockDamage.valueOf(getPlugin().getConfig().getString("Meteor Block Damage"));
		maxChunkLoaderRadius = getPlugin().getConfig().getInt("Max Chunk Loader Radius");
		manufactoringPerm = getPlugin().getConfig().getString("Manufactoring Permission");
		regenZones = getPlugin().getConfig().getBoolean("Resource Zone Regeneration");
		regenZoneAmount = getPlugin().getConfig().getDouble("Resource Zone Regeneration Amount");
		solarDustRate = getPlugin().getConfig().getDouble("Dust Buildup Rate");
		useMoverCaching2 = getPlugin().getConfig().getBoolean("Use Mover Caching");
		disableDeepDrillsUnloaded = getPlugin().getConfig().getBoolean("Disable Deep Drills When Unloaded");
		miningMaxDepth = getPlugin().getConfig().getInt("Max Auto Miner Depth");
		miningMode = getPlugin().getConfig().getInt("Miner Mode");
		powerSystem = getPlugin().getConfig().getBoolean("Use Power System");
		placePerms = getPlugin().getConfig().getBoolean("Use Place Permissions");
		denyString = getPlugin().getConfig().getString("Place Deny Message");
		pickaxeDMG = getPlugin().getConfig().getDouble("Pickaxe Damage Amount");
		pollmovePCT = getPlugin().getConfig().getDouble("Pollution Move Percent");
		useCloudCoverage = getPlugin().getConfig().getBoolean("Use Cloud Coverage");
		butcherAmount = getPlugin().getConfig().getInt("Auto Butcher Amount");
		breederLimit = getPlugin().getConfig().getInt("Auto Breeder Limit");
		crateDepthMax = getPlugin().getConfig().getInt("Crate Manager Max Depth");
		crateSize = getPlugin().getConfig().getInt("Crate Manager Amount");
		bluePrinterLimit = getPlugin().getConfig().getInt("Blueprinter Preview Limit");
		usePollutionAltering = getPlugin().getConfig().getBoolean("Allow Pollution Altering");
		usePollutionParticles = getPlugin().getConfig().getBoolean("Allow Pollution Particles");
		maxConcurrentBiterAttacks = getPlugin().getConfig().getInt("Max Concurrent Attacks");
		allowSpeedChanges = getPlugin().getConfig().getBoolean("Allow Speed Changes");
		useTechnology = getPlugin().getConfig().getBoolean("Use Technology Progression");
		useOcclusion = getPlugin().getConfig().getBoolean("Device Occlusion");
		optInOcclusion = getPlugin().getConfig().getBoolean("Opt In Occlusion");
		useVanillaRecycing = getPlugin().getConfig().getBoolean("Vanilla Recycling");
		disableTechBossBar = getPlugin().getConfig().getBoolean("Disable Tech Bar");
		recipeFix = getPlugin().getConfig().getBoolean("Assembler Recipe Fix");
		// Placed after useTechnology is read so it always wins while isFree is true.
		if(isFree)useTechnology = false;
		useFullArtilleryExplosion = getPlugin().getConfig().getBoolean("Artillery Full Explosion");
		usePeriodicSaving = getPlugin().getConfig().getBoolean("Use Periodic Device Saving");
		techScale = getPlugin().getConfig().getDouble("Technology Price Scale");
		allowRecipeUpdates = getPlugin().getConfig().getBoolean("Allow Recipe Updates");
		// Each list is wrapped in a new ArrayList, so later changes to the field do not touch the
		// config's list.
		disabledResourceChunks = new ArrayList<String>(getPlugin().getConfig().getStringList("Disabled Resource Chunks"));
		richnessScale = getPlugin().getConfig().getDouble("Resource Chunk Multiplier");
		resourceZoneCreation = getPlugin().getConfig().getBoolean("Resource Zone Creation");
		resourceZoneNaturalGeneration= getPlugin().getConfig().getBoolean("Resource Zone Natural Creation");
		disableVersionChecking = getPlugin().getConfig().getBoolean("Disable Version Checking");
		virtualMiningWarmpUp = getPlugin().getConfig().getBoolean("Virtual Mining Warmup");
		autocrafterDisableCustomCrafts= getPlugin().getConfig().getBoolean("Autocrafter Disable Custom Items");
		deleteRZonEmpty= getPlugin().getConfig().getBoolean("Resource Zone Empty Deletion");
		debugMode = getPlugin().getConfig().getBoolean("Debug Mode");
		useDeviceIcons = getPlugin().getConfig().getBoolean("Use Device Icons");
		vanillaFlipping = getPlugin().getConfig().getBoolean("Vanilla Directional Flipping");
		sharedRocketLaunch = getPlugin().getConfig().getBoolean("Rocket Launch Sharing Required");
		// Same exact-name enum lookup as above for power line and device icon types.
		PowerPylon.lineType = PowerPylon.PowerLineType.valueOf(getPlugin().getConfig().getString("Power Line Type"));
		Device.visualType = Device.VisualType.valueOf(getPlugin().getConfig().getString("Device Icon Type"));
		virtualMiningSpacing = getPlugin().getConfig().getInt("Virtual Mining Spacing");
		vmDropScaling = getPlugin().getConfig().getDouble("Virtual Mining Drop Scaling");
		deviceHeadDistance = getPlugin().getConfig().getInt("Device Item Head Distance");
		closeDistance = getPlugin().getConfig().getInt("Close Distance");
		nearDistance = getPlugin().getConfig().getInt("Near Distance");
		farDistance = getPlugin().getConfig().getInt("Far Distance");
		distantDistance = getPlugin().getConfig().getInt("Distant Distance");
		beltDistance = getPlugin().getConfig().getInt("Belt Item Distance");
		beltRailDistance = getPlugin().getConfig().getInt("Belt Rail Distance");
		beltArrowDistance = getPlugin().getConfig().getInt("Belt Arrow Distance");
		rzSpacing= getPlugin().getConfig().getInt("Resource Zone Spacing");
		usePollution = getPlugin().getConfig().getBoolean("Use Pollution");
		useFoliageDissapation = getPlugin().getConfig().getBoolean("Use Foliage Dissapation");
		useBiters = getPlugin().getConfig().getBoolean("Use Biters");
		useBiterAttacks = getPlugin().getConfig().getBoolean("Use Biter Attacks");
		victoryNests = getPlugin().getConfig().getBoolean("Biter Victory Nests");
		prettyPipes = getPlugin().getConfig().getBoolean("Use Pretty Pipes");
		prettyDevices = getPlugin().getConfig().getBoolean("Use Pretty Devices");
		regenAllVanillaFromBiters = getPlugin().getConfig().getBoolean("Biters Regen Vanilla Blocks");
		dissapationMP = getPlugin().getConfig().getDouble("Dissapation Multiplier");
		foliageMP = getPlugin().getConfig().getDouble("Foliage Dissapation Multiplier");
		pollutionMP = getPlugin().getConfig().getDouble("Pollution Multiplier");
		nestSpawnTimer = getPlugin().getConfig().getInt("Nest Spawn Timer");
		nestSpawnFactor = getPlugin().getConfig().getInt("Nest Spawn Chance Factor");
		dissapationMin =  getPlugin().getConfig().getInt("Minamum Dissapation");
		stuntPlants = getPlugin().getConfig().getBoolean("Plant Growth Stunting");
		stuntAnimalSpawns = getPlugin().getConfig().getBoolean("Animal Spawn Canceling");
		stuntAnimalStuff = getPlugin().getConfig().getBoolean("Animal Stunting");
		biterPriceMP = getPlugin().getConfig().getDouble("Biter Price Multiplier");
		defenderBiters = getPlugin().getConfig().getInt("Nest Defender Biters");
		attackBitersMax = getPlugin().getConfig().getInt("Attack Biters");
		attackGatherTime = getPlugin().getConfig().getInt("Attack Gather Time");
		nestExpansionPrice = getPlugin().getConfig().getInt("Nest Expansion Price");
		attackOnlyOnline = getPlugin().getConfig().getBoolean("Attack Only Online");
		generateNestsOnCreate = getPlugin().getConfig().getBoolean("Generate Nests In SuperChunks");
		nestGenChance = getPlugin().getConfig().getDouble("Nest Generate Chance");
		nestGenDiminish = getPlugin().getConfig().getDouble("Nest Cluster Diminish Chance");
		nestGeneMaxSize = getPlugin().getConfig().getInt("Nest Max Cluster Size");
		evoAmount = getPlugin().getConfig().getInt("Evolution Amount Percentage");
		worldInfo = new ArrayList<String>(getPlugin().getConfig().getStringList("World Biter Specifics"));
		protoBlocked = new ArrayList<String>(getPlugin().getConfig().getStringList("Prototype Blocked"));
		defaultTech = new ArrayList<String>(getPlugin().getConfig().getStringList("Default Technology"));
		cloudYLevel = getPlugin().getConfig().getInt("Solar Panel Cloud Level");
		townyPreventBiterRemoval = getPlugin().getConfig().getBoolean("Towny Prevent Biter Removal");
		allowTrainTeleports = getPlugin().getConfig().getBoolean("Allow Train Catching");
		TrainStation.allowVirtualConnections = getPlugin().getConfig().getBoolean("Virtual Train Connections");
		devicesDisableOffline = getPlugin().getConfig().getBoolean("Disable Devices When Offline");
		requireLoadedChunks = getPlugin().getConfig().getBoolean("Require Loaded Chunks");
		prebuildPowerGrids = getPlugin().getConfig().getBoolean("Prebuild Power Grids");
		disabledWorlds = new ArrayList<String>(getPlugin().getConfig().getStringList("Disabled Worlds"));
		autoCrafterPermissions = new ArrayList<String>(getPlugin().getConfig().getStringList("Device Autocrafting Permissions"));
		assemblerPermissions = new ArrayList<String>(getPlugin().getConfig().getStringList("Assembler Autocrafting Permissions"));
		useWaveAttacks = getPlugin().getConfig().getBoolean("Use Wave Defense");
		waveAttackInterval = getPlugin().getConfig().getInt("Wave Interval");
		waveAttackVariance = getPlugin().getConfig().getInt("Interval Variance");
		Battery2.maxBatteryCapacity = getPlugin().getConfig().getInt("Battery Max Capacity");
		humanTeleportRange = getPlugin().getConfig().getInt("Human Teleporter Range");
		elevatorRange = getPlugin().getConfig().getInt("Elevator Range");
		allowClassicElevators = getPlugin().getConfig().getBoolean("Allow Classic Elevators");
		autoLoggerBreaksLeaves = getPlugin().getConfig().getBoolean("Auto Logger Breaks Leaves");
		sharTechProgression = getPlugin().getConfig().getBoolean("Share Tech Progression");
		allowBeltRails = getPlugin().getConfig().getBoolean("Belt Rails Enabled");
		allowBeltArrows = getPlugin().getConfig().getBoolean("Belt Arrows Enabled");
		classicBeltItems = getPlugin().getConfig().getBoolean("Classic Belt Items");
		Importer.taxDistanceAmount = getPlugin().getConfig().getInt("Import Tax Distance");
		Importer.flatTax = getPlugin().getConfig().getDouble("Import Flat Tax");
		// Keeps the smaller of the two: with head distance 64 and chunkViewDistance 144 the result
		// is 64; with chunkViewDistance 48 it is 48.
		if(deviceHeadDistance>chunkViewDistance) {
			Device.adjustedHeadViewDistance = chunkViewDistance;
		}
		else Device.adjustedHeadViewDistance = deviceHeadDistance;
		permissionMask = getPlugin().getConfig().getString("Permission Mask");
		// Each entry must contain a colon; the part before it is the key and the part after it is
		// the value.
		for(String str : getPlugin().getConfig().getStringList("Permission Masking")) {
			builtPermissionMask.put(str.split(":")[0], str.split(":")[1]);
		}
		// Cleared before parsing so a reload does not keep old worlds or zones in these
		// collections.
		disabledBiterWorlds.clear();
		noBiterZones.clear();
		for(String str : worldInfo) {
			// The rule type is the part before the first slash; unknown types are ignored.
			String[] sSPlit = str.split("/");
			if(sSPlit[0].equals("disable")) disabledBiterWorlds.add(sSPlit[1]);
			if(sSPlit[0].equals("nopollution")) {
				disabledPollutionWorlds.add(sSPlit[1]);
				// Flags that at least one world has pollution turned off.
				hasAnyNoPollution = true;
			}
			if(sSPlit[0].equals("nobiters")) {
				String locSTR = sSPlit[1];
				// Example: "nobiters/world,10,64,-20/50" gives world "world", centre 10,64,-20 and
				// range 50.
				String worldName = locSTR.split(",")[0];
				if(!noBiterZones.containsKey(worldName)) noBiterZones.put(worldName, new ArrayList<Location>());
				int x = Integer.valueOf(locSTR.split(",")[1]);
				int y = Integer.valueOf(locSTR.split(",")[2]);
				int z = Integer.valueOf(locSTR.split(",")[3]);
				World world = Bukkit.getWorld(worldName);
				// Zones in worlds not loaded yet are skipped, so they are missing until initConfig
				// runs again.
				if(world != null) {
					Location loc = new Location(world,x,y,z);
					noBiterZones.get(worldName).add(loc);
					noBiterZonesRange.put(loc, Integer.valueOf(sSPlit[2]));
				}
			}
		}
		// Lift settings are loaded last, after all other fields are set.
		Lift2.loadLiftConfig(getPlugin());
	}
	
	/**
	 * Set to true while parsing "nopollution" rules in initConfig.
	 */
	public static boolean hasAnyNoPollution = false;
	public static String noPickupMetaValue = "NO_PICKUP";
	/**
	 * Registers the recipes and devices; economy devices need econ and space devices need
	 * useSpaceContent, both set before the 2-tick task that calls this.
	 */
	public static void addDevices() {
		Belt2.addDefaultBeltRecipes();
		Splitter.addDevice();
		Phaser.addDevice();
		Pipe.addPipeRecipes();
		Lift2.addDefaultLiftRecipes();
		CrudeAssembler.addDevice();
		TidalGenerator.addDevice();
		GeothermalGenerator.addDevice();
		WindTurbine.addDevice();
		RedstoneEmitter.addDevice();
		PowerTransmitter.addDevice();
		PowerReceiver.addDevice();
		PowerMeter.addDevice();
		PowerSubstation.addDevice();
		NuclearReactor.addDevice();
		HeatExchanger.addDevice();
		HeavySteamGenerator.addDevice();
		Centrifuge.addDevice();
		RocketSilo.addDevice();
		MobBlocker.addDevice();
		ArtilleryDevice.addDevice();
		PowerProvider.addDevice();
		ChunkLoader.addDevice();
		PowerPylon.addDevice();
		SolarPanel.addDevice();
		ResearchLab.addDevice();
		Battery2.addDevice();
		Crafter2.addDevice();
		BasicAssembler.addDevice();
		AdvancedAssembler.addDevice();
		ElectricBlastFurnace.addDevice();
		ElectricSmoker.addDevice();
		ExperienceSynthesizer.addDevice();
		GlowStoneGenerator.addDevice();
		TradeBeacon.addDevice();
		LiquidSilo.addDevice();
		AutoDuster.addDevice();
		AutoPlacer.addDevice();
		AutoCauldron.addDevice();
		PowerBreaker.addDevice();
		SamSite.addDevice();
		PollutionDeleter.addDevice();
		Blueprinter.addRecipe();
		AutoStripper.addDevice();
		AutoStoneCutter.addDevice();
		PowerSink.addDevice();
		LiquidValve.addDevice();
		AirScrubber.addDevice();
		CrateManager.addDevice();
		CopperChamber.addDevice();
		Recycler.addDevice();
		Billboard.addDevice();
		TurretController.addDevice();
		AutoBreaker.addDevice();
		OverDriver.addDevice();
		// Exporter, Importer and FeeButton are only added when an economy provider was found in
		// setupEconomy.
		if(econ != null) {
			Exporter.addDevice();
			Importer.addDevice();
			FeeButton.addDevice();
		}
		// Space devices are only added when "Use Space Content" was true at startup.
		if(useSpaceContent) {
			GasExtractor.addDevice();
			HydrogenEngine.addDevice();
			ShipCore.addDevice();
			CargoPad.addDevice();
			CargoEjector.addDevice();
			Thruster.addDevice();
			Atlas.addDevice();
			AsteroidCollector.addDevice();
			RailGun.addDevice();
			Observatory.addDevice();
			AtmosphericController.addDevice();
			PhaseRelay.addDevice();
			ParticleCollector.addDevice();
			CargoRocket.addDevice();
		}
	}
	/**
	 * Logs an ASCII banner with the plugin version from its description, prefixed by "v".
	 */
	public void splash(){
        String version = "v" + this.getDescription().getVersion();
        Bukkit.getLogger().info("  __  __   ___   _   _   _____   _____    ___    ____    ___    ___  ");
        Bukkit.getLogger().info(" |  \\/  | |_ _| | \\ | | | ____| |_   _|  / _ \\  |  _ \\  |_ _|  / _ \\ ");
        Bukkit.getLogger().info(" | |\\/| |  | |  |  \\| | |  _|     | |   | | | | | |_) |  | |  | | | |");
        Bukkit.getLogger().info(" | |  | |  | |  | |\\  | | |___    | |   | |_| | |  _ <   | |  | |_| |");
        Bukkit.getLogger().info(" |_|  |_| |___| |_| \\_| |_____|   |_|    \\___/  |_| \\_\\ |___|  \\___/ ");
        Bukkit.getLogger().info("                                                                "+version);
    }
	/**
	 * Compares the Bukkit version field by field: on 1.21.4, asking (1,21,5) returns true through
	 * the patch step, while (1,21,4) returns false because equal is not older.
	 */
	public static boolean isServerOlderThan(int major, int minor, int patch) {
	    String versionStr = Bukkit.getBukkitVersion();
	    String[] parts = versionStr.split("-")[0].split("\\.");
	    
	    int currentMajor = Integer.parseInt(parts[0]);
	    // Missing minor or patch parts count as 0, so "1.21" behaves like 1.21.0.
	    int currentMinor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
	    int currentPatch = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
	    
	    if (currentMajor < major) return true;
	    if (currentMajor > major) return false;
	    if (currentMinor < minor) return true;
	    if (currentMinor > minor) return false;
	    if (currentPatch < patch) return true;
	    return false;
	}
	/**
	 * Copies a bundled resource to configFile through CommentedConfiguration; if the jar has no
	 * resource with that name nothing is written.
	 */
	private void trySave(String fileName, File configFile) {
	    try (InputStream in = getResource(fileName)) {
	        if (in != null) {
	        	CommentedConfiguration defaultConfig = CommentedConfiguration.loadConfiguration(in);
	            defaultConfig.save(configFile);
	        }
	    } catch (IOException e) {
	        // IO errors are logged and printed, not rethrown, so startup goes on.
	        getLogger().severe("Failed to save example/" + fileName + ": " + e.getMessage());
	        e.printStackTrace();
	    }
	}
	/**
	 * Adds a top-level command at runtime by reading the server's private commandMap field through
	 * reflection.
	 */
	public void registerAlias(String alias, CommandExecutor executor, TabCompleter completer) {
	    try {
	        Field bukkitCommandMap = Bukkit.getServer().getClass().getDeclaredField("commandMap");
	        bukkitCommandMap.setAccessible(true);
	        CommandMap commandMap = (CommandMap) bukkitCommandMap.get(Bukkit.getServer());
	        // The command forwards execution to the given executor, passing itself as the Command
	        // argument.
	        Command dynamicCommand = new Command(alias) {
	            @Override
	            public boolean execute(CommandSender sender, String label, String[] args) {
	                return executor.onCommand(sender, this, label, args);
	            }
	            @Override
	            public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
	                // Uses the supplied completer when one is given, otherwise the default Command
	                // completion.
	                if (completer != null) {
	                    return completer.onTabComplete(sender, this, alias, args);
	                }
	                return super.tabComplete(sender, alias, args);
	            }
	        };
	        // Registered under the plugin name as fallback prefix, so it is also reachable as
	        // pluginname:alias.
	        commandMap.register(this.getDescription().getName(), dynamicCommand);
	    } catch (Exception e) {
	        // Any reflection or registration error is printed and the alias is simply not added.
	        e.printStackTrace();
	    }
	}
}

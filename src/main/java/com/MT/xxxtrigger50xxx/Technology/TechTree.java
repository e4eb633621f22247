/*
 * Keeps a static registry of technologies, loaded from tech.yml in the plugin's data folder and
 * spread over several maps keyed by tech name. populateTechTree reads each config entry, builds
 * its item price and passes it to addTechnologyNew. That method fills the price, requirement,
 * description, permission, reward and repeatable maps, and points each unlocked device at the
 * tech. Lookups such as getRequirementStacks, hasRequirements and getNeededTech read these shared
 * maps, so they find nothing until population has run. Rewards reach players as permission
 * attachments and as commands queued on their PlayerData.
 */
package com.MT.xxxtrigger50xxx.Technology;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.PlayerData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class TechTree {
	/**
	 * Its key set decides which techs exist: getAllTechs lists it and addTechnologyNew checks it
	 * to reject repeated names.
	 */
	private static HashMap<String, ArrayList<ItemStack>> techPrice = new HashMap<>();
	/**
	 * A key here marks a registered tech for hasRequirements; a tech without a key is treated as
	 * having no requirements.
	 */
	public static HashMap<String, ArrayList<String>> techRequirements = new HashMap<>();
	private static HashMap<String, String> techDescription = new HashMap<>();
	
	public static HashMap<String, String> techPermission = new HashMap<>(); // Map for tech names and required permission, if any
	public static HashMap<String, String> techPermMissing = new HashMap<>(); // Map for tech names and text to output if the permission is missing
	
	// Commands for rewards and permissions for what rewards to bestow
	private static HashMap<String, ArrayList<String>> techPermRewards = new HashMap<>();
	private static HashMap<String, ArrayList<String>> techCommandRewards = new HashMap<>();
	
	/**
	 * Each device maps to exactly one tech, so a device listed under two techs keeps whichever was
	 * registered last.
	 */
	private static HashMap<String, String> deviceRequirement = new HashMap<>(); // String is the device unlocked, String is the requirement
	
	/**
	 * Only repeatable techs get an entry, and isRepeatable tests presence in this map.
	 */
	private static HashMap<String, Double> repeatableTech = new HashMap<>(); // Tech name to its repeat multiplier
	private static HashMap<String, Integer> repeatableMax = new HashMap<>(); // Max amount of repeats for a tech
	
	public static void addTechnologyNew(String name, ArrayList<ItemStack> techPrice, ArrayList<String> techRequirements, String techDescription, ArrayList<String> techUnlocks,
			String requiredPermission, String permissionText, ArrayList<String> permissionRewards, ArrayList<String> commandRewards, boolean isRepeatable, double bonusPerInfinite, int maxRepeats) {
		// The first registration of a name wins; a later call with the same name is ignored
		// entirely, unlocks included.
		if(!TechTree.techPrice.containsKey(name)) {
			TechTree.techPrice.put(name, techPrice);
			TechTree.techRequirements.put(name, techRequirements);
			TechTree.techDescription.put(name, techDescription);
			TechTree.techPermission.put(name, requiredPermission);
			TechTree.techPermMissing.put(name, permissionText);
			TechTree.techPermRewards.put(name, permissionRewards);
			TechTree.techCommandRewards.put(name, commandRewards);
			if(isRepeatable) {
				repeatableTech.put(name, bonusPerInfinite);
				repeatableMax.put(name, maxRepeats);
			}
			
			for(String unlock : techUnlocks) {
				deviceRequirement.put(unlock, name);
			}
		}
	}
	
	/**
	 * For every unlocked tech, attaches each reward permission the player does not already have,
	 * owned by the plugin; permissions already held are skipped.
	 */
	public static void grantTechPermissions(PlayerData pd) {
		Player player = pd.getPlayer();
		if(player == null) { return; } // Cannot give permissions yet because player is not loaded
		for(String tech : pd.getUnlockedTechs()) {
			for(String perm : techPermRewards.getOrDefault(tech, new ArrayList<>())) {
				if(!player.hasPermission(perm)) {
					player.addAttachment(MineMain.getPlugin(), perm, true);
				}
			}
		}
	}
	
	/**
	 * Commands are queued on the player data rather than run here; an unknown tech queues nothing.
	 */
	public static void addPendingTechCommands(String tech, PlayerData pd) {
		for(String command : techCommandRewards.getOrDefault(tech, new ArrayList<>())) {
			pd.addPendingCommand(command);
		}
	}
	
	private static void populateTechFromConfig() {
		File file = new File(MineMain.getPlugin().getDataFolder(), "tech.yml");
		
		FileConfiguration config = YamlConfiguration.loadConfiguration(file);
		
		ConfigurationSection entriesSection = config.getConfigurationSection("Technologies");
		
		// Without a Technologies section nothing is registered and every lookup map stays empty.
		if(entriesSection == null) {
			return;
		}
		
		
		for(String entryKey : entriesSection.getKeys(false)) {
			ConfigurationSection entry = entriesSection.getConfigurationSection(entryKey);
			
			if(entry == null) {
				continue;
			}
			
			String techName = entryKey;
			
			// The space check runs before the Example and Disable checks, so space techs are
			// skipped whenever space content is off.
			boolean techRequireSpace = entry.getBoolean("Space Content");
			if(!MineMain.useSpaceContent && techRequireSpace) {
				continue;
			}
			
			if(techName.equals("Example")) {
				continue; // Not allowed to add the example tech
			}
			
			String permName = entry.getString("Required Permission");
			String permText = entry.getString("Perm Text");
			String desc = entry.getString("Description");
			
			boolean disableTech = entry.getBoolean("Disable");
			if(disableTech) {
				continue; // Don't register disabled techs. Just skip them.
			}
			
			// A missing list key yields an empty list, so a tech with no Required Tech has no tech
			// prerequisites.
			ArrayList<String> requirements = new ArrayList<>(entry.getStringList("Required Tech"));
			ArrayList<String> permRewards = new ArrayList<>(entry.getStringList("Permission Rewards"));
			ArrayList<String> cmdRewards = new ArrayList<>(entry.getStringList("Command Rewards"));
			
			// One amount is applied to every price item of the tech; a missing key reads as 0.
			int baseAmount = entry.getInt("Tech Cost");
			
			ArrayList<ItemStack> techPrice = new ArrayList<>();
			
			boolean isRepeatable = entry.getBoolean("Repeatable Tech");
			double repMultiplier = entry.getDouble("Repeatable Multiplier");
			int repMax = entry.getInt("Repeatable Max");
			
			for(String item : entry.getStringList("Tech Items")) {
				// The item name is the text between the first and second colon, so "MT:Gear" looks
				// up "Gear".
				if(item.contains("MT:")) {
					String itemName = item.split(":")[1];
					ItemStack priceItem = MineItems.getIndustrialItem(itemName);
					if(priceItem == null) {
						// Falls back to a PDC-based lookup, and if that fails too, prices bedrock
						// so the tech still has an entry for this line.
						priceItem = MineItems.getIndustrialItemByPDC(itemName);
						if(priceItem == null) {
							TUMaths.dm("MT item: " + itemName + " could not be found. Replaced with bedrock for now.", ChatColor.YELLOW);
							priceItem = new ItemStack(Material.BEDROCK);
						}
					}
					priceItem.setAmount(baseAmount);
					techPrice.add(priceItem);
				}
				else if (!item.contains("MT:")) {
					// Other entries go through Material.matchMaterial; unmatched names are dropped
					// with a warning, leaving the price one item shorter.
					Material matItem = Material.matchMaterial(item);
					if (matItem != null) {
						ItemStack matItemStack = new ItemStack(matItem);
						matItemStack.setAmount(baseAmount);
						techPrice.add(matItemStack);
					}
					else {
						TUMaths.dm(ChatColor.YELLOW + "Tried to add " + item + " as a research item but the material is not a valid material.");
					}
				}
			}
			// Unlock Text lines join the same list as devices, so they are also registered as
			// device keys pointing to this tech.
			ArrayList<String> unlockedItems = new ArrayList<>(entry.getStringList("Unlocked Devices"));
			unlockedItems.addAll(entry.getStringList("Unlock Text"));
			addTechnologyNew(techName, techPrice, requirements, desc, unlockedItems, permName, permText, permRewards, cmdRewards, isRepeatable, repMultiplier, repMax);
		}
	}
	
	private static boolean disableHardCodedTechs = true;
	/**
	 * Must run before any lookup, since every registry map starts empty.
	 */
	public static void populateTechTree() { // Populates the tech tree from tech.yml
		populateTechFromConfig();		
		if(disableHardCodedTechs) {
			return;
		}
	}
	
	/**
	 * Scans every device entry and keeps those whose tech equals the argument; the order follows
	 * HashMap iteration.
	 */
	public static ArrayList<String> getTechDevices(String tech){
		ArrayList<String> list = new ArrayList<>();
		
		for(String devUnlock : new ArrayList<String>(deviceRequirement.keySet())){
			if(deviceRequirement.get(devUnlock).equals(tech)){
				list.add(devUnlock);
			}
		}
		
		return list;
	}
	
	/**
	 * Adds one pack stack for each count that is not zero, in fixed order from red to white;
	 * negative counts are not filtered.
	 */
	public static ArrayList<ItemStack> getScienceStacks(int redAmount, int greenAmount, int blackAmount, int blueAmount, int purpleAmount, int yellowAmount, int whiteAmount) {
		ArrayList<ItemStack> techStacks = new ArrayList<>();
		
		if(redAmount != 0) {
			techStacks.add(getScienceStack("Automation Science Pack", redAmount));
		}
		if(greenAmount != 0) {
			techStacks.add(getScienceStack("Logistic Science Pack", greenAmount));
		}
		if(blackAmount != 0) {
			techStacks.add(getScienceStack("Military Science Pack", blackAmount));
		}
		if(blueAmount != 0) {
			techStacks.add(getScienceStack("Chemical Science Pack", blueAmount));
		}
		if(purpleAmount != 0) {
			techStacks.add(getScienceStack("Production Science Pack", purpleAmount));
		}
		if(yellowAmount != 0) {
			techStacks.add(getScienceStack("Utility Science Pack", yellowAmount));
		}
		if(whiteAmount != 0) {
			techStacks.add(getScienceStack("Space Science Pack", whiteAmount));
		}
		return techStacks;
	}
	
	/**
	 * Null arguments are skipped, giving zero to three names in argument order.
	 */
	public static ArrayList<String> createRequirementList(String requirement1, String requirement2, String requirement3) {
		ArrayList<String> requirements = new ArrayList<>();
		if(requirement1 != null) {
			requirements.add(requirement1);
		}
		if(requirement2 != null) {
			requirements.add(requirement2);
		}
		if(requirement3 != null) {
			requirements.add(requirement3);
		}
		return requirements;
	}
	
	private static ItemStack getScienceStack(String name, int count) {
		// Clones the registered item so the shared template keeps its own amount.
		ItemStack stack = MineItems.getIndustrialItem(name).clone();
		// The scaled count is truncated: a count of 10 with techScale 0.05 gives 0.5, which
		// becomes 0 and is raised to 1 below.
		stack.setAmount((int) (count * MineMain.techScale));
		if(stack.getAmount() <= 0) { stack.setAmount(1); } // Prevent any world where you do not need to do a tech.
		return stack;
	}
	
	public static ArrayList<ItemStack> getRequirementStacks(String technologyName, PlayerData pd) {
		ArrayList<ItemStack> techStacks = new ArrayList<>();
		// An unregistered tech returns an empty list; the stacks are clones, so changing amounts
		// leaves the registry intact.
		if (techPrice.containsKey(technologyName)) {
			// Copy the list so the shared list in techPrice is not modified
			techStacks = new ArrayList<>();
			for(ItemStack priceStack : techPrice.get(technologyName)) {
				techStacks.add(priceStack.clone());
			}
		}
		// For a repeatable tech every stack gets the first stack's amount times level times (1
		// minus multiplier): a base of 100 with multiplier 0.5 at level 3 gives 100 * 1.5 = 150,
		// and level 0 keeps 100.
		if(isRepeatable(technologyName) && techStacks.size() > 0) {
			double multi = 1D - getInfiniteTechMultiplier(technologyName);
			int level = pd.getRepeatableTechLevel(technologyName);
			// Only the first stack sets the cost; config-loaded techs give all items the same Tech
			// Cost, so the stacks agree.
			int baseCost = techStacks.get(0).getAmount();
			if(level != 0) {
				int newCost = (int)((double)(techStacks.get(0).getAmount()) * (level * multi));
				baseCost = newCost;
			}
			for(ItemStack stack: techStacks) {
				stack.setAmount(baseCost);
			}
			return techStacks;
		}
		else {
			return techStacks;
		}
	}
	
	public static ArrayList<String> getAllTechs() {
		return new ArrayList<>(techPrice.keySet());
	}
	
	public static String getTechDesc(String techName) {
		return techDescription.get(techName);
	}
	
	public static ArrayList<String> getTechRequirements(String technologyName) {
		// The name must be registered; otherwise get returns null and copying it throws a
		// NullPointerException.
		return new ArrayList<>(techRequirements.get(technologyName));
	}
	
	// Checks player tech and player permissions.
	public static boolean hasRequirements(Player player, String technologyName) {
		// Player data is looked up by the player's UUID string and must exist for the tech checks
		// below.
		if(techRequirements.containsKey(technologyName)) {
			PlayerData pd = PlayerData.getPlayerData(player.getUniqueId().toString());
		
			// Check permission requirements first
			String reqPerm = techPermission.getOrDefault(technologyName, "None");
			// A null permission, as from an entry without Required Permission, or the text "None"
			// means no permission is needed.
			if(reqPerm != null && !reqPerm.equals("None")) {
				if(!player.hasPermission(reqPerm)) {
					return false;
				}
			}
			
			// Check the tech requirements, all must be owned
			for(String tech : techRequirements.get(technologyName)) {
				// The first prerequisite the player lacks returns false; all must be owned to
				// pass.
				if(!pd.hasTech(tech)) {
					return false;
				}
			}
			
			return true;
		}
		else {
			return true;
		}
	}
	
	public static String getNeededTech(String deviceName) {
		// Returns the tech registered as unlocking the device, or null when none is.
		return deviceRequirement.getOrDefault(deviceName, null);
	}
	
	public static String getDevicesTech(String deviceName) {
		// Returns null for any argument.
		return null;
	}
	
	public static boolean isRepeatable(String tech) {
		return repeatableTech.containsKey(tech);
	}
	
	public static double getInfiniteTechMultiplier(String tech) {
		// Non-repeatable techs report 1, which makes the cost factor in getRequirementStacks zero,
		// though that method only uses this for repeatable techs.
		return repeatableTech.getOrDefault(tech, 1D);
	}
	
	// Max amount of repeats you can do for a tech
	public static int getMaxRepeats(String tech) {
		// Only call for repeatable techs; for others get returns null, and unboxing it to int
		// throws a NullPointerException.
		return repeatableMax.get(tech);
	}
}

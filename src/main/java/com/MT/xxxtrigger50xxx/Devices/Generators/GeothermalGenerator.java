/*
 * Runs a smoker-based power generator whose output depends on several factors: nearby lava, the
 * copper slab above it, the world type, its depth and a shared core-heat level. The constructor
 * rescans lava with calculateLavaScore, and so does action() while a player is near. action() also
 * rates the slab and multiplies the base output through each factor. It records the uncapped
 * figure in lastPower and feeds at most 5 to the grid. updateUI() explains each factor from the
 * fields action() leaves behind (lastPower, lastGeoBonus, missingCopper, copperDebuff), so its
 * text reflects the latest action call.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Smoker;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Levelled;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class GeothermalGenerator extends Device {
	private static final long serialVersionUID = -39294092254451315L;
	
	/**
	 * Transient, so it is null after the device is deserialized and action() reads it again from
	 * the smoker's facing.
	 */
	private transient BlockFace faceDir;
	private int lavaSize=0;
	private int lastPower=0;
	private static String classSpacedNamed = "Geothermal Generator";
	
	/**
	 * Lava score that gives full output; a smaller score scales power by score/25, e.g. a score of
	 * 12.5 halves it.
	 */
	private static int requiredLaved = 25;
	public GeothermalGenerator(Location loc) {
		super(loc);
		setMaterial("SMOKER");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setGridRange(10);
		setStoreForm(false);

		setPowerGen(3);
		
		setUseUI(true);
		this.setDeviceCrowding(true);
		this.crowdingDistance=5;
		
		// A null location, as addDevice passes, gives a score of 0.
		lavaSize=(int) calculateLavaScore(loc,requiredLaved,5);
		
		this.setModuleSlots(3);
		this.setUseProdModules(false);
		this.setUseEffModules(false);
		this.updateDeviceHeadItem();
		this.displayRotationOffset+=180;//180 deg
		
	}
	@Override
	public void postCreate(boolean isfirstTime) {
		this.setPowerGen(3);
	}
	
	
	@Override
	public void updateUI() {
		
		ArrayList<String> lore =TUItems.basicLore(MineItems.whiteBold()+" "+lastPower+"/"+this.getPowerGen());
		// Core heat shown as a percentage with the same +0.25 offset and cap that action()
		// applies, e.g. a level of 0.2 reads 45% and is coloured yellow.
		int level = (int) ((MineMain.storyteller.getGeothermalLevel()+0.25)*100);
		
		if (level > 100) {
			level = 100;
		}
		
		ChatColor color = ChatColor.WHITE;
		
		if (level >= 80) {
			color = ChatColor.GREEN;
		}
		// Later checks override earlier ones, so 30 or below ends red, 31 to 50 yellow, 80 and up
		// green, and the rest white.
		if (level <= 50) {
			color = ChatColor.YELLOW;
		}
		if (level <= 30) {
			color = ChatColor.RED;
		}
		
		lore.add(MineUtil.colon(" Core Heat Level",color + ""+level+"%"));
		if (this.worldType!=null&&this.worldType.equals("NETHER")) {
			lore.add(ChatColor.GREEN+" + Nether Heat "+ChatColor.BOLD+"2⚡");
		}
		
		if (this.worldType!=null&&this.worldType.equals("NORMAL")&&this.getLocationREADONLY().getBlockY()<=0) {
			lore.add(ChatColor.GREEN+" + Core Heat "+ChatColor.BOLD+this.lastGeoBonus+"⚡");
		}
		
		if (lavaSize<requiredLaved) {
			lore.add(ChatColor.YELLOW+" - Small lava source "+ChatColor.BOLD+"x"+TUMaths.roundDouble(lavaSize/(requiredLaved*1.0),2)+"⚡");
		}
		
		if (missingCopper) {
			lore.add(ChatColor.YELLOW+" - Needs cut copper slab above "+ChatColor.BOLD+"x0.5⚡");
		} 
		
		else if (this.copperDebuff>0) {
			lore.add(ChatColor.YELLOW+" - Cut copper slab is not pure "+ChatColor.BOLD+"x"+this.copperDebuff+"⚡");
		}

		if (this.getCrowdingEffeciency(0.25) != 1) {
			lore.add(ChatColor.YELLOW+" - Geothermal device crowding "+ChatColor.BOLD+"x"+TUMaths.roundDouble(this.getCrowdingEffeciency(0.25),2)+"⚡");
		
		}
		
		ItemStack powerStack = TUItems.createItem(Material.OBSERVER, MineItems.goldBold() + "Power Generation", lore);
		
		powerStack = TUItems.setModelData(powerStack, 9531);
		Inventory inv = getInventory();
		inv.setItem(13, powerStack);
		
		ItemStack gPane = MainMenu.createGoldPane();

		// Fills the 27-slot view with gold panes, leaving slot 13 for the power item.
		for (int i = 0; i <= 26; i++) {
			if (i != 13) {
				inv.setItem(i, gPane);
			}
		}
	}
	private double lastEff=0;
	private double copperDebuff=0;
	private int lastGeoBonus=0;
	private boolean missingCopper=false;
	/**
	 * Counts action calls until the next lava rescan; the countdown only moves while a player is
	 * near.
	 */
	private int rescan=0;
	private String worldType=null;
	
	@Override
	public void action() {
		if (this.getGrid()!=null) {
			// Cleared first, so the early return for a missing smoker leaves the device marked as
			// not producing.
			this.setProducingPower(false);
			
			if (this.faceDir == null) {
				
				Block block = this.getLocation().getBlock();
				// The block is no longer a smoker, so the device is removed rather than cast to a
				// Smoker state.
				if (!block.getType().equals(Material.SMOKER)) {
					this.removeDevice();
					return;
				}
				
				Smoker smoker = (Smoker) block.getState();
				Directional directionalData = (Directional)smoker.getBlockData();
				this.faceDir = directionalData.getFacing();
			}
			
			boolean isPlayerNear = this.closestPlayerDistance <= MineMain.distantDistance;
			
			
			
			if (isPlayerNear) {
				rescan--;
				if (rescan<=0) {
					lavaSize=(int) (calculateLavaScore(this.getLocation(),requiredLaved,5));
					// Rescans lava every 30 calls instead of every call, since the search walks
					// many blocks.
					rescan=30;
				}
				

				Block block = this.getLocation().getBlock();
				
				Block upBlock = block.getRelative(BlockFace.UP);
				

				double eff=1;
				
				// Any cut copper slab type counts; a weathering stage in the name picks a
				// multiplier of 0.8, 0.6 or 0.4, and an unweathered slab keeps 1.
				if (upBlock.getType().toString().contains("CUT_COPPER_SLAB")) {
					missingCopper=false;
					copperDebuff=0;
					
					if (upBlock.getType().toString().contains("EXPOSED")) {
						eff*=0.8;
						copperDebuff=0.8;
					}
					
					if (upBlock.getType().toString().contains("WEATHERED")) {
						eff*=0.6;
						copperDebuff=0.6;
					}
					
					if (upBlock.getType().toString().contains("OXIDIZED")) {
						eff*=0.4;
						copperDebuff=0.4;
					}
					
				} else {
					eff*=0.5;
					missingCopper=true;
				}
				// Kept so that calls made with no player near reuse the last slab rating instead
				// of re-reading the block.
				lastEff=eff;
			}
			
			// Each multiplication truncates to int, e.g. 3 × 0.6 = 1.8 becomes 1 before the lava
			// factor is applied.
			int powerGen = (int) (this.getPowerGen()*lastEff);
			
			powerGen=(int) (powerGen*(lavaSize/(requiredLaved*1.0)));
			
			if (this.worldType==null) {
				this.worldType=this.getLocation().getWorld().getEnvironment().toString();
			}
			
			if (this.worldType.equals("NETHER")) {
				// Example: a base of 3 becomes 5 (5.4 truncated).
				powerGen = (int) (powerGen * 1.8);
			}

			if (this.worldType.equals("NORMAL")) {
				int geoBonus = 0;
				
				//in overworld
				if (this.getLocationREADONLY().getBlockY()<=0&&this.lavaSize>0) {
					powerGen += this.getGeothermalBonus();
					geoBonus=this.getGeothermalBonus();
				}
				
				//apply bonus
				double level = MineMain.storyteller.getGeothermalLevel();
				
				level+=0.25;
				
				if (level > 1) {
					level = 1;
				}
				
				// Scales by core heat plus 0.25, capped at 1; e.g. base 3, bonus 2 and level 0.6
				// give (3+2) × 0.85 = 4.25, truncated to 4.
				powerGen=(int) (powerGen*level);
				
				this.lastGeoBonus=(int) (geoBonus*level);
			}
			
			powerGen=(int) (powerGen*this.getCrowdingEffeciency(0.25));
			
			// The uncapped value is kept for the UI, so the UI can show more than the grid
			// receives.
			this.lastPower=powerGen;
			
			if (powerGen>5) {
				powerGen=5;
			}
			
			this.getGrid().addPower(this,powerGen);
			this.setProducingPower(true);
			
		}
	}
	
	/**
	 * Maps core heat to a flat bonus: 0.25 or less gives 0, 0.5 or more gives 2, and anything
	 * between gives 1.
	 */
	public int getGeothermalBonus() {
		double level = MineMain.storyteller.getGeothermalLevel();
		
		if (level<=0.25) {
			return 0;
		} else if (level>=0.5) {
			return 2;
		} else {
			return 1;
		}
	}
	
	/**
	 * Registers the class under its display name, adds its item to the power menu and adds a basic
	 * recipe of 6 blackstone and 2 copper cable.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed,GeothermalGenerator.class);
		
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.POWER, new GeothermalGenerator(null).getDeviceStack(),false);
		
		ItemStack stack = (new GeothermalGenerator(null)).getDeviceStack();
		
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(new ItemStack(Material.BLACKSTONE,6));
		ings.add(MineItems.getIndustrialItem("Copper Cable", 2));
		
		RecipeUtils.addDefaultRecipe(stack, ings, MTRecipe.RecipeType.BASIC, true);
	}
	/**
	 * Breadth-first search from the start block through lava within Manhattan distance maxRange,
	 * following every BlockFace value rather than only the six face neighbours. Each newly found
	 * lava block counts toward maxBlocks; a source block (level 0) adds 1 to the score and flowing
	 * lava adds 0.1. The limit is checked only before a block is expanded, so one expansion can
	 * push the count past maxBlocks.
	 */
	private double calculateLavaScore(Location start, int maxBlocks,int maxRange) {
		if (start == null || maxBlocks <= 0) {
			return 0;
		}

		World world = start.getWorld();
		if (world == null) return 0;

		Set<Block> visited = new HashSet<>();
		Queue<Block> queue = new LinkedList<>();
		double liquidBlocks = 0;
		double score =0;
		
		// The generator block itself is the first node, even though it is not lava.
		Block startBlock = start.getBlock();
		queue.offer(startBlock);

		while (!queue.isEmpty() && liquidBlocks < maxBlocks) {
			Block currentBlock = queue.poll();
			visited.add(currentBlock);

			for (BlockFace face : BlockFace.values()) {
				Block neighborBlock = currentBlock.getRelative(face);
				Location neighborLoc= neighborBlock.getLocation();
				if (!visited.contains(neighborBlock) && neighborBlock.getType().equals(Material.LAVA) && TUMaths.getManhattanDistance(start,neighborLoc)<=maxRange) {
					queue.offer(neighborBlock);
					visited.add(neighborBlock);
					BlockData blockData;
					if ((blockData=neighborBlock.getBlockData()) instanceof Levelled) {
						Levelled levelled = (Levelled) blockData;
						if (levelled.getLevel()==0) {
							score+=1;
						} else {
							score+=0.1;
						}
						
					}
					liquidBlocks++;
				}
			}
		}
		return score;
	}
}

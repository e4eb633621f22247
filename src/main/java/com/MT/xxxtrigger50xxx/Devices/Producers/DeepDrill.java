/*
 * Mines a resource zone near the device on each action. For most zones it turns one unit into an
 * item in an output slot; for oil zones it fills its oil tank instead. Each extraction costs grid
 * power, lubricant or sulfuric acid, and pick durability. The target zone is held in the transient
 * rz field and kept across saves by its file name in setRZ. action resolves rz from that name or
 * from the nearest zone, onUIClick cycles it through nearby zones, and extraInfoLore lists them.
 * Stored oil is pushed out through LiquidUtil at the start of each powered action.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Liquids.LiquidUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.ResourceZone;

import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class DeepDrill extends Device {

	private static final long serialVersionUID = 7571974070728037023L;

	public DeepDrill(Location loc) {
		super(loc);
		setMaterial("ANDESITE_SLAB");
		this.deviceName = "Deep Drill";
		this.setActionTimer(3);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		this.setActionPower(5);
		this.useAutoSlots();
		this.addLiquidType(LiquidType.SULFURIC_ACID, 100);
		this.addLiquidType(LiquidType.LUBRICANT, 100);
		this.addLiquidType(LiquidType.OIL, DeepDrill.oilProduce);
		setUsingAutoUI(true);
		this.setPollutionGen(60);
		displayLockedHorizontal = true;
		this.updateDeviceHeadItem();
		displayYScaleShift = -.75f;
		this.displayRotationOffset += 90;
		this.setModuleSlots(6);
	}
	@Override
	public int getGridScore() {
		return 3;
	}


	private transient Item item = null;
	/**
	 * Liquid drained per non-oil extraction; both statics are shared by every drill.
	 */
	public static int neededLiquid = 5;
	public static int oilProduce = 500;
	   @Override
	  public void updateUI() {
	    this.useAutoUI();
	  }
	   
	  @Override
	  public void visualUpdate(boolean nearbyPlayer) {

	    //setting up the visual representation of the device
	    visualIconUpdate(nearbyPlayer, Material.GOLDEN_PICKAXE, 0.5);
	  }   
	  
	  @Override
	  public void cleanup() {
		  if(item != null){
			  item.remove();
		  }	  
	  }
	  
	  /**
	   * Rebuilt when needed from setRZ or the nearest zone, since it is not serialized.
	   */
	  transient private ResourceZone rz = null;
	
	  @Override
	  public void action() {
		  // Oil is moved out before the distance check, so a distant drill still empties its tank
		  // even when it stops mining.
		  if(isPowered() && getGrid().hasPower(this.getActionPower())) {
				moveOil();
			    // A closestPlayerDistance beyond 128 halts mining only when the global disable
			    // flag is on.
			    if(MineMain.disableDeepDrillsUnloaded && closestPlayerDistance > 128)
			    	return;
			    // A zone whose isSave() is false is dropped along with its remembered name,
			    // forcing a fresh lookup below.
			    if(rz != null && !rz.isSave()) {
			    	rz = null;
			    	setRZ = null;
			    }
			    if(rz == null) {
			    	// The remembered file name is tried first, so a chosen zone survives reloads.
			    	// If no zone carries that name any more, the name is cleared and the nearest
			    	// zone is taken and remembered instead.
			    	if(setRZ != null) {
			    		for(ResourceZone nearby : ResourceZone.getAllResourceZones()) {
			    			if(nearby.getFileName().equals(setRZ)) {
				    			rz = nearby;
				    			break;
			    			}
			    		}
			    		if(rz == null)
			    			setRZ = null;
			    	}
			    	if(rz == null) {			    		
						rz = ResourceZone.getNearResourceZone(this.getLocation());
						if(rz != null)
							setRZ = rz.getFileName();
			    	}
				}
				
				if(rz != null) {
					// Zones whose resource type contains "uranium" in any case need sulfuric acid;
					// every other zone needs lubricant.
					LiquidType requiredType = LiquidType.LUBRICANT;
					if(rz.getResourceType().toLowerCase().contains("uranium")) {
						requiredType = LiquidType.SULFURIC_ACID;
					}
					if(getStoredLiquid(requiredType) >= DeepDrill.neededLiquid) {					
						if(rz.getStoredResource() > 0) {
							ArrayList<ItemStack> picks = getPicks();
							if(picks.size() > 0) {
								boolean oil = rz.getResourceType().equals("OIL");
								if(!oil) {
									if(this.getOutputSlot() != -1) {
										
										// Each non-oil action takes one unit from the zone and
										// yields one resource item, then charges power, 5 of the
										// required liquid and durability from one pick.
										rz.extractResource(1);

										ItemStack drillStack = rz.getResourceStack(1);
										this.productivityResult(drillStack);
										getInventory().setItem(this.getOutputSlot(), drillStack);
										this.logItem(drillStack);
										getGrid().consumePower(this, getActionPower());
										setConsumingPower(true);
										removeLiquid(requiredType, DeepDrill.neededLiquid);
										getGrid().getLogger().logLiquid(requiredType, -DeepDrill.neededLiquid);
										// Only the first matching pick in the input slots is worn
										// down.
										MineUtil.damageItemStack(picks.get(0), this.getLocation(), this.getInventory());
										if(TUMaths.isPlayerNearby(this.getLocation(), MineMain.closeDistance))
											this.getLocation().getBlock().getWorld().playSound(this.getLocation(), Sound.BLOCK_CALCITE_BREAK, 0.5f, .8f);	
										this.incrementProductivity();
									}else {
										this.setFailReason("No output slot");
									}
								}else {
									// Oil extraction fills the tank's remaining room in one
									// action: with a 500 maximum and 120 stored, 380 is taken from
									// the zone and 380 is added, or 760 on a productivity tick.
									int needed = this.getMaxLiquid(LiquidType.OIL) - this.getStoredLiquid(LiquidType.OIL);
									if(needed > 0) {
										rz.extractResource(needed);
										int addAmount = needed;
										if(this.productivityTick()) {
											addAmount *= 2;
										}
										this.addLiquid(LiquidType.OIL, addAmount);
										this.getGrid().getLogger().logLiquid(LiquidType.OIL, addAmount);
										getGrid().consumePower(this, getActionPower());
										setConsumingPower(true);
										removeLiquid(requiredType, 10);
										MineUtil.damageItemStack(picks.get(0), this.getLocation(), this.getInventory());
										if(TUMaths.isPlayerNearby(this.getLocation(), MineMain.closeDistance))
									    	 this.getLocation().getBlock().getWorld().playSound(this.getLocation(), Sound.BLOCK_CALCITE_BREAK, 0.5f, .8f);
										this.incrementProductivity();
									}else {
										this.setFailReason("No space for liquid output");
									}
								}
							}else {
								this.setFailReason("Iron Pickaxe or better missing");
							}
						}else {
							this.setFailReason("Resource zone is empty.");							
						}
					}else {
						this.setFailReason("Need 5 " + requiredType);
					}
				}else {
					this.setFailReason("No resource vein found.");
				}
		  }
	  }
	
	private void moveOil() {
		if(this.getStoredLiquid(LiquidType.OIL) > 0 && isPowered()) {
			LiquidUtil.moveLiquids(this, LiquidType.OIL);
		}
	}
	
	/**
	 * Collects valid iron, diamond or netherite pickaxes from the input items, in slot order.
	 */
	private ArrayList<ItemStack> getPicks(){
		ArrayList<ItemStack> picks = new ArrayList<ItemStack>();
		for(ItemStack stack : this.getInputItems()) {
			if(TUItems.isValid(stack) && 
				(stack.getType().equals(Material.IRON_PICKAXE) || 
				 stack.getType().equals(Material.DIAMOND_PICKAXE)||
				 stack.getType().equals(Material.NETHERITE_PICKAXE))) {
				picks.add(stack);
			}
		}
		return picks;
	}

	/**
	 * Returns every block location in the inclusive box between two corners, with x outermost and
	 * z innermost, all in corner1's world: corners (0,0,0) and (1,2,1) give 2*3*2 = 12 locations.
	 */
	public static ArrayList<Location> generateLocationsInArea(Location corner1, Location corner2) {
	    ArrayList<Location> locations = new ArrayList<>();
	    
	    int minX = Math.min(corner1.getBlockX(), corner2.getBlockX());
	    int minY = Math.min(corner1.getBlockY(), corner2.getBlockY());
	    int minZ = Math.min(corner1.getBlockZ(), corner2.getBlockZ());
	    
	    int maxX = Math.max(corner1.getBlockX(), corner2.getBlockX());
	    int maxY = Math.max(corner1.getBlockY(), corner2.getBlockY());
	    int maxZ = Math.max(corner1.getBlockZ(), corner2.getBlockZ());
	    
	    for (int x = minX; x <= maxX; x++) {
	        for (int y = minY; y <= maxY; y++) {
	            for (int z = minZ; z <= maxZ; z++) {
	                locations.add(new Location(corner1.getWorld(), x, y, z));
	            }
	        }
	    }
	    
	    return locations;
	}
	/**
	 * Not transient, so the chosen zone's file name is serialized with the device and used to
	 * rebuild rz.
	 */
	private String setRZ = null;
	@Override
	public void onUIClick(InventoryClickEvent event) {
		// Slot 13 moves the target to the zone after the current one in the nearby list. If the
		// current zone is last, the loop ends with next still true and the selection wraps to the
		// first zone. If rz is not in the list, the selection stays unchanged.
		if(event.getSlot() == 13) {
			if(rz != null) {
				boolean next = false;
				ArrayList<ResourceZone> zones = ResourceZone.getNearResourceZones(this.getLocation());

				for(ResourceZone nearby : zones) {
					if(next) {
						rz = nearby;
						setRZ = nearby.getFileName();
						next = false;
						break;
					}
					if(nearby.equals(rz)) {
						next = true;
					}
				}
				if(next && zones.size() > 0) {
					rz = zones.get(0);
					setRZ = zones.get(0).getFileName();
				}
			}else {
				// With no current zone, the first nearby zone is chosen, but setRZ is left as it
				// was.
				ArrayList<ResourceZone> zones = ResourceZone.getNearResourceZones(this.getLocation());
				if(zones.size() != 0)
					rz = zones.get(0);
			}
			Player player = (Player) event.getWhoClicked();
			player.playSound(player, Sound.UI_BUTTON_CLICK, 1, 1);
			updateUI();
		}

	}
	@Override
	public ArrayList<String> extraInfoLore(){
		ArrayList<String> lore = new ArrayList<String>();
		if(rz == null)
			return lore;

		if(!rz.getResourceType().toLowerCase().contains("uranium")) {
		
			lore.add(MineUtil.colon(" Lubricant", "" + getStoredLiquid(LiquidType.LUBRICANT)));
			if(rz.getResourceType().equals("OIL")) {
				lore.add(MineUtil.colon(" Oil", getStoredLiquid(LiquidType.OIL) + "/" + 
												this.getMaxLiquid(LiquidType.OIL)));
			}
		}else {
			lore.add(MineUtil.colon(" Sulfric Acid", "" + getStoredLiquid(LiquidType.SULFURIC_ACID)));
		}
		
		lore.add(" ");
		lore.add(MineItems.whiteBold() +  " Mineable Resource Zones");
		ArrayList<ResourceZone> zones = ResourceZone.getNearResourceZones(this.getLocation());
		for(ResourceZone rz : zones) {
			if(this.rz.equals(rz)) {
				lore.add(ChatColor.WHITE + "  > " + TUMaths.simplifyNumber(rz.getStoredResource()) + " " + rz.getResourceType());
			}else {
				lore.add(ChatColor.WHITE + "    " + TUMaths.simplifyNumber(rz.getStoredResource()) + " " + rz.getResourceType());				
			}
		}
		if(zones.size() > 1) {
			lore.add(" ");
			lore.add(ChatColor.YELLOW + "  -> Click to cycle target resource zone");
		}
		return lore;
	}
}

/*
 * Player teleporter device that links to one other teleporter and charges grid power for each
 * trip. The link is stored as a location string (attached) and parsed lazily into attachedLoc;
 * setAttached clears that cache. On each powered tick, action() checks the link and recomputes
 * lastTPPrice from distance, world and ship-core data, and teleport() later charges that cached
 * price. Clicking slot 13 of the device UI either opens a scrolling selector of other authorized
 * teleporters, where a click sets the link, or asks for a new name in chat. teleportCostTo repeats
 * the price rules for any target, so the selector can show costs before linking.
 */
package com.MT.xxxtrigger50xxx.Devices.Transport;

import com.MT.triggersUtility.ChatInput;
import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterfaceScrolling;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.ShipCore;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.LocaleUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.Planets.PlanetHandler;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class HumanTeleporter extends Device{
	private static final long serialVersionUID = 7111971120728037017L;
	
	/**
	 * Action power 1 is the device's base setting; a trip instead draws lastTPPrice through
	 * teleport().
	 */
	public HumanTeleporter(Location loc) {
		super(loc);
		this.setMaterial("CHISELED_STONE_BRICKS");
		this.deviceName = "Human Teleporter";
		this.setActionTimer(1);
		this.setGridRange(5);
		this.setUseUI(true);
		this.setRefreshInv(false);
		this.setIdlePower(3);
		this.setActionPower(1);
		this.useAutoSlots();
		this.updateDeviceHeadItem();
		this.setModuleSlots(3);
		this.setUseProdModules(false);
		this.setUseSpeedModules(false);
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.ENDER_PEARL, 1.0);
	}

	@Override
	public void updateUI() {
	    useAutoUI();
	}

	/**
	 * Price of the next trip in grid power. action() recomputes it on each powered tick and the
	 * device lore shows it; it keeps its last value while the device is unpowered or unlinked.
	 */
	public int lastTPPrice = 0;

	/**
	 * Adds the price, this teleporter's name and the linked teleporter's name to the device info.
	 * The link counts only if the device at the stored location is a HumanTeleporter, and missing
	 * names read "Not Set".
	 */
	@Override
	public ArrayList<String> extraInfoLore() {
	    ArrayList<String> lore = TUItems.basicLore(MineUtil.colon(" Teleport Power", "" + lastTPPrice));
	    String name = "Not Set";
		if(this.getTeleporterName() != null) {
	    	name = this.getTeleporterName();
	    }
		
		HumanTeleporter device = null;
		if(this.getAttachedLocation() != null) {
			Device attachedDevice = Device.getDevice(this.getAttachedLocation());
			if(attachedDevice instanceof HumanTeleporter) {
				device = (HumanTeleporter) attachedDevice;
			}
		}
		String targetName = "Not Set";
		if(device != null) {
			targetName = device.getTeleporterName();
		}
		
		lore.add(MineUtil.colon(" Teleporter Name", name));
		lore.add(MineUtil.colon(" Linked Name", targetName));
		
		lore.add(MineUtil.colon(" Left Click", "Link Teleporter"));
		lore.add(MineUtil.colon(" Right Click", "Change Name"));
			
		return lore;
	}

	@Override
	public void cleanup() {
	    if (item != null) item.remove();
	}
	
	/**
	 * Environment name of this teleporter's world, read once on first use and then reused for the
	 * Nether halving check.
	 */
	String worldType = null;
	@Override
	public void action() {
		if(!this.isPowered()) return;
		
		Location attached = getAttachedLocation();
		if(attached != null) {
		    Device device = Device.getDevice(attached);
		    // A stored location with no device left is unlinked here, so from the next tick on the
		    // else branch below reports the same fail reason.
		    if (device == null) {
		        this.setAttached(null);
		        this.setFailReason("No attached teleporter");
		    } else {
		        if(worldType == null) {
	                worldType = this.getLocation().getWorld().getEnvironment().toString();
	            }

	            // Cross-world links start at a flat 1000. If either end is in the space world and
	            // the placer has a ship core near that end, the price becomes half the core's
	            // distance to the planet of the other world, truncated and raised to at least 50.
	            // For example, distance 60 gives 30, which is raised to 50, and distance 300 gives
	            // 150.
	            if(!this.getLocation().getWorld().equals(this.getAttachedLocation().getWorld())) {
	                lastTPPrice = 1000;

	                    if(this.getLocation().getWorld().getName().equals("MT_world_space")) {
	                        ShipCore core = null;
	                        ArrayList<ShipCore> nearby = ShipCore.getCores(this.getPlacerUUID(), this.getLocation());
	                        if(nearby.size() > 0) {
	                            core = nearby.get(0);
	                        }
	                        if(core != null) {
	                            String otherWorld = this.getAttachedLocation().getWorld().getName();
	                            String planetName = PlanetHandler.getPlanetByWorld(otherWorld).getPlanetName();

	                            int power = (int) (core.getDistanceToTargetPlanet(planetName) / 2.0);
	                            if(power < 50) {
	                                power = 50;
	                            }
	                            lastTPPrice = power;
	                        }
	                    }

	                    if(this.getAttachedLocation().getWorld().getName().equals("MT_world_space")) {
	                        ShipCore core = null;
	                        ArrayList<ShipCore> nearby = ShipCore.getCores(this.getPlacerUUID(), this.getAttachedLocation());
	                        if(nearby.size() > 0) {
	                            core = nearby.get(0);
	                        }
	                        if(core != null) {
	                            String otherWorld = this.getLocation().getWorld().getName();
	                            String planetName = PlanetHandler.getPlanetByWorld(otherWorld).getPlanetName();

	                            int power = (int) (core.getDistanceToTargetPlanet(planetName) / 2.0);
	                            if(power < 50) {
	                                power = 50;
	                            }
	                            lastTPPrice = power;
	                        }
	                    }
	            } else {
	                // Same world: one eighth of the Manhattan distance, truncated. For example,
	                // 400 blocks cost 50 and anything under 8 blocks costs 0.
	                lastTPPrice = (int) (TUMaths.getManhattanDistance(this.getLocation(), this.getAttachedLocation()) * 0.125);
	            }
	            // Teleporters in the Nether pay half, using integer division, so 50 becomes 25 and
	            // 1 becomes 0.
	            if(worldType.equals("NETHER") && lastTPPrice != 0) {
	                lastTPPrice = lastTPPrice / 2;
	            }
		    }
		    			
		} else {
			this.setFailReason("No attached teleporter");
		}
		
	}
	
	/**
	 * Computes the same price as action() for any target without storing it. On the space side of
	 * this teleporter it uses getCore() instead of scanning getCores. It also reads the world
	 * environment on every call rather than the cached worldType.
	 */
	private int teleportCostTo(Location target) {
		int price = 1000;

        if(!this.getLocation().getWorld().equals(target.getWorld())) {
            if(this.getLocation().getWorld().getName().equals("MT_world_space")) {
                ShipCore core = this.getCore();
                if(core != null) {
                    String otherWorld = target.getWorld().getName();
                    String planetName = PlanetHandler.getPlanetByWorld(otherWorld).getPlanetName();

                    int power = (int) (core.getDistanceToTargetPlanet(planetName) / 2.0);
                    if(power < 50) {
                        power = 50;
                    }
                    price = power;
                }
            }

            if(target.getWorld().getName().equals("MT_world_space")) {
                ShipCore core = null;
                ArrayList<ShipCore> nearby = ShipCore.getCores(this.getPlacerUUID(), target);
                if(nearby.size() > 0) {
                    core = nearby.get(0);
                }
                if(core != null) {
                    String otherWorld = this.getLocation().getWorld().getName();
                    String planetName = PlanetHandler.getPlanetByWorld(otherWorld).getPlanetName();

                    int power = (int) (core.getDistanceToTargetPlanet(planetName) / 2.0);
                    if(power < 50) {
                        power = 50;
                    }
                    price = power;
                }
            }
        } else {
            price = (int) (TUMaths.getManhattanDistance(this.getLocation(), target) * 0.125);
        }
        if(this.getWorld().getEnvironment().toString().equals("NETHER") && price != 0) {
            price = price / 2;
        }
        return price;
	}
	
	/**
	 * Cache of the parsed link. It is transient, so after a reload it is rebuilt from the
	 * persisted string on the first getAttachedLocation call.
	 */
	private transient Location attachedLoc = null;
	private String attached = null;
	
	public Location getAttachedLocation() {
		if(attachedLoc != null) {
			return this.attachedLoc;
		} 
		if(attached != null ) {
			attachedLoc = TUMaths.getStringLocation(attached);
			return this.attachedLoc;
		}
		return null;
	}

	
	public String getAttached() { 
		return attached;
	}
	
	/**
	 * Clearing the cache first makes the next getAttachedLocation parse the new string; passing
	 * null unlinks the teleporter.
	 */
	public void setAttached(String attached) {
		this.attachedLoc = null;
		this.attached = attached;
	}
	
	/**
	 * True only when a link is stored and the device at that location is a HumanTeleporter, not
	 * just any device.
	 */
	public boolean isAttached() {
		Location attached = getAttachedLocation();
		if(attached != null) {
			Device device = Device.getDevice(attached);
			if(device instanceof HumanTeleporter) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Also requires the linked teleporter to be powered; this teleporter's own power is not
	 * checked here.
	 */
	public boolean canTeleport() {
		if(isAttached()) {
			Device device = Device.getDevice(getAttachedLocation());
			if(device instanceof HumanTeleporter ht) {
                return ht.isPowered();
			}
		}
		return false;
	}
	
	/**
	 * Checks only that a link location exists and does not call canTeleport. It draws the
	 * lastTPPrice computed on the most recent tick, then places the player at the block centre one
	 * block above the linked device, keeping the player's yaw and pitch.
	 */
	public void teleport(Player who) {

		if(getAttachedLocation() != null) {
			getGrid().consumePower(this, this.lastTPPrice);
			this.setConsumingPower(true);
			Location tpLoc = getAttachedLocation().clone().add(0.5, 1, 0.5);
			tpLoc.setYaw(who.getEyeLocation().getYaw());
			tpLoc.setPitch(who.getEyeLocation().getPitch());
			who.teleport(tpLoc);
			who.getWorld().playSound(who.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0F, 1.0F);
		}
		
	}
	
	private transient Item item;

	@Override
	public void onUIClick(InventoryClickEvent event) {
		Player player = (Player) event.getWhoClicked();
		
	    // On slot 13, a left click opens the link selector. Any other click asks for a new name
	    // through chat; the name is applied, the UI is refreshed and the device inventory reopens.
	    if(event.getSlot() == 13) {
	    	if(event.isLeftClick()) {
	    		((Player) event.getWhoClicked()).playSound(event.getWhoClicked(), Sound.UI_BUTTON_CLICK, 1.0F, 1.0F);
	    		
	    		openHumanTeleporterSelect(player);
	    	}else {
	    		class chatInput extends ChatInput{

					public chatInput(String startMessage, boolean numbersonly) {
						super(startMessage, numbersonly);
					}

					@Override
					public void inputAction(String message) {
						HumanTeleporter.this.setTeleporterName(message);
						HumanTeleporter.this.updateUI();
						HumanTeleporter.this.openDeviceInventory(player);
					}
	    			
	    		}
	    		chatInput input = new chatInput("Enter the desired name in chat now!", false);
				input.start(player);
	    	}
	    }
	}
	
	 /**
	  * Lists every Human Teleporter the player is authorized for, except this one, in a six-row
	  * scrolling menu. Slots 0-44 hold entries. The bottom row holds panes, the scroll buttons at
	  * 47 and 51, the return arrow at 49 and the info box at 53.
	  */
	 public void openHumanTeleporterSelect(Player player) {
		 ItemStack pane = MainMenu.createGoldPane();
		 ArrayList<Device> allByType = Device.getDevices("Human Teleporter");
		 ArrayList<Device> devices = new ArrayList<Device>();
		 for(Device device : allByType) {
			 if(device.isAuthorized(player)) {
				 if(device == this) {
					 continue;
				 }
				 devices.add(device);
			 }
		 }
		 
		 // Maps the index passed to defineScrolling to its teleporter, so a click can be resolved
		 // back to a device.
		 HashMap<Integer, HumanTeleporter> stacks = new HashMap<Integer, HumanTeleporter>();
		 class leaderScroller extends TUInterfaceScrolling {

			public leaderScroller(String name, int rows) {
				super(name, rows);
			}
			
			/**
			 * A target is out of range only when it is in the same world, farther than
			 * MineMain.humanTeleportRange, and that range is not -1; targets in another world
			 * always count as in range.
			 */
			private boolean inRange(Device target) {
				int distance = TUMaths.getManhattanDistance(target.getLocation(), HumanTeleporter.this.getLocation());
				boolean otherWorld = !target.getWorld().equals(HumanTeleporter.this.getWorld());
				if(distance > MineMain.humanTeleportRange && MineMain.humanTeleportRange != -1 && !otherWorld) {
					return false;
				}
				return true;
			}
			@Override
			public ItemStack defineScrolling(int i) {
				if(devices.size() > i) {
					HumanTeleporter targetTeleporter = (HumanTeleporter) devices.get(i);
					stacks.put(i, targetTeleporter);
					// A throwaway instance with no location is built only to get the device item
					// for the icon.
					ItemStack stack = new HumanTeleporter(null).getDeviceStack();
					ItemMeta im = stack.getItemMeta();
					ArrayList<String> lore = new ArrayList<String>();
					lore.add(MineUtil.colon(" Teleport Cost", HumanTeleporter.this.teleportCostTo(targetTeleporter.getLocation()) + ""));
					String name = targetTeleporter.getTeleporterName();
					if(name == null) {
						name = "Not Set";
					}
					lore.add(MineUtil.colon(" Teleporter Name", name));
					lore.add(" ");
					if(!inRange(targetTeleporter)) {
						lore.add(MineItems.redBold() + " To Far");
					} else {
						lore.add(MineItems.greenBold() + " In Range");
					}
					im.setLore(lore);
					stack.setItemMeta(im);
					
					

					TUItems.setName(stack, MineItems.uiTitle() + name);
					return stack;
				}
				return null;
			}

			@Override
			public void scrollingActionClick(Player player, ItemStack item, InventoryClickEvent event) {
				// Rebuilds the entry index from the slot plus the page offset; for example, slot 3
				// on page 1 with a 45-slot page gives key 48.
				HumanTeleporter selectedTeleporter = stacks.get(event.getSlot()  + (this.getPage()*this.getPageSize()));
				
				// Clicking an out-of-range entry does nothing, so no link is set.
				if(!inRange(selectedTeleporter)) {
					return;
				}
				
				HumanTeleporter.this.setAttached(TUMaths.locationString(selectedTeleporter.getLocation()));
				// This flag is true when both teleporters share a world. In that case, or when
				// either end is in space, the Human_Teleporter_Linked message is sent; otherwise
				// Human_Teleporter_World_Linked is sent.
				boolean otherWorld = HumanTeleporter.this.getWorld().equals(selectedTeleporter.getWorld());
				
				if(otherWorld || HumanTeleporter.this.inSpace() || selectedTeleporter.inSpace()) {
					MineUtil.sendMessage(player, LocaleUtil.messageText("Human_Teleporter_Linked"));
				} else {
					MineUtil.sendMessage(player, LocaleUtil.messageText("Human_Teleporter_World_Linked"));
				}
				
				HumanTeleporter.this.openDeviceInventory(player);
				
			}
			 
		 }
	     leaderScroller face = new leaderScroller(MineItems.uiTitle() + "Human Teleporter Selector", 6);
		 face.addComponent(MineUtil.createInfoComponent(53, "You can see any Huamn Teleporter you have placed! Others can use device sharing for your their human teleporters to appear here to!"));
		 

	     // Fills the bottom row with panes, skipping slots 47, 49, 51 and 53, which hold the
	     // controls.
	     for(int i = 45; i <= 53; i++) {
	    	 if(i == 47 || i == 51 || i == 53 || i == 49) {
	    		 continue;
	    	 }
	    	 face.addComponent(new TUIComponent(i, pane));
	     }
			     
		 ArrayList<Integer> scrollingSlots = new ArrayList<Integer>();
		 for(int j = 0; j <= 44; j++) {
			 scrollingSlots.add(j);
		 }
		 face.setScrollingSlots(scrollingSlots);
			     
		 TUIComponent leftScroller;
		 // The scroll buttons' own click handler only plays a sound; they are passed to
		 // setLeftComp and setRightComp below.
		 class leftScroll extends TUIComponent {

			public leftScroll(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}

			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0F, 1.0F);
			}
			 
		 }
		 leftScroller = new leftScroll(47, MineUtil.getLeftScollingStack());
		     
		 TUIComponent rightScroller;
		 class rightScroll extends TUIComponent {

			public rightScroll(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}

			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0F, 1.0F);
			}
			 
		 }
		 rightScroller = new rightScroll(51, MineUtil.getRightScrollingStack());
		     
	     TUIComponent returnButt; 
	     class returnButton extends TUIComponent{

			public returnButton(int slot, ItemStack linkStack) {
				super(slot, linkStack);
			}

			@Override
			public void onLeftClick(Player player) {
				player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0F, 1.0F);

				HumanTeleporter.this.openDeviceInventory(player);
			}
	    	 
	     }
	     returnButt = new returnButton(49, MainMenu.createReturnArrow());
	     face.addComponent(returnButt);
			     
		 face.addComponent(leftScroller);
		 face.addComponent(rightScroller);
			     
		 face.setLeftComp(leftScroller);
		 face.setRightComp(rightScroller);
	     face.updateScrolling();
		 face.openInterface(player);
	     
	 }
	 
	 /**
	  * Registers an advanced recipe: one Advanced Circuit, seven Steel Plates and an ender pearl
	  * make one teleporter item.
	  */
	 public static void addRecipe() {
		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Advanced Circuit"));
		ings.add(MineItems.getIndustrialItem("Steel Plate", 7));
		ings.add(new ItemStack(Material.ENDER_PEARL));

		RecipeUtils.addDefaultRecipe(new HumanTeleporter(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, false);
	}

	/**
	 * Persisted display name set through chat; null is shown as "Not Set".
	 */
	private String name; 
	public String getTeleporterName() {
		return name;
	}
	
	public void setTeleporterName(String name) {
		this.name = name;
	}
	
}

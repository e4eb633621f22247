/*
 * Feeds nearby animals from its input items so they breed, with support for RoseStacker stacks
 * when MineMain.usingRoseStacker is set. action() makes two passes: it first scans entities in a
 * cube of range 5, counting totals per type and collecting adults not on cooldown, then feeds at
 * most one of them with a matching breed item. Loose animals are put into love mode, while stacked
 * animals get babies split off the stack and an entry in a static cooldown map keyed by stack. The
 * counters and the needs set written by action() are shown by updateUI() in the info icon.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.PluginSupport.RoseStackerSupport;

import dev.rosewood.rosestacker.stack.StackedEntity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class AutoBreeder extends Device
{
	private static final long serialVersionUID = 7571974070728037017L;

	public AutoBreeder(Location loc)
	{
		super(loc);
		
		//Base params
		setMaterial("CHERRY_SLAB");
		deviceName = "Auto Breeder";
		setActionTimer(5);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(5);
		useAutoSlots();
		setPollutionGen(1);
		
		//Module slots
		setModuleSlots(3);
		setUseProdModules(false);
		
		//Renders
		displayYScaleShift = -1;
		updateDeviceHeadItem();
	
	}

	public void updateUI()
	{
		useAutoUI();
		ItemStack icon = this.createInfoIcon();
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(" ");
		// Both figures come from the most recent action call, which resets them each time.
		lore.add(MineUtil.colon(" Animals On Cooldown", cooldownAnimals + ""));
		lore.add(MineUtil.colon(" Total Adult Animals", lastAdultCount + ""));
		// needs is transient and can be null, so the guard keeps the lore from failing.
		if(needs != null && needs.size() > 0)
		{
			lore.add(" ");
			for(String str : needs)
			{
				lore.add(" " + ChatColor.YELLOW + str);
			}
		}
		TUItems.addLore(icon, lore);
		// Written after useAutoUI so this icon replaces whatever the auto UI put in slot 13.
		this.getInventory().setItem(13, icon);
	}
	
	@Override
	public void visualUpdate(boolean activeAction) 
	{
		//Icon update
		visualIconUpdate(activeAction, Material.WHEAT, 0.5);	
	}
	
	private transient Item item = null;
	
	@Override
	public void cleanup()
	{
		if(item != null)
		{
			item.remove();
		}
	}
	
	/**
	 * Remembers stacked animals that are recently fed. 
	 */
	private static final Map<StackedEntity, Long> stackBreedCooldowns = new HashMap<>();

	/** Up to 5 minutes wait until a stacked animal can be fed again */
	private static final long BREED_COOLDOWN_MS = 300_000;

	/**
	 * Holds one message per animal type that had no usable food in the last action; replaced
	 * wholesale at the end of each call.
	 */
	private transient HashSet<String> needs = new HashSet<>();
	private int cooldownAnimals  = 0;
	private int lastAdultCount = 0;
	
	@Override
	public void action()
	{
		// Reset before the early returns, so an unpowered or unloaded breeder reports zero.
		cooldownAnimals = 0;
		lastAdultCount = 0;
		if(!isPowered()) return;
	
		if(!isChunkLoaded()) return;

		long now = System.currentTimeMillis();

		// Cleanup expired stack cooldowns
		stackBreedCooldowns.entrySet().removeIf(e -> now >= e.getValue());

		boolean hasAnimals = false;
		boolean fedAnything = false;
		boolean hadCooldownAnimal = false;
		boolean playSound = false;
		
		HashSet<String> couldntFeed = new HashSet<>();

		Map<EntityType, Integer> totalsByType = new EnumMap<>(EntityType.class);
		List<Animals> breedableAnimals = new ArrayList<>();

		// Collect entities being near the breeder 
		for (Entity entity : MineUtil.getEntitiesInCubeRange(this.getLocation(), 5))
		{
			// Scanning stops as soon as the grid cannot supply action power, leaving later
			// entities uncounted.
			if (!this.getGrid().hasPower(this.getActionPower())) break;
			if (!(entity instanceof Animals animal)) continue;
			hasAnimals = true;

			EntityType type = animal.getType();

			StackedEntity sent = null;
			int stackAmount = 1; // default for no RoseStacker
			if (MineMain.usingRoseStacker)
			{
				sent = RoseStackerSupport.getAPI().getStackedEntity(animal);
				if (sent != null)
				{
					stackAmount = sent.getStackSize();
				}
			}
			// Totals grow before the adult and cooldown checks, so babies and animals on cooldown
			// count toward the limit too.
			totalsByType.merge(type, stackAmount, Integer::sum); // increment the total amount of animals of same type

			// Uses the running total, so with breederLimit 10 and twelve cows, the first nine
			// scanned can still be collected and only later ones are skipped.
			if (totalsByType.get(type) >= MineMain.breederLimit) continue; // Pre-emptively skip animals where breeder limit is reached

			if (!animal.isAdult()) continue;

			// A stack of size one is treated as a loose animal and uses the vanilla breed checks.
			boolean stacked = (sent != null && sent.getStackSize() > 1);
			lastAdultCount += (stacked) ? sent.getStackSize() : 1;

			if (stacked)
			{
				if (stackBreedCooldowns.containsKey(sent))
				{
					cooldownAnimals += sent.getStackSize();
					hadCooldownAnimal = true;
					continue;
				}
			}
			else
			{
				// A loose animal is skipped if it cannot breed yet or is already in love mode from
				// an earlier feed.
				if (!animal.canBreed() || animal.getLoveModeTicks() > 0)
				{
					cooldownAnimals++;
					hadCooldownAnimal = true;
					continue;
				}
			}
			breedableAnimals.add(animal);
		}

		// Stacker mode: feed actual stack entities
		// Vanilla mode: feed loose entities
		animalLoop:
		for (Animals animal : breedableAnimals)
		{
			StackedEntity sent = null;
			if (MineMain.usingRoseStacker)
			{
				// Looked up again because the list holds only the Animals, not their stacks.
				sent = RoseStackerSupport.getAPI().getStackedEntity(animal);
			}
			boolean stacked = (sent != null && sent.getStackSize() > 1);

			// Try feeding every input item until one works for the current animal
			for (ItemStack stack : this.getInputItems())
			{
				if (stack == null || !animal.isBreedItem(stack)) continue;

				if (stacked)
				{
					// Each pair of adults can make one baby for 2 food
					int adultCount = sent.getStackSize();
					// Worked example: 7 adults give 3 pairs; 5 food gives 2 babies; min is 2,
					// costing 4 food.
					int possiblePairs = adultCount / 2;
					if (possiblePairs <= 0) continue;
					int availableFood = stack.getAmount();
					int maxBabiesFromFood = availableFood / 2;
					int babiesToSpawn = Math.min(possiblePairs, maxBabiesFromFood);

					if (babiesToSpawn <= 0) continue;
					int totalFeedCost = babiesToSpawn * 2; // each baby costs 2 food

					// Cosmetic feedback
					if (MinetorioListener.isPlayerNearby1DOPT(this.getLocationREADONLY(), MineMain.nearDistance))
					{
						MineUtil.spawnParticleLine(TUMaths.centerLocation(this.getLocation(), 0.8), animal.getEyeLocation(), MineMain.version.getDrippingLavaParticle(), 1, 0.5);
						playSound = true;
					}

					// Consume power and items, and log the item use
					this.getGrid().consumePower(this, this.getActionPower());
					this.setConsumingPower(true);

					this.logItem(stack, -totalFeedCost);
					TUMaths.removeStackAmount(this.getInventory(), stack, totalFeedCost);

					//Spawn the babies
					for (int i = 0; i < babiesToSpawn; i++)
					{
						// Growing the stack by one and splitting one off leaves the adult count
						// unchanged, and the split entity becomes the baby.
						sent.increaseStackSize(1, false);
						StackedEntity split = sent.decreaseStackSize();
						Animals baby = (Animals) split.getEntity();
						baby.setBaby();
						sent.getStackSettings().applyStackProperties(baby, baby);
					}
					// Scale cooldown by fraction of breedable animals fed
					int adultsFed = babiesToSpawn * 2;
					// The cooldown scales with the share of adults fed: 4 of 7 gives 300000 * 4 /
					// 7, about 171428 ms.
					long cooldown = (long) (BREED_COOLDOWN_MS * ((double) adultsFed / adultCount));
					stackBreedCooldowns.put(sent, now + cooldown);

					fedAnything = true;
				}
				else
				{
					// A loose animal costs one item per feed and power once, no matter how many
					// items the stack holds.
					if (stack.getAmount() < 1) continue;
					if (MinetorioListener.isPlayerNearby1DOPT(this.getLocationREADONLY(), MineMain.nearDistance))
					{
						MineUtil.spawnParticleLine(TUMaths.centerLocation(this.getLocation(), 0.8), animal.getEyeLocation(), MineMain.version.getDrippingLavaParticle(), 1, 0.5);
						playSound = true;
					}
					this.getGrid().consumePower(this, this.getActionPower());
					this.setConsumingPower(true);

					// Removing the item
					this.logItem(stack, -1);
					TUMaths.removeStackAmount(this.getInventory(), stack, 1);

					// Start breeding cooldown on the animal.
					animal.setLoveModeTicks(600); //Lasts for 30 seconds

					fedAnything = true;
				}
				// One feeding action per action cycle
				break;
			}

			// If no input item worked for this animal, its type is recorded as missing food and
			// the next animal is tried.
			if (!fedAnything)
			{
				couldntFeed.add("Missing " + TUMaths.capitalize(animal.getType().name().toLowerCase()) + " food!");
				continue animalLoop;
			}
			break; // already fed one animal this cycle
		}

		// Replacing the set clears messages for types that have since been fed or have left the
		// range.
		this.needs = couldntFeed;
		if(playSound)
		{
			this.getLocation().getWorld().playSound(getLocation(), Sound.ENTITY_ITEM_PICKUP, 1, 1);
		}
		if (!hasAnimals)
		{
			this.setFailReason("No Animals Nearby");
			this.spawnInactiveParticles();
		}
		else if (!fedAnything && hadCooldownAnimal)
		{
			this.setFailReason("Animals on feed cooldown");
			this.spawnInactiveParticles();
		}
	}

}

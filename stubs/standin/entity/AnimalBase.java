// Stand-in server runtime: a breedable animal (breed items per kind, love mode; two adults in love nearby make a baby).
package standin.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.inventory.ItemStack;

public class AnimalBase extends AgeableBase implements Animals {

    private int loveModeTicks;

    public AnimalBase(EntityType type, UUID uniqueId, Location location) {
        super(type, uniqueId, location);
    }

    @Override
    public boolean canBreed() {
        return getAge() == 0;
    }

    @Override
    public int getLoveModeTicks() {
        return loveModeTicks;
    }

    @Override
    public void setLoveModeTicks(int ticks) {
        loveModeTicks = Math.max(0, ticks);
    }

    /** Cows, mooshrooms and sheep eat wheat; chickens eat seeds. */
    @Override
    public boolean isBreedItem(ItemStack stack) {
        if (stack == null) return false;
        String material = stack.getType().name();
        switch (getType()) {
            case CHICKEN:
                return material.equals("WHEAT_SEEDS") || material.equals("MELON_SEEDS") || material.equals("PUMPKIN_SEEDS")
                        || material.equals("BEETROOT_SEEDS") || material.equals("TORCHFLOWER_SEEDS") || material.equals("PITCHER_POD");
            default:
                return material.equals("WHEAT");
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (!isValid() || loveModeTicks <= 0) return;
        loveModeTicks--;
        if (loveModeTicks > 0 && isAdult()) breedWithNearbyPartner();
    }

    /** An adult of the same kind in love within 8 blocks: both get a 5-minute cool-down and a baby is born. */
    private void breedWithNearbyPartner() {
        for (Entity other : getNearbyEntities(8, 8, 8)) {
            if (!(other instanceof AnimalBase partner) || partner.getType() != getType()) continue;
            if (!partner.isValid() || !partner.isAdult() || partner.loveModeTicks <= 0) continue;
            Animals baby = (Animals) EntityFactory.spawn(getLocation(), getType());
            baby.setBaby();
            // Breeder and breeding item are null here; the game passes the player and the food
            // behind the love mode.
            EntityBreedEvent event = new EntityBreedEvent(baby, this, partner, null);
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                baby.remove();
                return;
            }
            loveModeTicks = 0;
            partner.loveModeTicks = 0;
            setAge(6000);
            partner.setAge(6000);
            return;
        }
    }
}

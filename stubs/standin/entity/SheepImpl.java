// Stand-in server runtime: the sheep (white unless dyed; sheared flag).
package standin.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Sheep;
import org.bukkit.inventory.ItemStack;

public class SheepImpl extends AnimalBase implements Sheep {

    private DyeColor color = DyeColor.WHITE;
    private boolean sheared;

    public SheepImpl(UUID uniqueId, Location location) {
        super(EntityType.SHEEP, uniqueId, location);
    }

    @Override
    public DyeColor getColor() {
        return color;
    }

    @Override
    public void setColor(DyeColor color) {
        this.color = color;
    }

    /** Mutton, plus one wool of its colour unless sheared. */
    @Override
    protected List<ItemStack> deathDrops() {
        List<ItemStack> drops = super.deathDrops();
        if (isAdult() && !sheared) addDrop(drops, color.name() + "_WOOL", 1, 1);
        return drops;
    }

    @Override
    public boolean isSheared() {
        return sheared;
    }

    @Override
    public void setSheared(boolean sheared) {
        this.sheared = sheared;
    }
}

// Stand-in server runtime: the mooshroom.
package standin.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.MushroomCow;

public class MushroomCowImpl extends AnimalBase implements MushroomCow {

    public MushroomCowImpl(UUID uniqueId, Location location) {
        super(EntityType.MOOSHROOM, uniqueId, location);
    }
}

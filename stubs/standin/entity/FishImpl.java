// Stand-in server runtime: a fish (salmon, pufferfish, tropical fish).
package standin.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fish;

public class FishImpl extends LivingBase implements Fish {

    public FishImpl(EntityType type, UUID uniqueId, Location location) {
        super(type, uniqueId, location);
    }
}

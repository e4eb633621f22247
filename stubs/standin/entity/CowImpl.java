// Stand-in server runtime: the cow.
package standin.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Cow;
import org.bukkit.entity.EntityType;

public class CowImpl extends AnimalBase implements Cow {

    public CowImpl(UUID uniqueId, Location location) {
        super(EntityType.COW, uniqueId, location);
    }
}

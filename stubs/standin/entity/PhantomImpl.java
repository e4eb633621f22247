// Stand-in server runtime: the phantom.
package standin.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Phantom;

public class PhantomImpl extends LivingBase implements Phantom {

    public PhantomImpl(UUID uniqueId, Location location) {
        super(EntityType.PHANTOM, uniqueId, location);
    }
}

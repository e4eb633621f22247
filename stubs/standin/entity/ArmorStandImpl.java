// Stand-in server runtime: an armour stand.
package standin.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;

public class ArmorStandImpl extends LivingBase implements ArmorStand {

    public ArmorStandImpl(UUID uniqueId, Location location) {
        super(EntityType.ARMOR_STAND, uniqueId, location);
    }
}

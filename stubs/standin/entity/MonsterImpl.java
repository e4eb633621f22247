// Stand-in server runtime: a hostile land mob (spiders).
package standin.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Monster;

public class MonsterImpl extends LivingBase implements Monster {

    public MonsterImpl(EntityType type, UUID uniqueId, Location location) {
        super(type, uniqueId, location);
    }
}

// Stand-in server runtime: a mob that grows up (age < 0 baby, grows toward 0; age > 0 breeding cool-down, counts down).
package standin.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.EntityType;

public class AgeableBase extends LivingBase implements Ageable {

    private int age;

    public AgeableBase(EntityType type, UUID uniqueId, Location location) {
        super(type, uniqueId, location);
    }

    @Override
    public int getAge() {
        return age;
    }

    @Override
    public void setAge(int age) {
        this.age = age;
    }

    @Override
    public boolean isAdult() {
        return age >= 0;
    }

    @Override
    public void setBaby() {
        if (age >= 0) age = -24000;
    }

    @Override
    public void tick() {
        super.tick();
        if (age < 0) age++;
        else if (age > 0) age--;
    }
}

// Stand-in server runtime: what all display entities keep (transformation, brightness, billboard, timing, view range).
package standin.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.entity.EntityType;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public abstract class DisplayBase extends BaseEntity implements Display {

    private Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf());
    private Brightness brightness;
    private Billboard billboard = Billboard.FIXED;
    private int interpolationDelay;
    private int interpolationDuration;
    private int teleportDuration;
    private float viewRange = 1.0f;

    protected DisplayBase(EntityType type, UUID uniqueId, Location location) {
        super(type, uniqueId, location);
        gravity = false;
    }

    @Override
    public Transformation getTransformation() {
        return transformation;
    }

    @Override
    public void setTransformation(Transformation transformation) {
        // A null transformation is stored without a check, unlike a server, which rejects null.
        this.transformation = transformation;
    }

    @Override
    public void setBrightness(Brightness brightness) {
        this.brightness = brightness;
    }

    @Override
    public void setBillboard(Billboard billboard) {
        this.billboard = billboard;
    }

    @Override
    public void setInterpolationDelay(int ticks) {
        interpolationDelay = ticks;
    }

    @Override
    public void setInterpolationDuration(int ticks) {
        interpolationDuration = ticks;
    }

    /** Clamped to 0-59 ticks as the game does. */
    @Override
    public void setTeleportDuration(int ticks) {
        teleportDuration = Math.max(0, Math.min(59, ticks));
    }

    @Override
    public void setViewRange(float range) {
        viewRange = range;
    }
}

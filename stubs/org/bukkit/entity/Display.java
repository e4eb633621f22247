// Stand-in for the game server API (org.bukkit): a display entity (transformation, brightness, billboard, timing).
package org.bukkit.entity;

import org.bukkit.util.Transformation;

/**
 * Declares display entity calls; its Billboard holds only FIXED, where Bukkit's also has VERTICAL,
 * HORIZONTAL and CENTER.
 */
public interface Display extends Entity {

    enum Billboard {
        FIXED
    }

    final class Brightness {

        private final int blockLight;
        private final int skyLight;

        public Brightness(int blockLight, int skyLight) {
            this.blockLight = blockLight;
            this.skyLight = skyLight;
        }
    }

    Transformation getTransformation();

    void setTransformation(Transformation transformation);

    void setBrightness(Brightness brightness);

    void setBillboard(Billboard billboard);

    void setInterpolationDelay(int ticks);

    void setInterpolationDuration(int ticks);

    void setTeleportDuration(int ticks);

    void setViewRange(float range);
}

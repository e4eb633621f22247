/*
 * Animates two block display arrows in a repeating slide along a belt. The constructor records
 * each display's starting translation, works out a forward target from it, and builds one target
 * Transformation per display that keeps the display's rotation and scale. tick is fed a shared
 * tick count: each cycle it snaps both displays back to their base with no interpolation, then
 * starts an interpolated slide that lasts the whole cycle. Dead-end pairs also hide both arrows
 * partway through each cycle by dropping them far below the belt. isValid ties the pair's lifetime
 * to its belt.
 */
package com.MT.xxxtrigger50xxx.Devices.Belts;

import org.bukkit.block.BlockFace;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.util.Transformation;
import org.joml.Vector3f;

public class ArrowPair {

    private final BlockDisplay left;
    private final BlockDisplay right;

    /**
     * Starting translations read once at construction; every reset snaps the displays back to
     * these values.
     */
    private final Vector3f baseLeft;
    private final Vector3f baseRight;

    private final Vector3f leftForward;
    private final Vector3f rightForward;

    private final int speed;
    /**
     * Ticks per animation loop, 20 / speed with integer division and a floor of 2: speed 1 gives
     * 20, 2 gives 10, 3 gives 6, 4 gives 5, and 10 or more gives 2.
     */
    private final int cycleLength;

    private final boolean isDeadEnd;

    /**
     * Vertical shift that hide uses to move dead-end arrows far below the belt instead of removing
     * the entities.
     */
    private static final float HIDE_OFFSET = -500f;

    /**
     * Built once from the rotation and scale the displays had at construction, with the forward
     * translation swapped in, so every slide reuses the same target.
     */
    private final Transformation leftMoveTransform;
    private final Transformation rightMoveTransform;

    public Belt2 belt;
    public boolean debug;

    public ArrowPair(Belt2 belt, BlockDisplay left, BlockDisplay right, BlockFace face, int speed, boolean isDeadEnd, boolean debug) {

        this.debug = debug;
        this.left = left;
        this.right = right;
        // Clamped to at least 1 so the cycle length division below never divides by zero or by a
        // negative.
        this.speed = Math.max(1, speed);
        this.isDeadEnd = isDeadEnd;

        baseLeft = new Vector3f(left.getTransformation().getTranslation());
        baseRight = new Vector3f(right.getTransformation().getTranslation());

        leftForward = getForward(baseLeft, face);
        rightForward = getForward(baseRight, face);

        // 20 ticks per second, scaled by speed
        cycleLength = Math.max(2, 20 / this.speed);
        this.belt = belt;

        // -------------------------------------------------
        // LEFT MOVE TRANSFORM
        // -------------------------------------------------

        Transformation leftCurrent = left.getTransformation();

        leftMoveTransform = new Transformation(
                leftForward,
                leftCurrent.getLeftRotation(),
                leftCurrent.getScale(),
                leftCurrent.getRightRotation()
        );

        // -------------------------------------------------
        // RIGHT MOVE TRANSFORM
        // -------------------------------------------------

        Transformation rightCurrent = right.getTransformation();

        rightMoveTransform = new Transformation(
                rightForward,
                rightCurrent.getLeftRotation(),
                rightCurrent.getScale(),
                rightCurrent.getRightRotation()
        );
    }

    public boolean isValid() {
        return !belt.isRemoved();
    }



    public void tick(int globalTick) {

        int cycleTick = globalTick % cycleLength;
        // cycleLength / 2.5 truncated: 20 gives 8, 10 gives 4, 6 and 5 give 2, and 2 gives 0.
        int hidePoint = (int)(cycleLength / 2.5);

        // Dead ends reset at tick 0, start the slide at tick 1, then hide at hidePoint and stay
        // hidden until the next tick 0. The hide test comes first, so when hidePoint is 0 (cycle
        // length 2) the tick-0 call hides instead of resetting.
        if (isDeadEnd) {

            if (cycleTick == hidePoint) {

                hide(left);
                hide(right);
                return;
            }

            if (cycleTick == 0) {

                reset(left, baseLeft);
                reset(right, baseRight);
                return;
            }

            if (cycleTick == 1) {

                move(true, cycleLength);
                move(false, cycleLength);
            }

            return;
        }

        // The reset falls on the last tick of the cycle so the snap back and the next slide do
        // not fall on the same tick.
        if (cycleTick == cycleLength - 1) {

            reset(left, baseLeft);
            reset(right, baseRight);
        }

        if (cycleTick == 0) {

            move(true, cycleLength);
            move(false, cycleLength);
        }
    }

    // -------------------------------------------------
    // INTERNAL
    // -------------------------------------------------

    private Vector3f getForward(Vector3f base, BlockFace face) {
        // The target is one unit lower on x than the base, with y fixed at -0.125 and z kept: a
        // base of (0.5, 0, 0.3) gives (-0.5, -0.125, 0.3).
        float mod = 1f;
        return new Vector3f(base.x() - mod, -0.125f, base.z());
    }

    private void move(boolean isLeft, int duration) {

        BlockDisplay display = isLeft ? left : right;
        Transformation moveTransform = isLeft ? leftMoveTransform : rightMoveTransform;

        // The interpolation spans the full cycle with no delay, so the client renders a glide to
        // the target while the server sets the end state in one call.
        display.setInterpolationDuration(duration);
        display.setInterpolationDelay(0);
        display.setTransformation(moveTransform);

    }

    private void hide(BlockDisplay display) {

        Transformation t = display.getTransformation();

        Vector3f pos = new Vector3f(t.getTranslation());
        pos.y += HIDE_OFFSET;

        // Zero duration makes the 500-block drop instant instead of an animation that would be
        // seen.
        display.setInterpolationDuration(0);
        display.setInterpolationDelay(0);

        display.setTransformation(new Transformation(
                pos,
                t.getLeftRotation(),
                t.getScale(),
                t.getRightRotation()
        ));
    }

    private void reset(BlockDisplay display, Vector3f base) {

        Transformation t = display.getTransformation();

        // Zero duration makes the snap back to base instant, so the arrow is never seen sliding
        // backwards.
        display.setInterpolationDuration(0);
        display.setInterpolationDelay(0);

        display.setTransformation(new Transformation(
                base,
                t.getLeftRotation(),
                t.getScale(),
                t.getRightRotation()
        ));
    }
}

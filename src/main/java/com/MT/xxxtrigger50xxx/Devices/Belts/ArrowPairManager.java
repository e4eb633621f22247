/*
 * Keeps every registered ArrowPair in one static list and drives them from a shared counter: each
 * tick call increments the counter and passes it to every pair, so pairs with the same cycle
 * length stay in phase. On every tenth call it also drops pairs whose belt has been removed.
 */
package com.MT.xxxtrigger50xxx.Devices.Belts;

import java.util.ArrayList;
import java.util.List;

public class ArrowPairManager {

    private static final List<ArrowPair> arrows = new ArrayList<>();

    private static int globalTick = 0;

    public static void addArrowPair(ArrowPair pair) {
        arrows.add(pair);
    }

    public static void removeArrowPair(ArrowPair pair) {
        arrows.remove(pair);
    }

    public static void tick() {

        globalTick++;

        boolean validCheck = globalTick % 10 == 0;

        // Iterates backwards so removing by index does not shift the entries still to be visited.
        for (int i = arrows.size() - 1; i >= 0; i--) {

            ArrowPair pair = arrows.get(i);

            if (validCheck && !pair.isValid()) {
                arrows.remove(i);
                continue;
            }

            pair.tick(globalTick);
        }
    }

    public static int getGlobalTick() {
        return globalTick;
    }

    public static void clear() {
        arrows.clear();
    }

}

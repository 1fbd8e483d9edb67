package com.draroria.sdk.stat;

import java.util.Arrays;
import java.util.List;

/**
 * A health level and the highest packet loss it allows, as a fraction of 255 (the unit of the
 * report's fraction lost values). The default lists run from level 1, the best, to 5.
 */
public class FractionLost {
    private final int level;
    private final int value;

    public FractionLost(int level, int value) {
        this.level = level;
        this.value = value;
    }

    public int getLevel() {
        return level;
    }

    public int getValue() {
        return value;
    }

    public static List<FractionLost> getDefaultAudioFractionLost() {
        return Arrays.asList(new FractionLost(1, 5), new FractionLost(2, 13), new FractionLost(3, 26),
                new FractionLost(4, 51), new FractionLost(5, 255));
    }

    public static List<FractionLost> getDefaultVideoFractionLost() {
        return Arrays.asList(new FractionLost(1, 13), new FractionLost(2, 26), new FractionLost(3, 51),
                new FractionLost(4, 77), new FractionLost(5, 255));
    }

    /**
     * The level of a measured loss: the first threshold that the loss does not pass.
     */
    static int levelOf(List<FractionLost> thresholds, int lost) {
        for (FractionLost threshold : thresholds) {
            if (lost <= threshold.value) {
                return threshold.level;
            }
        }
        return thresholds.get(thresholds.size() - 1).level;
    }
}

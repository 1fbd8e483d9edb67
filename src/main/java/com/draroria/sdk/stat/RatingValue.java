/*
 * Holds a rating level and an integer value, both zero by default.
 */
package com.draroria.sdk.stat;

public class RatingValue {
    private int level = 0;
    private int value = 0;

    public RatingValue() {}

    public RatingValue(
            int level,
            float value
    ) {
        this.level = level;
        // Halves and truncates toward zero: 7.0 gives 3.
        this.value = (int)(value / 2);
    }

    public int getLevel() {
        return level;
    }

    public int getValue() {
        return value;
    }
}

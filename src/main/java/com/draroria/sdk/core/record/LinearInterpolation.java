/*
 * Resizes a sample array by linear interpolation between neighbouring samples.
 */
package com.draroria.sdk.core.record;

public class LinearInterpolation {

    public short[] interpolate(int origin, int value, short[] x) {
        if (origin == value)
            return x;

        // Scales the length by value over origin: 4 samples, origin 2, value 4 give 8 outputs and
        // ratio 2.
        int dest = Math.round((float)x.length / origin * value);
        float ratio = (float)dest / x.length;
        short[] output = new short[dest];

        for (int i = 0; i < output.length; i++) {
            float r = ((float)i / ratio);
            int o = (int)r;
            int nextIndex = (o + 1);

            // Clamps at the last sample, so the tail repeats it rather than reading past the end.
            if (nextIndex >= x.length)
                nextIndex = (x.length - 1);

            output[i] = (short) (x[o] + ((x[nextIndex] - x[o]) * (r - o)));
        }

        return output;
    }
}

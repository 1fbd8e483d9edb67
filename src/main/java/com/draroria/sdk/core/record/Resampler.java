/*
 * Unpacks little-endian 8- or 16-bit PCM bytes into shorts, resamples them via LinearInterpolation
 * from rate origin to desired, and packs the result back into bytes of the same width.
 */
package com.draroria.sdk.core.record;

public class Resampler {

    public byte[] reSample(byte[] input, int bit, int origin, int desired) {
        int length = (input.length / (bit / 8));
        short[] dest = new short[length];

        for (int i = 0, index = 0; i < dest.length; i++) {
            short temp = 0;
            for (int t = 0; t < (bit / 8); t++) {
                // Places byte t at bits t*8, so bytes 0x34 then 0x12 combine into 0x1234.
                dest[i] = (short) ((input[index] & 0xff) << (t * 8));
                temp |= dest[i];
                index++;
            }

            dest[i] = temp;
        }

        LinearInterpolation li = new LinearInterpolation();
        short[] result = li.interpolate(origin, desired, dest);
        byte[] output;
        // With 8-bit samples each output value becomes a single byte; otherwise it is written low
        // byte first.
        if ((bit / 8) == 1) {
            output = new byte[result.length];
            for (int i = 0; i < result.length; i++)
                output[i] = (byte)result[i];
        } else {
            output = new byte[result.length * 2];
            for (int i = 0; i < result.length; i++) {
                output[i * 2] = (byte)(result[i] & 0xff);
                output[i * 2 + 1] = (byte)((result[i] >> 8) & 0xff);
            }
        }

        return output;
    }
}

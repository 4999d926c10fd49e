/*
 * Produces a blurred bitmap by running a separable box blur in two passes over a packed ARGB pixel
 * array. blurImage copies the pixels out, calls blurRowsTransposed twice with width and height
 * swapped, and builds a new ARGB_8888 bitmap from the result. The two arrays trade roles between
 * the passes, so neither pass overwrites its own input.
 */
package ru.ixralor.centro.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public class ImageUtil {

    /**
     * Returns a blurred copy of source (a box blur of the given radius in pixels, across then
     * down); source itself is left as it is. A null source gives null.
     */
    public static Bitmap blurImage(Bitmap source, int radius, Context context) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int[] transposed = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        // Each pass blurs the rows and writes them as columns, so the second pass blurs the
        // original columns and turns the picture back.
        blurRowsTransposed(pixels, transposed, width, height, radius);
        blurRowsTransposed(transposed, pixels, height, width, radius);

        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages every pixel with its radius neighbours on each side of its row, repeating the edge
     * pixels past the ends, and stores row y of in as column y of out.
     */
    private static void blurRowsTransposed(int[] in, int[] out, int width, int height, int radius) {
        // E.g. radius 1 gives window 3. For one channel [10, 20, 30] the first sum is 10+10+20=40,
        // giving 13 after integer division. Sliding adds 30 and drops 10 for 60, giving 20, then
        // adds 30 and drops 10 for 80, giving 26.
        int window = radius * 2 + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0;
            int r = 0;
            int g = 0;
            int b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = in[row + Math.min(Math.max(i, 0), width - 1)];
                // Alpha sits in the sign bit, so the unsigned shift keeps it in 0..255.
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int added = in[row + Math.min(x + radius + 1, width - 1)];
                int removed = in[row + Math.max(x - radius, 0)];
                a += (added >>> 24) - (removed >>> 24);
                r += ((added >> 16) & 0xff) - ((removed >> 16) & 0xff);
                g += ((added >> 8) & 0xff) - ((removed >> 8) & 0xff);
                b += (added & 0xff) - (removed & 0xff);
            }
        }
    }
}

/*
 * Makes a blurred copy of a Bitmap by shrinking it and running separable box blurs over its ARGB
 * pixels in int arrays. blur downsamples the image and copies its pixels out. It then runs three
 * row-then-column passes of boxBlur that alternate between two buffers, and builds a new bitmap
 * from the result. The input bitmap is only read, never written.
 */
package com.views.view.images;

import android.content.Context;
import android.graphics.Bitmap;

/** Blurred copies of images, for page backgrounds. Safe on any thread. */
public class BlurUtil {

    private static final int SCALE = 4;

    /**
     * A new bitmap: bitmap shrunk by SCALE and box-blurred three times each way (close to a
     * Gaussian blur), with a radius of 2 dp on the shrunk image.
     */
    public static Bitmap blur(Bitmap bitmap, Context context) {
        // Integer division; Math.max keeps each side at least 1, so 3×400 becomes 1×100.
        int w = Math.max(1, bitmap.getWidth() / SCALE);
        int h = Math.max(1, bitmap.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        // Density 2.0 gives radius 4, and density 0.75 gives round(1.5) = 2. The floor of 1 keeps
        // a blur at very low densities.
        int radius = Math.max(1, Math.round(2 * context.getResources().getDisplayMetrics().density));
        int[] tmp = new int[w * h];
        // Each pass blurs rows from pixels into tmp, then columns from tmp back into pixels, so
        // the result ends in pixels.
        for (int pass = 0; pass < 3; pass++) {
            // Rows: each is w long, the h lines start w apart, and neighbours sit next to each
            // other.
            boxBlur(pixels, tmp, w, h, radius, 1, w);
            // Columns: each is h long, the w lines start 1 apart, and neighbours sit w apart in
            // the array.
            boxBlur(tmp, pixels, h, w, radius, w, 1);
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages each pixel of src with its neighbours within radius along one direction (step
     * between neighbours) into dst; lines are lineCount apart by lineStep, each len long.
     */
    private static void boxBlur(int[] src, int[] dst, int len, int lineCount, int radius, int step, int lineStep) {
        for (int line = 0; line < lineCount; line++) {
            // base is the first pixel of the line: a row's left end or a column's top.
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the ends instead of padded, so n shrinks there. With
                // radius 4, pixel 0 averages 5 values and a middle pixel averages 9.
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int c = src[base + k * step];
                    // The unsigned shift keeps alpha at 0..255; a signed shift would make opaque
                    // pixels negative.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Integer division truncates each channel mean. A sum is at most 255 ×
                // (2·radius+1), which fits easily in an int.
                dst[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}

/*
 * Both builders read the pixels into an int array once, work on arrays and return a new ARGB_8888
 * bitmap, leaving the input unchanged; block size and scatter radius grow with the longer side.
 */
package com.selnotec.imageeditor.modules.mosaic;

import android.graphics.Bitmap;

import java.util.Random;

/**
 * Builds the mosaic textures: a pixelated copy and a frosted-glass copy of the image, both the
 * same size as the input.
 */
public class MosaicUtil {

    /** Pixelated: every block takes the average colour of its pixels. */
    public static Bitmap createBaseMosaic(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // 1200x800 gives 30 px blocks and 100x60 gives the minimum 4; right and bottom edge blocks
        // are clipped to the image.
        int block = Math.max(4, Math.max(w, h) / 40);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int by = 0; by < h; by += block) {
            for (int bx = 0; bx < w; bx += block) {
                int ex = Math.min(bx + block, w), ey = Math.min(by + block, h);
                // Alpha is read with an unsigned shift so opaque pixels do not turn negative; n is
                // at least 1 because every block starts inside the image.
                long a = 0, r = 0, g = 0, b = 0;
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) {
                        int c = pixels[y * w + x];
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                    }
                }
                int n = (ex - bx) * (ey - by);
                int avg = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) {
                        // Writing in place works because blocks never overlap and each is summed
                        // before it is filled.
                        pixels[y * w + x] = avg;
                    }
                }
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Frosted glass: every pixel takes the colour of a random pixel near it. */
    public static Bitmap createGlassMosaic(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // 1200 px on the longer side gives 15, so each pixel samples up to 15 px away, clamped at
        // the edges.
        int radius = Math.max(3, Math.max(w, h) / 80);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Results go to a separate array so samples read original pixels; the unseeded Random
        // gives a new pattern each call.
        int[] out = new int[w * h];
        Random random = new Random();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sx = Math.min(w - 1, Math.max(0, x + random.nextInt(2 * radius + 1) - radius));
                int sy = Math.min(h - 1, Math.max(0, y + random.nextInt(2 * radius + 1) - radius));
                out[y * w + x] = pixels[sy * w + sx];
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }
}

package com.selnotec.imageeditor.modules.segmentation;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * Plain stand-in for the app's subject segmentation (no segmentation model is available here).
 * It works from the input alone: the background is the region joined to the image border whose
 * colour is close to the border's colour; that region becomes transparent and the rest is kept.
 */
public class SegmentationApi {
    /** Largest RGB distance from the border colour that still counts as background. */
    private static final int THRESHOLD = 60;
    private static final SegmentationApi INSTANCE = new SegmentationApi();

    public static SegmentationApi getInstance() {
        return INSTANCE;
    }

    /**
     * The subject of bitmap on a transparent background, computed when subscribed. The panel
     * passes false for flag; this stand-in has no use for it.
     */
    public Observable<Bitmap> segment(final Bitmap bitmap, boolean flag) {
        // fromCallable sets no scheduler, so the work runs on the subscribing thread unless the
        // caller chooses one.
        return Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                return segment(bitmap);
            }
        });
    }

    /** A new ARGB_8888 bitmap: the input with its background made transparent. */
    public Bitmap segment(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int border = borderColor(pixels, w, h);
        boolean[] background = new boolean[w * h];
        // An index is marked before it is queued, so it is queued at most once and w*h slots are
        // enough.
        int[] queue = new int[w * h];
        int head = 0, tail = 0;
        // The corners are seeded by both loops; the background check turns the second seeding into
        // a no-op.
        for (int x = 0; x < w; x++) {
            tail = seed(pixels, background, queue, tail, x, border);
            tail = seed(pixels, background, queue, tail, (h - 1) * w + x, border);
        }
        for (int y = 0; y < h; y++) {
            tail = seed(pixels, background, queue, tail, y * w, border);
            tail = seed(pixels, background, queue, tail, y * w + w - 1, border);
        }
        // This is a breadth-first fill over 4-neighbours. Background spreads only through
        // close-coloured pixels joined to the border, so an enclosed patch of that colour inside
        // the subject is kept.
        while (head < tail) {
            int i = queue[head++];
            int x = i % w, y = i / w;
            if (x > 0) tail = seed(pixels, background, queue, tail, i - 1, border);
            if (x < w - 1) tail = seed(pixels, background, queue, tail, i + 1, border);
            if (y > 0) tail = seed(pixels, background, queue, tail, i - w, border);
            if (y < h - 1) tail = seed(pixels, background, queue, tail, i + w, border);
        }
        for (int i = 0; i < pixels.length; i++) {
            if (background[i]) pixels[i] = Color.TRANSPARENT;
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int seed(int[] pixels, boolean[] background, int[] queue, int tail, int i, int border) {
        if (!background[i] && close(pixels[i], border)) {
            background[i] = true;
            queue[tail++] = i;
        }
        return tail;
    }

    private static boolean close(int c, int border) {
        int dr = Color.red(c) - Color.red(border);
        int dg = Color.green(c) - Color.green(border);
        int db = Color.blue(c) - Color.blue(border);
        int da = Color.alpha(c) - Color.alpha(border);
        // The squared distance covers all four channels, alpha included, and is compared without a
        // square root. A pixel off by 30 in both red and green scores 1800, which is within 3600,
        // so it counts as background.
        return dr * dr + dg * dg + db * db + da * da <= THRESHOLD * THRESHOLD;
    }

    /** Per-channel median of the border pixels. */
    private static int borderColor(int[] pixels, int w, int h) {
        // The array is sized 2w+2h, capped at w*h; the actual count k is what the median uses.
        int n = Math.min(w * h, 2 * w + 2 * h);
        int[][] ch = new int[4][n];
        int k = 0;
        for (int i = 0; i < pixels.length; i++) {
            int x = i % w, y = i / w;
            if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                int c = pixels[i];
                ch[0][k] = Color.alpha(c);
                ch[1][k] = Color.red(c);
                ch[2][k] = Color.green(c);
                ch[3][k] = Color.blue(c);
                k++;
            }
        }
        int[] m = new int[4];
        for (int j = 0; j < 4; j++) {
            int[] a = Arrays.copyOf(ch[j], k);
            Arrays.sort(a);
            // When k is even, k/2 picks the upper middle value, e.g. the third of four sorted
            // values.
            m[j] = k == 0 ? 0 : a[k / 2];
        }
        // The arguments go in argb order, matching ch[0] to ch[3].
        return Color.argb(m[0], m[1], m[2], m[3]);
    }
}

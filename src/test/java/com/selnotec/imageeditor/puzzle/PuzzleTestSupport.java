/*
 * Shared helpers for the collage tests: write fixture PNGs into the app cache directory, open
 * PuzzleActivity with the extras its caller sends, drive taps and clicks, render the collage
 * container to a bitmap and compare pixels. Each action ends with settle or waitUntil so the
 * paused main looper runs posted work before the next check. Colour checks go through near, which
 * allows 16 per channel and ignores alpha, so edge smoothing and scaling do not fail tests.
 */
package com.selnotec.imageeditor.puzzle;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.activity.PuzzleActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Shared steps of the collage tests: test photos, opening the collage screen, reading its pixels. */
final class PuzzleTestSupport {
    /**
     * Android's Color class has no orange constant, so the replacement photo's colour is defined
     * here.
     */
    static final int ORANGE = 0xFFFF8000;

    private PuzzleTestSupport() {
    }

    /** 200x200 quarters: red top-left, blue top-right, green bottom-left, yellow bottom-right. */
    static String quarters(String name) throws Exception {
        // 100 px quarters, each drawn as a filled rectangle.
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        int[][] q = {{0, 0, Color.RED}, {100, 0, Color.BLUE}, {0, 100, Color.GREEN}, {100, 100, Color.YELLOW}};
        for (int[] r : q) {
            p.setColor(r[2]);
            c.drawRect(r[0], r[1], r[0] + 100, r[1] + 100, p);
        }
        return write(b, name);
    }

    static String solid(String name, int color) throws Exception {
        // A 120x90 landscape image, cropped differently from the square quarters image.
        Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return write(b, name);
    }

    private static String write(Bitmap b, String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so pixels read back exactly; the quality argument does not change a
            // PNG.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Reusing a name overwrites the earlier file in the cache directory.
        return f.getAbsolutePath();
    }

    /** Opens the collage screen the way HomeFragment does and waits for the photos to load. */
    static PuzzleActivity open(boolean random, int count, int position, String... paths) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity.class);
        intent.putExtra("is_random", random);
        intent.putExtra("puzzleCount", count);
        intent.putExtra("puzzlePosition", position);
        ArrayList<String> list = new ArrayList<>();
        for (String p : paths) list.add(p);
        intent.putExtra("image_path", list);
        PuzzleActivity a = Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
        RecyclerView strip = a.findViewById(R.id.recycler_activity_puzzle);
        // The strip gets its adapter only after the photos load, so its presence marks the end of
        // loading; settle then lets layout and drawing catch up.
        waitUntil(() -> strip.getAdapter() != null);
        settle();
        return a;
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void waitUntil(BooleanSupplier done) {
        // A real wall-clock limit of 10000 ms; each 5 ms poll idles the main looper so work posted
        // from background threads can run.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(5);
        }
    }

    static void click(PuzzleActivity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /** Taps the collage at a fraction of its width and height. */
    static void tap(PuzzleActivity a, float fx, float fy) {
        View v = a.findViewById(R.id.img_activity_puzzle);
        // Fractions become view coordinates: on a view 600 px wide, fx = 1/6 gives x = 100.
        float x = fx * v.getWidth(), y = fy * v.getHeight();
        // Down at time 0 and up at 10 ms at the same point make a tap with no movement.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** The container drawn the way "complete" draws it. */
    static Bitmap shot(PuzzleActivity a) {
        View c = a.findViewById(R.id.frame_activity_puzzle_container);
        // Uses the container's laid-out size; a zero width or height would make createBitmap
        // throw.
        Bitmap b = Bitmap.createBitmap(c.getWidth(), c.getHeight(), Bitmap.Config.ARGB_8888);
        c.draw(new Canvas(b));
        return b;
    }

    static boolean near(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) <= 16
                && Math.abs(Color.green(pixel) - Color.green(color)) <= 16
                && Math.abs(Color.blue(pixel) - Color.blue(color)) <= 16;
    }

    /** Asserts the colour at a fraction of the picture's width and height. */
    static void assertAt(Bitmap b, float fx, float fy, int color) {
        // Fractions map onto 0 to width - 1, so 1f hits the last pixel; on a width of 301, fx =
        // 1/3 gives round(100) = 100.
        int x = Math.round(fx * (b.getWidth() - 1)), y = Math.round(fy * (b.getHeight() - 1));
        int p = b.getPixel(x, y);
        // On failure the message gives the coordinates and both colours in ARGB hex.
        assertTrue(String.format("(%d,%d) is #%08X, expected #%08X", x, y, p, color), near(p, color));
    }
}

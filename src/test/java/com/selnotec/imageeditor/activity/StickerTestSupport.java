/*
 * Shared Robolectric helpers for the sticker and text tests. They write a generated photo to the
 * cache and open EditActivity on it with GL ES 2 reported. They also wait by idling the main
 * looper against a wall-clock deadline. gesture builds single- and multi-finger MotionEvent
 * sequences from coordinate arrays, and tap wraps it. save walks the save path through
 * CompressParamsActivity and decodes the image_path of the activity started afterwards; near and
 * count compare colours per channel within a tolerance.
 */
package com.selnotec.imageeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.MainApplication;
import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.views.FreedomView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Steps shared by the sticker tests: a photo in the editor, waiting, taps, and saving through the compression screen. */
final class StickerTestSupport {
    private StickerTestSupport() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Writes into the app cache under the given name, replacing any earlier file of that name; PNG
     * is lossless, so the quality value 100 has no effect.
     */
    static File writePng(Bitmap b, String name) throws Exception {
        File f = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** GL ES 2 for GPUImageView, an empty sticker slot, and a 400x300 photo: left half blue, right half white. */
    static EditActivity openEditor() throws Exception {
        ConfigurationInfo info = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in the upper 16 bits, so 0x20000 reports OpenGL
        // ES 2.0.
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        // StickerToolsTest reads this slot back through MainApplication.get("sticker"); clearing
        // it first means each test starts without a bitmap left by an earlier one.
        MainApplication.put("sticker", null);
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        Paint p = new Paint();
        p.setColor(Color.BLUE);
        // Only the left 200 columns are painted blue; the rest stays white from eraseColor.
        new Canvas(b).drawRect(0, 0, 200, 300, p);
        Intent intent = new Intent(app(), EditActivity.class)
                .putExtra("image_path", writePng(b, "sticker-photo.png").getAbsolutePath());
        // setup() takes the activity through create, start and resume; the photo reaches
        // FreedomView later, so the test waits until the view holds a bitmap.
        EditActivity a = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        FreedomView fv = a.findViewById(R.id.img_activity_edit);
        // On timeout the AssertionError is rethrown with whether the activity is finishing, the
        // latest toast text and the view width, showing why no bitmap arrived.
        try { waitUntil(() -> fv.getBitmap() != null); } catch (AssertionError e) {
            throw new AssertionError("DEBUG finishing=" + a.isFinishing() + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " w=" + fv.getWidth());
        }
        return a;
    }

    static void waitUntil(BooleanSupplier done) {
        // The 15 s deadline is wall time, not shadow-looper time; each pass runs every task queued
        // on the main looper, then sleeps 5 ms so background threads can post results.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(5);
        }
    }

    static void clickItem(RecyclerView list, int pos, int viewId) {
        // Scrolling alone does not create the holder; waiting until
        // findViewHolderForAdapterPosition returns one makes the lookup on the next line non-null.
        list.scrollToPosition(pos);
        waitUntil(() -> list.findViewHolderForAdapterPosition(pos) != null);
        list.findViewHolderForAdapterPosition(pos).itemView.findViewById(viewId).performClick();
    }

    /** One touch gesture: each step gives the x,y of every finger; fingers join and leave by the step's count. */
    static void gesture(View v, float[]... steps) {
        // All events share down time t and step 10 ms apart.
        long t = SystemClock.uptimeMillis();
        int prev = 0;
        for (int i = 0; i < steps.length; i++) {
            float[] s = steps[i];
            // n is this step's finger count and prev the last one's; the action is a down first,
            // an up only for a last one-finger step after one finger, a pointer down or up when
            // the count grows or shrinks, else a move. The index shifted left by 8 is the joining
            // finger n - 1 or the leaving finger n.
            int n = s.length / 2;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == steps.length - 1 && n == 1 && prev == 1
                    ? MotionEvent.ACTION_UP : n > prev ? MotionEvent.ACTION_POINTER_DOWN | ((n - 1) << 8)
                    : n < prev ? MotionEvent.ACTION_POINTER_UP | (n << 8) : MotionEvent.ACTION_MOVE;
            // The event carries max(n, prev) pointers so a lifting finger still appears, and for k
            // >= n its coords repeat the last listed finger. Example: steps {a}, {a, b}, {a}, {a}
            // give down, pointer down index 1, pointer up index 1 with two pointers, then up.
            int m = Math.max(n, prev);
            MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[m];
            MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[m];
            for (int k = 0; k < m; k++) {
                pp[k] = new MotionEvent.PointerProperties();
                pp[k].id = k;
                pc[k] = new MotionEvent.PointerCoords();
                pc[k].x = s[Math.min(k, n - 1) * 2];
                pc[k].y = s[Math.min(k, n - 1) * 2 + 1];
            }
            // Meta state, button state, device, edge flags, source and flags are 0 and x/y
            // precision is 1.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, m, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
            prev = n;
        }
    }

    /**
     * Two identical steps give a down then an up at the same point; a single step would end the
     * gesture without an up.
     */
    static void tap(View v, float x, float y) {
        gesture(v, new float[]{x, y}, new float[]{x, y});
    }

    /** Save -> compression screen -> Generate -> the written file. */
    static Bitmap save(EditActivity a) {
        // The save button starts CompressParamsActivity for result with request code 5; every
        // plain started activity is then drained, so the peek below only sees the one started
        // after the result.
        a.findViewById(R.id.tv_activity_edit_save).performClick();
        ShadowActivity sa = shadowOf(a);
        ShadowActivity.IntentForResult req = sa.getNextStartedActivityForResult();
        assertEquals(5, req.requestCode);
        while (sa.getNextStartedActivity() != null) ;
        // The compression screen is built from the captured intent and Generate is pressed; its
        // result code and intent are then handed back to the editor as if the screen had returned.
        CompressParamsActivity cpa = Robolectric.buildActivity(CompressParamsActivity.class, req.intent).setup().get();
        cpa.findViewById(R.id.bt_image_generate).performClick();
        sa.receiveResult(req.intent, shadowOf(cpa).getResultCode(), shadowOf(cpa).getResultIntent());
        // The editor starts an activity carrying the written file's path once the result is
        // processed; the wait covers work that finishes later.
        waitUntil(() -> sa.peekNextStartedActivity() != null);
        return BitmapFactory.decodeFile(sa.getNextStartedActivity().getStringExtra("image_path"));
    }

    /** Within 24 of the colour in each channel (the default save is JPEG). */
    static boolean near(int pixel, int color) {
        // Alpha is not compared. Example: (240, 20, 5) is near Color.RED with differences 15, 20
        // and 5, while (225, 0, 0) is not, being 30 off in red.
        return Math.abs(Color.red(pixel) - Color.red(color)) <= 24
                && Math.abs(Color.green(pixel) - Color.green(color)) <= 24
                && Math.abs(Color.blue(pixel) - Color.blue(color)) <= 24;
    }

    /**
     * Scans every pixel with near rather than exact equality, so cost grows with width times
     * height.
     */
    static int count(Bitmap b, int color) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (near(b.getPixel(x, y), color)) n++;
        return n;
    }
}

/*
 * Helpers the editor tests share. They write test photos as PNGs into the cache dir and open
 * EditActivity on one, waiting until its FreedomView holds the decoded bitmap. They also draw the
 * window and drive the whole save path by hand: the editor's request for compression settings,
 * CompressParamsActivity's Generate, the result sent back, and the viewer the editor then starts.
 * waitUntil is the common wait: it idles the main looper and sleeps 5 ms of real time per round so
 * worker threads can deliver, and it fails after 10 s.
 */
package com.selnotec.imageeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.selnotec.imageeditor.MainApplication;
import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.util.AppDirectory;
import com.selnotec.imageeditor.views.FreedomView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Shared steps of the editor tests: a test photo, opening the editor, waiting, saving. */
final class EditTestSupport {
    /**
     * Static helpers only, so there are no instances.
     */
    private EditTestSupport() {
    }

    /** GPUImageView needs the device to report OpenGL ES 2.0. */
    static void prepareDevice() {
        Context ctx = RuntimeEnvironment.getApplication();
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        // Statics survive between Robolectric tests, so the sticker entry is reset before each
        // one.
        MainApplication.put("sticker", null);
    }

    /** 400x300: black 50 px strips left and right; between them red, green / blue, white quarters. */
    static File writePhoto(String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.BLACK);
        Paint p = new Paint();
        // Each row is left, top and colour for a 150 px square: red covers 50..199 by 0..149 and
        // white covers 200..349 by 150..299.
        int[][] q = {{50, 0, Color.RED}, {200, 0, Color.GREEN}, {50, 150, Color.BLUE}, {200, 150, Color.WHITE}};
        for (int[] r : q) {
            p.setColor(r[2]);
            c.drawRect(r[0], r[1], r[0] + 150, r[1] + 150, p);
        }
        return writePng(b, name);
    }

    static File writePng(Bitmap b, String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static EditActivity openPhoto(File photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        intent.putExtra("image_path", photo.getAbsolutePath());
        EditActivity a = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        FreedomView fv = a.findViewById(R.id.img_activity_edit);
        // The photo is decoded off the main thread, so the bitmap appears only after a few idles.
        waitUntil(() -> fv.getBitmap() != null);
        frame(a);
        return a;
    }

    /** Draws the window as the screen shows it (views lay themselves out on their first draw). */
    static Bitmap frame(EditActivity a) {
        // Pending main-thread tasks run first, so the drawing shows their results.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = a.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        return screen;
    }

    static Bitmap shown(EditActivity a) {
        return ((FreedomView) a.findViewById(R.id.img_activity_edit)).getBitmap();
    }

    static void waitUntil(BooleanSupplier done) {
        // The 10 s deadline is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Save -> compression screen -> Generate -> back in the editor; returns the intent of the viewer. */
    static Intent save(EditActivity a) {
        a.findViewById(R.id.tv_activity_edit_save).performClick();
        ShadowActivity sa = shadowOf(a);
        ShadowActivity.IntentForResult req = sa.getNextStartedActivityForResult();
        // The editor asks for the compression settings with request code 5.
        assertEquals(5, req.requestCode);
        // The for-result start also appears among plain starts; consuming it here means the next
        // plain start read below is the viewer.
        sa.getNextStartedActivity();
        CompressParamsActivity cpa = Robolectric.buildActivity(CompressParamsActivity.class, req.intent).setup().get();
        cpa.findViewById(R.id.bt_image_generate).performClick();
        assertTrue(cpa.isFinishing());
        // Hands the compression result back to the editor the way onActivityResult delivery would.
        sa.receiveResult(req.intent, shadowOf(cpa).getResultCode(), shadowOf(cpa).getResultIntent());
        // Writing the file may finish later, so this waits until the viewer has been started.
        waitUntil(() -> sa.peekNextStartedActivity() != null);
        Intent next = sa.getNextStartedActivity();
        assertEquals(CommonImageActivity.class.getName(), next.getComponent().getClassName());
        // The saved file must lie directly in the app's photo directory.
        assertEquals(AppDirectory.getInstance().getPhotoDir(), new File(next.getStringExtra("image_path")).getParent());
        return next;
    }

    static Bitmap savedBitmap(EditActivity a) {
        // Runs the full save path and decodes the file the viewer was given.
        return BitmapFactory.decodeFile(save(a).getStringExtra("image_path"));
    }

    /** True when the pixel is within 16 of the colour in each channel (the default save is JPEG). */
    static boolean near(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) <= 16
                && Math.abs(Color.green(pixel) - Color.green(color)) <= 16
                && Math.abs(Color.blue(pixel) - Color.blue(color)) <= 16;
    }

    static void assertColor(Bitmap b, int x, int y, int color) {
        int p = b.getPixel(x, y);
        // On failure the message gives the position and both colours in hex.
        assertTrue(String.format("(%d,%d) is #%08X, expected #%08X", x, y, p, color), near(p, color));
    }
}

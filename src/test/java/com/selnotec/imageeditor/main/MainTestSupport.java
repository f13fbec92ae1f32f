package com.selnotec.imageeditor.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Shared steps of the main-screen tests. */
final class MainTestSupport {
    /**
     * Static helpers only; no instances.
     */
    private MainTestSupport() {
    }

    /** Robolectric has no external storage volume until one is added; the all-files check reads it. */
    static void addExternalVolume() {
        ShadowEnvironment.addExternalDir("sdcard");
    }

    /** Android R+ all-files access, which the Home cards check first. */
    static void grantAllFilesAccess(boolean granted) {
        Context ctx = RuntimeEnvironment.getApplication();
        AppOpsManager ops = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED is what the all-files check treats as not granted.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), ctx.getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** A 40x30 red PNG in the app's cache dir. */
    static File writePhoto(String name) throws Exception {
        return writePhoto(new File(RuntimeEnvironment.getApplication().getCacheDir(), name));
    }

    /**
     * mkdirs lets nested names work. Its result is ignored, so a directory that can't be made
     * fails at the FileOutputStream.
     */
    static File writePhoto(File f) throws Exception {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}

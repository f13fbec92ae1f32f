package com.selnotec.imageeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * What Android does around the app, under Robolectric: the device settings, starting the
 * activities the app asks for (and finishing those it closes), bound services, running the main
 * looper, and pictures of the screen. It does none of the app's own work.
 */
public class AppHost {
    public final Application app;
    /** Activity stack, top first. */
    private final LinkedList<ActivityController<? extends Activity>> stack = new LinkedList<>();
    /** Intents for apps other than this one (installer, browser, home...). */
    public final List<Intent> outsideIntents = new ArrayList<>();

    public AppHost(Application app, boolean network) {
        this.app = app;
        // a fresh process: the app's store singleton starts empty (Robolectric keeps statics between tests)
        ReflectionHelpers.setStaticField(com.selnotec.imageeditor.util.AdConfigStore.class, "instance", null);
        ConfigurationInfo gl = new ConfigurationInfo();
        // 0x20000 is OpenGL ES 2.0 (major version in the high 16 bits).
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        setNetwork(network);
        // an installed app is signed: this build's (made-up) signing certificate
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082012a30820110a00302010202045e1f0c0a")};
        // bindService creates the manifest's service and calls its onBind, as Android does
        System.setProperty("robolectric.bindRealServices", "true");
    }

    public void setNetwork(boolean connected) {
        // A null active network is how ConnectivityManager reports being offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    /** Ends the host's settings that outlive a test. */
    public void close() {
        // System properties outlive the test; left set, later tests would bind real services too.
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Starts the manifest's launcher activity. */
    public Activity launchApp() {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity launch(Intent intent) {
        try {
            // The intent must name its component; an implicit intent fails here with a
            // NullPointerException.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The old top is paused and stopped before the new activity is created.
            if (!stack.isEmpty()) stack.getFirst().pause().stop();
            stack.addFirst(Robolectric.buildActivity(cls, intent).setup());
            return top();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        // Null once every activity has finished.
        return stack.isEmpty() ? null : stack.getFirst().get();
    }

    /** Runs the main looper for millis (of the device's clock), then starts and ends activities. */
    public void step(long millis) {
        // Advances the looper clock, running the tasks that fall due within millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(5); // worker threads (network, download) run in real time
        } catch (InterruptedException ignored) {
        }
        // Robolectric hands out the newest first: follow them in the order they were started
        LinkedList<Intent> started = new LinkedList<>();
        Intent next;
        while (true) {
            // Each batch is inserted oldest first after the intents still waiting. Example: A then
            // B started, handed out B, A; the list becomes [A, B].
            int end = started.size();
            while ((next = shadowOf(app).getNextStartedActivity()) != null) started.add(end, next);
            // Re-reads after each launch, since a launched activity may start more.
            if ((next = started.poll()) == null) break;
            // Intents for other packages or with no component are only recorded, never run.
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                launch(next);
            } else {
                outsideIntents.add(next);
            }
        }
        // Finished activities are dropped anywhere in the stack; only the top one still needs
        // pausing and stopping.
        boolean topGone = false;
        for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> c = it.next();
            if (c.get().isFinishing()) {
                if (c == stack.getFirst()) {
                    c.pause().stop();
                    topGone = true;
                }
                c.destroy();
                it.remove();
            }
        }
        // The activity uncovered by a finished top comes back through restart and resume.
        if (topGone && !stack.isEmpty()) stack.getFirst().restart().resume();
    }

    /** Steps until done says yes or maxMillis of device time have passed; true when done. */
    public boolean runUntil(java.util.function.BooleanSupplier done, long maxMillis) {
        // Checks before each 50 ms step. Example: maxMillis 100 gives at most three steps (150
        // ms), then a last check.
        for (long t = 0; t <= maxMillis; t += 50) {
            if (done.getAsBoolean()) return true;
            step(50);
        }
        return done.getAsBoolean();
    }

    /** The top activity's window and the windows opened over it, top last. */
    public List<View> windows() {
        List<View> out = new ArrayList<>();
        if (top() == null) return out;
        // WindowManagerGlobal is hidden API, reached by reflection; mViews lists every attached
        // window root in attach order.
        Object wmg = ReflectionHelpers.callStaticMethod(WindowManager.class.getClassLoader(), "android.view.WindowManagerGlobal", "getInstance");
        List<View> views = ReflectionHelpers.getField(wmg, "mViews");
        // -1 when the decor is not attached; then every window from the first is taken.
        int start = views.indexOf(top().getWindow().getDecorView());
        for (int i = Math.max(start, 0); i < views.size(); i++) {
            View v = views.get(i);
            // Windows hidden or not yet laid out (width 0) are left out.
            if (v.isShown() && v.getWidth() > 0) out.add(v);
        }
        return out;
    }

    /** A text that changes when what the screen shows changes. */
    public String describe() {
        // The activity name comes first, so the same views in another activity still give a
        // different text.
        StringBuilder sb = new StringBuilder(top() == null ? "none" : top().getClass().getSimpleName());
        for (View w : windows()) {
            sb.append('|');
            describe(w, sb);
        }
        return sb.toString();
    }

    private static void describe(View v, StringBuilder sb) {
        // Hidden subtrees add nothing, so showing or hiding a view changes the text.
        if (!v.isShown()) return;
        sb.append(v.getClass().getSimpleName()).append(',');
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(',');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** Draws the top activity's window and the windows over it (dialogs centred, dimmed behind). */
    public Bitmap screenshot() {
        View decor = top().getWindow().getDecorView();
        // Needs a top activity whose decor has been laid out; a zero width makes createBitmap
        // throw.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.BLACK);
        for (View w : windows()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
            if (w != decor && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // The dim covers everything drawn so far, under the dialog. Example: dimAmount 0.6
                // gives alpha 153.
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            // Save and restore keep one window's offset from moving the next.
            canvas.save();
            // Centred: a 600 px wide dialog on a 720 px screen starts at x 60.
            canvas.translate((bmp.getWidth() - w.getWidth()) / 2f, (bmp.getHeight() - w.getHeight()) / 2f);
            w.draw(canvas);
            canvas.restore();
        }
        return bmp;
    }

    public File screenshot(File png) throws Exception {
        // The result is ignored; a directory that cannot be made fails at the FileOutputStream.
        png.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect.
            screenshot().compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return png;
    }
}

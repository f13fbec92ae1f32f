package com.selnotec.imageeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.selnotec.imageeditor.activity.MainActivity;
import com.selnotec.imageeditor.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The start command: boots the app as Android does (MainApplication, then the manifest's launcher
 * activity) with the stand-in server running, lets it go its own way and writes a PNG of each new
 * screen into target/screens/. On the privacy dialog it taps "agree", as a user would.
 * Switches: -Dstandin.switches=stubs/server/switches-update.properties (or -none); no CSJ fill:
 * -Dstandin.csj.fill=false.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost(RuntimeEnvironment.getApplication(), true);
        File dir = new File("target/screens");
        File[] old = dir.listFiles();
        // Clears the last run's screens so numbering starts again at 01; listFiles is null when
        // the folder is missing.
        if (old != null) for (File f : old) f.delete();
        StandInServer server = StandInServer.start(host.app);
        int shots = 0;
        boolean agreed = false;
        try {
            host.launchApp();
            String last = "";
            long quiet = 0;
            // A wall-clock limit of 90 s, separate from device time.
            long deadline = System.currentTimeMillis() + 90_000;
            // Ends once MainActivity has shown an unchanged screen for 5000 ms of device time,
            // i.e. 50 quiet steps of 100.
            while (System.currentTimeMillis() < deadline && !(quiet >= 5_000 && host.top() instanceof MainActivity)) {
                host.step(100);
                // Real time for worker threads and the server to progress.
                Thread.sleep(20);
                String state = host.describe();
                // An unchanged screen gets no new picture.
                if (state.equals(last)) {
                    quiet += 100;
                    continue;
                }
                quiet = 0;
                last = state;
                // Named after the shot count and activity, e.g. "03-MainActivity.png".
                File png = host.screenshot(new File(dir, String.format("%02d-%s.png", ++shots, host.top().getClass().getSimpleName())));
                System.out.println("screen: " + png);
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The latest dialog may already be dismissed, hence the isShowing check.
                View agree = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.btn_agree);
                // Agrees once; later screens are only recorded.
                if (agree != null && !agreed) {
                    agree.performClick();
                    agreed = true;
                }
            }
            assertEquals("MainActivity", host.top().getClass().getSimpleName());
            // At least two screens: the one with the privacy dialog and one after it.
            assertTrue(agreed && shots >= 2);
        } finally {
            // Runs on failure too, so the server stops and the host's property is cleared.
            server.stop();
            host.close();
        }
    }
}

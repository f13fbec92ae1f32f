package com.selnotec.imageeditor.start;

import android.content.Intent;

import com.selnotec.imageeditor.AppHost;
import com.selnotec.imageeditor.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScratchServerTest {
    @Test
    public void t() throws Exception {
        AppHost host = new AppHost(RuntimeEnvironment.getApplication(), true);
        host.launch(new Intent(host.app, MainActivity.class));
        System.out.println(host.describe());
        host.screenshot(new File("/tmp/start_helper_s1.png"));
        host.step(100);
        host.screenshot(new File("/tmp/start_helper_s2.png"));
        System.out.println(host.describe());
    }
}

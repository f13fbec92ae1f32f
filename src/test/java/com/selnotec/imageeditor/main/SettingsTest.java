/*
 * Drives the Settings rows of MainActivity under Robolectric and checks what each click leaves
 * behind: a started intent, a toast, a clipboard entry or a new cache-size label. The click helper
 * performs the click, drains the main looper, then pops the next started activity, so each call
 * sees only what its own click started. The cache test writes a real file before the activity is
 * built, because the label must already show its size right after setup.
 */
package com.selnotec.imageeditor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.activity.AboutActivity;
import com.selnotec.imageeditor.activity.MainActivity;
import com.selnotec.imageeditor.activity.YinsiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

/** The Settings tab: each row does its job. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Returns null when the click starts no activity; the rows that only toast or copy text ignore
     * the result.
     */
    private Intent click(MainActivity main, int rowId) {
        main.findViewById(rowId).performClick();
        // Idling the main looper runs whatever the click posted, so the toast, clipboard and label
        // checks that follow see its effects.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void cacheRowShowsTheSizeAndClearsIt() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The file sits in a subdirectory, so clearing has to walk into directories and not only
        // delete top-level files.
        File junk = new File(ctx.getCacheDir(), "junk/big.bin");
        junk.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(junk, "rw")) {
            // setLength sizes the file to 3 * 1024 * 1024 = 3145728 bytes without writing any
            // data; shown in MB that is 3.00.
            f.setLength(3 * 1024 * 1024);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView cache = main.findViewById(R.id.cache);
        // The pattern accepts anything from 3.00MB to 3.99MB, which leaves room for other files
        // the app keeps in its cache; the label text doubles as the failure message.
        assertTrue(cache.getText().toString(), cache.getText().toString().matches("3\\.\\d\\dMB"));

        click(main, R.id.lly_cleancache);
        // Clearing deletes the nested file but keeps the cache directory itself, and the label
        // drops to 0.00MB with a toast.
        assertFalse(junk.exists());
        assertTrue(ctx.getCacheDir().exists());
        assertEquals("0.00MB", cache.getText().toString());
        assertEquals(main.getString(R.string.toast_046), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageSettingsAboutAndServiceRowsDoTheirJobs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent agreement = click(main, R.id.lly_yhxy);
        assertEquals(YinsiActivity.class.getName(), agreement.getComponent().getClassName());
        Intent privacy = click(main, R.id.lly_yszc);
        assertEquals(YinsiActivity.class.getName(), privacy.getComponent().getClassName());
        // Both rows open the same activity and differ only in their extras, so unequal Bundle
        // strings show that each row passes its own arguments.
        assertFalse(agreement.getExtras().toString().equals(privacy.getExtras().toString()));

        // The power row opens the system app-details screen, with a package: Uri naming this app.
        Intent power = click(main, R.id.lly_power);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, power.getAction());
        assertEquals("package:com.selnotec.imageeditor", power.getDataString());

        // This row starts nothing; the test expects it to put a fixed contact number on the
        // clipboard.
        click(main, R.id.kefu_layout);
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("12345678", cm.getPrimaryClip().getItemAt(0).getText().toString());

        // Share and version only toast in this setup, each with its own string resource.
        click(main, R.id.lly_share);
        assertEquals(main.getString(R.string.toast_158), ShadowToast.getTextOfLatestToast());
        click(main, R.id.lly_version);
        assertEquals(main.getString(R.string.toast_052), ShadowToast.getTextOfLatestToast());

        Intent about = click(main, R.id.lly_about);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The About page is built from the intent the row started, so any extras it carries reach
        // onCreate.
        AboutActivity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("版本号：V1.0.0", ((TextView) page.findViewById(R.id.tv_activity_about_version)).getText().toString());
        assertEquals(main.getString(R.string.app_name), ((TextView) page.findViewById(R.id.tv_activity_about_name)).getText().toString());
    }
}

/*
 * Opens the collage screen with two red PNGs, taps "replace" and denies the storage permission it
 * asks for. The test then checks that no picker follows and that the denial message appears. The
 * request is read from the shadow activity, and the grant results are fed back through
 * onRequestPermissionsResult with its request code, as the system would.
 */
package com.selnotec.imageeditor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.activity.PuzzleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The storage permission through PermissionX, as the collage screen's "replace" asks for it. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    /**
     * Two real files are written first, because the collage screen is opened with paths it loads.
     */
    @Test
    public void aDeniedStoragePermissionOpensNoPickerAndSaysWhy() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(MainTestSupport.writePhoto("p1.png").getPath());
        paths.add(MainTestSupport.writePhoto("p2.png").getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity.class)
                .putExtra("puzzleCount", 2).putExtra("image_path", paths);
        PuzzleActivity a = Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
        // Runs main-looper tasks due within the next 100 ms before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        a.findViewById(R.id.img_activity_puzzle_replace).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // The permission list is checked with contains, so extra permissions in the same request
        // do not fail the test.
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The permission request also shows up as a started activity. Consuming it here keeps it
        // from being mistaken for a picker later.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());

        // One denial per requested permission, in the same order, as the system answers.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        shadowOf(Looper.getMainLooper()).idle();

        // After the denial nothing else is started, so no picker opens.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("需要访问手机存储权限，请前往手机设置开启", ShadowToast.getTextOfLatestToast());
    }
}

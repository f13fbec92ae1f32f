/*
 * Drives the album picker on its own: it is built with a photo count, and its request to the
 * system's content chooser and its finished result are inspected through the shadow activity.
 * Content URIs are backed by registered in-memory streams, so the picker's copies can be compared
 * byte for byte. The picker is checked for how the count shapes the request and what is returned:
 * paths of copied files, no more than the count, or a cancel passed straight through.
 */
package com.selnotec.imageeditor.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.cjs.easyphotos.models.album.entity.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import photopicker.PhotoPickerActivity;

/** The album picker: asks the system for images and hands back paths the app can open. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

    /**
     * Passes the maximum number of photos as EXTRA_COUNT, which shapes the system request the
     * picker starts in onCreate.
     */
    private PhotoPickerActivity open(int count) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPickerActivity.class)
                .putExtra(PhotoPickerActivity.EXTRA_COUNT, count);
        return Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
    }

    @Test
    public void pickedContentIsCopiedAndReturnedUpToTheCount() throws Exception {
        // The resolver's shadow lets each URI be answered with a fixed byte stream instead of a
        // real provider.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Three sources of different lengths, so that a copy mixed up with another would fail the
        // byte comparison.
        byte[][] bytes = {{1, 2, 3}, {4, 5}, {6}};
        ClipData clip = null;
        for (int i = 0; i < 3; i++) {
            Uri uri = Uri.parse("content://media.test/images/" + i);
            shadowOf(resolver).registerInputStream(uri, new ByteArrayInputStream(bytes[i]));
            // The first URI creates the ClipData, and each later one is appended as a further
            // item.
            if (clip == null) clip = ClipData.newRawUri("photos", uri);
            else clip.addItem(new ClipData.Item(uri));
        }
        // Three images are offered against a count of 2, so the picker must drop the third.
        PhotoPickerActivity picker = open(2);
        Intent system = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());
        assertEquals("image/*", system.getType());
        // A count above 1 asks the system for multiple selection.
        assertTrue(system.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        Intent answer = new Intent();
        answer.setClipData(clip);
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, answer);

        // Receiving the system answer alone is enough for the picker to finish with its result.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<Photo> photos = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("keyOfEasyPhotosResult");
        assertEquals(2, photos.size());
        // The returned paths point at files holding the same bytes as the content streams, so the
        // app can open them as plain files.
        assertArrayEquals(bytes[0], Files.readAllBytes(Paths.get(photos.get(0).path)));
        assertArrayEquals(bytes[1], Files.readAllBytes(Paths.get(photos.get(1).path)));
    }

    @Test
    public void oneAtATimeAsksForASingleImageAndACancelReturnsNothing() {
        // With a count of 1, no EXTRA_ALLOW_MULTIPLE is set on the request.
        PhotoPickerActivity picker = open(1);
        Intent system = shadowOf(picker).getNextStartedActivity();
        assertFalse(system.hasExtra(Intent.EXTRA_ALLOW_MULTIPLE));
        // A cancelled system request with a null intent makes the picker finish with CANCELED.
        shadowOf(picker).receiveResult(system, Activity.RESULT_CANCELED, null);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }
}

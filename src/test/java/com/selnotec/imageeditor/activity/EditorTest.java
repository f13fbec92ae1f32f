/*
 * Drives the editor screen end to end under Robolectric with native graphics. Tests open
 * EditActivity on a photo written by the support helpers, on a plain colour canvas (type 3) or on
 * a sticker handed over through MainApplication (type 1), then click its views and check the
 * bitmap shown or saved. A photo save is checked through the viewer intent it starts, the decoded
 * file and the ImageRepository rows, while a sticker edit returns RESULT_OK to its caller. setUp
 * runs before each test, so each test gets a freshly prepared device and photo file.
 */
package com.selnotec.imageeditor.activity;

import static com.selnotec.imageeditor.activity.EditTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.selnotec.imageeditor.MainApplication;
import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.bean.ImageTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.cjs.easyphotos.models.album.entity.Photo;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

import repository.ImageRepository;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    /**
     * The test photo file that openPhoto loads in each test, written anew in setUp.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        prepareDevice();
        photo = writePhoto("photo.png");
    }

    /**
     * The extras are copied into an explicit intent for EditActivity, and setup() takes it through
     * create, start and resume, so its views exist when it is returned.
     */
    private EditActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtras(extras);
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    @Test
    public void opensPhotoCanvasAndStickerAndEveryToolAnswers() {
        EditActivity a = openPhoto(photo);
        // The test photo is 400x300, and the shown bitmap must keep that full size.
        assertEquals(400, shown(a).getWidth());
        assertEquals(300, shown(a).getHeight());
        ViewGroup root = a.findViewById(R.id.root_activity_edit);
        int[] tools = {R.id.rl_activity_edit_replace, R.id.rl_activity_edit_rotate, R.id.rl_activity_edit_crop,
                R.id.rl_activity_edit_mirror, R.id.rl_activity_edit_filter, R.id.rl_activity_edit_texture,
                R.id.rl_activity_edit_text, R.id.rl_activity_edit_paint, R.id.rl_activity_edit_mosaic,
                R.id.rl_activity_edit_beauty, R.id.rl_activity_edit_increase, R.id.rl_activity_edit_contrast,
                R.id.rl_activity_edit_sharpen, R.id.rl_activity_edit_cutout};
        // Baseline child count with no panel open: each tool click must add at least one child to
        // the root, and back must bring the count exactly back, or the next tool's check would be
        // off.
        int children = root.getChildCount();
        for (int id : tools) {
            a.findViewById(id).performClick();
            frame(a);
            assertTrue("no panel for " + a.getResources().getResourceEntryName(id), root.getChildCount() > children);
            a.onBackPressed();
            assertEquals(a.getResources().getResourceEntryName(id), children, root.getChildCount());
        }

        // Type 3 asks for a blank canvas whose size and fill colour come from the width, height
        // and color extras.
        Intent canvas = new Intent().putExtra("type", 3).putExtra("width", 120).putExtra("height", 80)
                .putExtra("color", Color.BLUE);
        EditActivity c = open(canvas);
        // The canvas bitmap may be set after setup() returns, so the test waits for it before
        // reading it.
        waitUntil(() -> shown(c) != null);
        assertEquals(120, shown(c).getWidth());
        assertEquals(80, shown(c).getHeight());
        // (60,40) is the centre of the 120x80 canvas.
        assertEquals(Color.BLUE, shown(c).getPixel(60, 40));

        Bitmap sticker = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        // The sticker reaches the editor only through MainApplication under the key "sticker", so
        // it is stored before the type 1 editor is opened.
        MainApplication.put("sticker", sticker);
        EditActivity s = open(new Intent().putExtra("type", 1));
        assertTrue(sticker.sameAs(shown(s))); // its own copy
    }

    @Test
    public void saveWritesPhotoFolderRecordsAndShowsResult() {
        EditActivity a = openPhoto(photo);
        // save returns the intent that starts the viewer, which carries the saved file's path and
        // database id.
        Intent viewer = save(a);
        String path = viewer.getStringExtra("image_path");
        assertTrue(path.endsWith(".jpg"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(400, saved.getWidth());
        assertEquals(300, saved.getHeight());
        // These points keep the photo's own colours, so the file holds the full-size, unedited
        // picture.
        assertColor(saved, 60, 10, Color.RED);
        assertColor(saved, 390, 290, Color.BLACK);
        // ORed over every row, so it becomes true if any row has both the saved path and the id
        // from the viewer intent; -1 is used when that extra is absent.
        boolean recorded = false;
        for (ImageTable row : new ImageRepository().queryAll()) {
            recorded |= path.equals(row.getImagePath()) && row.getId() == viewer.getIntExtra("image_id", -1);
        }
        assertTrue(recorded);
        assertTrue(a.isFinishing());
    }

    @Test
    public void canvasSavesItsBitmapAndStickerEditGoesBackToCaller() {
        EditActivity c = open(new Intent().putExtra("type", 3).putExtra("width", 120).putExtra("height", 80)
                .putExtra("color", Color.BLUE));
        waitUntil(() -> shown(c) != null);
        Bitmap saved = savedBitmap(c);
        assertEquals(120, saved.getWidth());
        assertEquals(80, saved.getHeight());
        assertColor(saved, 60, 40, Color.BLUE);

        Bitmap sticker = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        MainApplication.put("sticker", sticker);
        EditActivity s = open(new Intent().putExtra("type", 1));
        // For a sticker, save ends the editor with a result rather than writing a file.
        s.findViewById(R.id.tv_activity_edit_save).performClick();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertTrue(s.isFinishing());
        // The sticker stored in MainApplication must still match the original pixels after the
        // edit.
        assertTrue(sticker.sameAs((Bitmap) MainApplication.get("sticker")));
    }

    @Test
    public void cancelAndBackAskOnlyWhenSomethingChanged() {
        // With nothing changed, cancel finishes at once and no dialog appears.
        EditActivity plain = openPhoto(photo);
        plain.findViewById(R.id.tv_activity_edit_cancel).performClick();
        assertTrue(plain.isFinishing());

        EditActivity a = openPhoto(photo);
        Bitmap before = shown(a);
        a.findViewById(R.id.rl_activity_edit_mirror).performClick();
        a.findViewById(R.id.ll_fragment_mirror_horizontal).performClick();
        // Waiting for a different Bitmap object proves the flip reached the screen before it is
        // confirmed.
        waitUntil(() -> shown(a) != before);
        // Confirming the mirror panel marks the picture as changed, so leaving now has to ask.
        a.findViewById(R.id.img_fragment_mirror_save).performClick();

        a.onBackPressed();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The negative button keeps the editor open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(a.isFinishing());
        // The cancel button asks with a dialog too, like back.
        a.findViewById(R.id.tv_activity_edit_cancel).performClick();
        ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing may happen after the click returns, so the test waits for it.
        waitUntil(a::isFinishing);
    }

    @Test
    public void replacePicksAnotherPhotoAndSavesIt() throws Exception {
        // 500x250 differs from the 400x300 photo, so a width of 500 proves the replacement was
        // loaded.
        Bitmap other = Bitmap.createBitmap(500, 250, Bitmap.Config.ARGB_8888);
        other.eraseColor(Color.CYAN);
        File otherFile = writePng(other, "other.png");

        EditActivity a = openPhoto(photo);
        a.findViewById(R.id.rl_activity_edit_replace).performClick();
        a.findViewById(R.id.tv_fragment_replace_album).performClick();
        // Choosing the album starts the picker for a result with request code 1.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        // Also takes the same launch off the plain started-activity queue.
        shadowOf(a).getNextStartedActivity();
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(new Photo(otherFile.getAbsolutePath()));
        // Hands back what the picker would return: a list of one Photo under its result key.
        shadowOf(a).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("keyOfEasyPhotosResult", photos));
        waitUntil(() -> shown(a).getWidth() == 500);
        // After the replacement, the editor's function bar must be visible again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_activity_edit_function).getVisibility());

        Bitmap saved = savedBitmap(a);
        assertEquals(500, saved.getWidth());
        assertEquals(250, saved.getHeight());
        // (400,200) lies inside the 500x250 replacement, so it must be cyan in the file.
        assertColor(saved, 400, 200, Color.CYAN);
    }
}

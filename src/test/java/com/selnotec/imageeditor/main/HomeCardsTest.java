/*
 * Walks each Home card of the main screen to the screen it opens, under granted or refused
 * all-files access. The click helper pumps the main looper and returns the next started intent, or
 * null when a card shows a dialog instead. The pick helper answers a picker intent with Photo
 * paths the way the album would, and returns whatever the main activity starts next. Because
 * started intents are consumed one at a time, each test reads them in the order the app launches
 * them. Access is set through MainTestSupport before the activity is built, and it can be changed
 * mid-test to steer a card.
 */
package com.selnotec.imageeditor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.cjs.easyphotos.models.album.entity.Photo;
import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.activity.ColorPickerActivity;
import com.selnotec.imageeditor.activity.EditActivity;
import com.selnotec.imageeditor.activity.MainActivity;
import com.selnotec.imageeditor.activity.PuzzleActivity;
import com.selnotec.imageeditor.activity.PuzzleListActivity;
import com.selnotec.imageeditor.activity.QRCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import photopicker.PhotoPickerActivity;

/** Each Home card of the main screen opens its screen, with a photo handed to the picker. */
@RunWith(RobolectricTestRunner.class)
public class HomeCardsTest {
    /**
     * Rebuilt for each test after storage access is granted, so that cards open their screens by
     * default.
     */
    private MainActivity main;

    /**
     * The volume is added before access is granted, and both are in place before the activity is
     * built.
     */
    @Before
    public void setUp() {
        MainTestSupport.addExternalVolume();
        MainTestSupport.grantAllFilesAccess(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns null when the card starts nothing, for example when it shows a dialog.
     */
    private Intent click(int cardId) {
        main.findViewById(cardId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Answers the picker the card opened with these paths, as the album would. */
    private Intent pick(Intent pickerIntent, String... paths) {
        // Fails unless the card opened PhotoPickerActivity, which is the screen whose result is
        // being faked.
        assertEquals(PhotoPickerActivity.class.getName(), pickerIntent.getComponent().getClassName());
        ArrayList<Photo> photos = new ArrayList<>();
        for (String p : paths) photos.add(new Photo(p));
        // Feeds the paths back as the picker's OK result, under the extra key the main activity
        // reads.
        shadowOf(main).receiveResult(pickerIntent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("keyOfEasyPhotosResult", photos));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Runs the real picker activity between the card and the editor: the picker's own system
     * request is answered with a file URI, and its result is relayed to the main screen.
     */
    @Test
    public void editCardGoesThroughThePickerActivityToTheEditor() throws Exception {
        File photo = MainTestSupport.writePhoto("edit.png");
        Intent pickerIntent = click(R.id.card_activity_main_edit);
        // The stand-in picker itself: it asks the system and hands back the file's path.
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pickerIntent).setup().get();
        // The picker's first start is its request to the system chooser, and the answer to it is a
        // file URI.
        Intent system = shadowOf(picker).getNextStartedActivity();
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Relays the picker's result code and intent to the main screen, as the framework would on
        // its return.
        shadowOf(main).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), editor.getStringExtra("image_path"));
        // The plain edit path sets no "type" extra, unlike cutout (2) and canvas (3), but it does
        // carry an "ids" int array.
        assertFalse(editor.hasExtra("type"));
        assertNotNull(editor.getIntArrayExtra("ids"));
    }

    @Test
    public void collageCardOpensTheLayoutListThenPicksAsManyPhotosAsTheLayoutHolds() {
        // The collage card opens the layout list first, not the picker.
        Intent list = click(R.id.card_activity_main_puzzle);
        assertEquals(PuzzleListActivity.class.getName(), list.getComponent().getClassName());
        // A chosen layout that is not random returns its count, 2, and position, 1, which then set
        // how many photos the picker allows.
        shadowOf(main).receiveResult(list, Activity.RESULT_OK,
                new Intent().putExtra("is_random", false).putExtra("puzzleCount", 2).putExtra("puzzlePosition", 1));
        shadowOf(Looper.getMainLooper()).idle();
        Intent pickerIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(2, pickerIntent.getIntExtra(PhotoPickerActivity.EXTRA_COUNT, 0));

        // Two paths match the layout's count, so the main screen starts the collage with both.
        Intent puzzle = pick(pickerIntent, "/a.png", "/b.png");
        assertEquals(PuzzleActivity.class.getName(), puzzle.getComponent().getClassName());
        assertEquals(2, puzzle.getIntExtra("puzzleCount", 0));
        assertEquals(1, puzzle.getIntExtra("puzzlePosition", 0));
        // Paths keep their picked order: index 1 is the second pick.
        assertEquals("/b.png", puzzle.getStringArrayListExtra("image_path").get(1));
    }

    @Test
    public void collageWithOnePhotoShowsTheCodesMessageAndOpensNothing() {
        Intent list = click(R.id.card_activity_main_puzzle);
        // A random layout sends no count, and the picker is then opened for up to 9 photos.
        shadowOf(main).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("is_random", true));
        shadowOf(Looper.getMainLooper()).idle();
        Intent pickerIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(9, pickerIntent.getIntExtra(PhotoPickerActivity.EXTRA_COUNT, 0));
        // One photo is below the collage minimum, so nothing is started and pick returns null.
        assertEquals(null, pick(pickerIntent, "/only.png"));
        assertEquals("最少要选择两张图片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cutoutAndColourCardsPickAPhotoForTheirScreens() {
        // The cutout card opens the editor with type 2 and the picked path.
        Intent cutout = pick(click(R.id.card_activity_main_cutout), "/c.png");
        assertEquals(EditActivity.class.getName(), cutout.getComponent().getClassName());
        assertEquals(2, cutout.getIntExtra("type", 0));
        assertEquals("/c.png", cutout.getStringExtra("image_path"));

        Intent colour = pick(click(R.id.card_activity_main_color), "/k.png");
        assertEquals(ColorPickerActivity.class.getName(), colour.getComponent().getClassName());
        assertEquals("/k.png", colour.getStringExtra("image_path"));
    }

    @Test
    public void qrCardOpensTheQrScreenAndClothCardTheCanvasDialog() {
        // The QR card starts its screen directly, with no picker.
        assertEquals(QRCodeActivity.class.getName(), click(R.id.card_activity_main_qrcode).getComponent().getClassName());

        // The cloth card starts nothing and shows the canvas dialog instead.
        assertEquals(null, click(R.id.card_activity_main_cloth));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_dialog_canvas_options_confirm).performClick();
        Intent canvas = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), canvas.getComponent().getClassName());
        assertEquals(3, canvas.getIntExtra("type", 0));
        // Confirming untouched gives the dialog's defaults: 200 wide, 300 high, white.
        assertEquals(200, canvas.getIntExtra("width", 0));
        assertEquals(300, canvas.getIntExtra("height", 0));
        assertEquals(Color.WHITE, canvas.getIntExtra("color", 0));
    }

    @Test
    public void withoutAllFilesAccessTheCardAsksFirstAndGoesOnOnceGranted() throws Exception {
        // Set after setUp built the activity, so the card's next click sees access refused.
        MainTestSupport.grantAllFilesAccess(false);
        // Back from settings still without access: the code's message, no picker.
        shadowOf(main).receiveResult(askForAccess(), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.nedd_read_storage), ShadowToast.getTextOfLatestToast());

        // Sleeps on the wall clock, because the second click would otherwise be dropped by the
        // card's throttle.
        Thread.sleep(650); // the card's click throttle
        Intent settings = askForAccess();
        // Granted while the user is in settings, so the return from settings goes straight on to
        // the picker even though the result is CANCELED.
        MainTestSupport.grantAllFilesAccess(true);
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith("PhotoPickerActivity"));
    }

    /**
     * Clicks the edit card with access refused and accepts the explanation dialog. It returns the
     * all-files settings intent, whose result the caller then fakes.
     */
    private Intent askForAccess() {
        // With access refused, the card shows a dialog rather than starting anything.
        assertEquals(null, click(R.id.card_activity_main_edit));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is the one that sends the user to the system settings screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        return settings;
    }
}

/*
 * Drives the blank-canvas dialog, the colour dialog's custom palette and the photo colour picker
 * through Robolectric with native graphics, so that bitmaps hold real pixels. Each test starts
 * from a MainActivity built in setUp. It clicks cards and dialog controls, then pumps the main
 * looper, either once or in a polling loop, until views are laid out or bitmaps arrive. Intents
 * started from the main screen are drained one at a time with getNextStartedActivity, so each test
 * consumes them in launch order before reading the one it checks. Colours are compared as ARGB
 * ints read from ColorDrawable backgrounds, from hex labels or from bitmap pixels.
 */
package com.selnotec.imageeditor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cjs.easyphotos.models.album.entity.Photo;
import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.activity.ColorPickerActivity;
import com.selnotec.imageeditor.activity.EditActivity;
import com.selnotec.imageeditor.activity.MainActivity;
import com.selnotec.imageeditor.views.FreedomView;
import com.selnotec.imageeditor.views.PickColorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Blank canvas dialog, the colour dialog's palette and picking a colour from a photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColourToolsTest {
    /**
     * Built fresh for each test, after storage access is in place, so that its Home cards open
     * their screens instead of asking for permission.
     */
    private MainActivity main;

    /**
     * The external volume and the granted app-op must both exist before the activity is built,
     * because the cards read them when clicked.
     */
    @Before
    public void setUp() {
        // Home's cards check Android R+ all-files access on the external volume first
        ShadowEnvironment.addExternalDir("sdcard");
        // The application context stands in for the package: the app-op is keyed by this process's
        // uid and the app's package name.
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), ctx.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // setup() runs the activity through create, start and resume, so its views can be found
        // and clicked right away.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Polls a condition while draining the main looper, and fails the test after a 10 second
     * wall-clock deadline rather than hanging.
     */
    private static void waitUntil(BooleanSupplier done) {
        // The deadline uses System.currentTimeMillis rather than SystemClock, because
        // Robolectric's paused clock would not advance on its own.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Idling first runs any posted layout or decode callbacks that the condition waits on,
            // and the short sleep then lets background threads progress.
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(5);
        }
    }

    /**
     * Builds a one-off MotionEvent with down and event time 0 and no meta state, so a single call
     * can stand for a whole gesture step.
     */
    private static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        // Dispatching through dispatchTouchEvent goes through the view's normal touch path,
        // listeners included, rather than calling onTouchEvent directly.
        v.dispatchTouchEvent(e);
        // The event came from the shared pool, so it is given back once it has been delivered.
        e.recycle();
    }

    /**
     * Swatches show their colour as a ColorDrawable background, and any other background type
     * throws ClassCastException here.
     */
    private static int colorOf(View swatch) {
        return ((ColorDrawable) swatch.getBackground()).getColor();
    }

    private Dialog openCanvasDialog() throws InterruptedException {
        Thread.sleep(650); // the card's click throttle runs on the wall clock
        // The card opens the canvas dialog instead of starting an activity, so the dialog is
        // fetched from ShadowDialog afterwards.
        main.findViewById(R.id.card_activity_main_cloth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog shown last is the one this click just opened, because openCanvasDialog is
        // called one dialog at a time.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the item view at an adapter position in the canvas dialog's colour strip, once the
     * RecyclerView has bound it.
     */
    private View stripItem(Dialog d, int position) {
        RecyclerView strip = d.findViewById(R.id.recycler_dialog_canvas_options);
        // Until layout has run, the holder lookup returns null, so the loop waits for it rather
        // than reading an empty strip.
        waitUntil(() -> strip.findViewHolderForAdapterPosition(position) != null);
        return strip.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * First picks preset 2 and confirms, which records that colour. The test then checks that the
     * colour leads the strip on the next opening, and that a landscape canvas in it reaches the
     * editor at 300x200.
     */
    @Test
    public void landscapeCanvasInARecordedColourOpensInTheEditorAndLeadsTheStripNextTime() throws Exception {
        Dialog first = openCanvasDialog();
        View preset = stripItem(first, 2);
        // The swatch colour is read before clicking, so that the same int can be matched against
        // the strip and the final bitmap later.
        int colour = colorOf(preset.findViewById(R.id.img_item_canvas_options_color));
        preset.performClick();
        first.findViewById(R.id.tv_dialog_canvas_options_confirm).performClick();
        // Discards the editor intent from the first confirm, so the next getNextStartedActivity
        // returns the second canvas's intent.
        shadowOf(main).getNextStartedActivity();

        Dialog second = openCanvasDialog();
        View lead = stripItem(second, 0);
        // Position 0 of the reopened strip must be the colour that was just confirmed.
        assertEquals(colour, colorOf(lead.findViewById(R.id.img_item_canvas_options_color)));
        // Orientation is switched before the colour is picked, so the confirmed intent carries the
        // swapped 300x200 size, not the 200x300 seen in HomeCardsTest.
        second.findViewById(R.id.tv_dialog_canvas_options_horizontal).performClick();
        lead.performClick();
        second.findViewById(R.id.tv_dialog_canvas_options_confirm).performClick();
        Intent canvas = shadowOf(main).getNextStartedActivity();
        // The canvas intent carries type 3, the same value HomeCardsTest sees from the default
        // canvas.
        assertEquals(3, canvas.getIntExtra("type", 0));

        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion packs the major version in the high 16 bits, so 0x20000 reports OpenGL ES
        // 2.0 to the editor being built.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, canvas).setup().get();
        FreedomView view = editor.findViewById(R.id.img_activity_edit);
        // The editor fills its view's bitmap asynchronously, so the test polls until it is set.
        waitUntil(() -> view.getBitmap() != null);
        assertEquals(300, view.getBitmap().getWidth());
        assertEquals(200, view.getBitmap().getHeight());
        // Reads the centre pixel of the 300x200 canvas, at x 150 and y 100, which must be the
        // chosen colour.
        assertEquals(colour, view.getBitmap().getPixel(150, 100));
    }

    /**
     * Opens the colour dialog from the canvas dialog, picks a custom HSV colour on its palette and
     * checks that it reaches the swatch and the intent's "color" extra.
     */
    @Test
    public void customPaletteColourReachesTheCanvas() throws Exception {
        Dialog canvas = openCanvasDialog();
        canvas.findViewById(R.id.tv_dialog_canvas_options_more).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.tv_dialog_color_picker_custom).performClick();
        View palette = picker.findViewById(R.id.selector_dialog_color_picker);
        waitUntil(() -> palette.getWidth() > 0);
        // A worked case: with w = 400, square = 400 - 400 / 8 * 1.5 = 325. The point square / 2 =
        // 162.5 then lies halfway across the square, left of the hue bar that ends at the right
        // edge.
        float w = palette.getWidth(), h = palette.getHeight(), square = w - w / 8 * 1.5f;
        touch(palette, MotionEvent.ACTION_DOWN, w - 2, h / 3);           // hue bar: 120°
        touch(palette, MotionEvent.ACTION_UP, w - 2, h / 3);
        touch(palette, MotionEvent.ACTION_DOWN, square / 2, h / 4);      // saturation 0.5, value 0.75
        touch(palette, MotionEvent.ACTION_UP, square / 2, h / 4);
        // The palette is expected to yield exactly the colour Android's own HSV conversion gives
        // for these three values.
        int expected = Color.HSVToColor(new float[]{120f, 0.5f, 0.75f});
        // Masking with 0xFFFFFF drops alpha, so the label is compared as six uppercase RGB hex
        // digits.
        assertEquals(String.format("#%06X", expected & 0xFFFFFF),
                ((TextView) picker.findViewById(R.id.tv_dialog_color_picker)).getText().toString());
        // Saving closes the colour dialog and hands the colour back to the canvas dialog that
        // opened it.
        picker.findViewById(R.id.img_dialog_color_picker_save).performClick();

        assertEquals(expected, colorOf(canvas.findViewById(R.id.color_dialog_canvas_options)));
        canvas.findViewById(R.id.tv_dialog_canvas_options_confirm).performClick();
        assertEquals(expected, shadowOf(main).getNextStartedActivity().getIntExtra("color", 0));
    }

    /**
     * Uses a 200x100 photo whose left half is red and right half blue. Drags at a quarter and at
     * three quarters of the view width must read each half.
     */
    @Test
    public void pickerReadsTheColourUnderTheIndicatorOnATwoColourPhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) photo.setPixel(x, y, x < 100 ? Color.RED : Color.BLUE);
        }
        // The PNG is written to the cache dir so that the main activity can be handed a real file
        // path.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "two.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        main.findViewById(R.id.card_activity_main_color).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pickerIntent = shadowOf(main).getNextStartedActivity();
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(new Photo(file.getAbsolutePath()));
        // Answers the album request the colour card made, under the extra key the main activity
        // reads for picked photos.
        shadowOf(main).receiveResult(pickerIntent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("keyOfEasyPhotosResult", photos));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The colour card leads to ColorPickerActivity once a photo is picked.
        assertEquals(ColorPickerActivity.class.getName(), intent.getComponent().getClassName());

        ColorPickerActivity a = Robolectric.buildActivity(ColorPickerActivity.class, intent).setup().get();
        View pick = a.findViewById(R.id.pick_activity_color_picker);
        TextView hex = a.findViewById(R.id.tv_activity_color_picker);
        View swatch = a.findViewById(R.id.color_activity_color_picker);
        waitUntil(() -> pick.getWidth() > 0);
        // A second idle runs work posted after the first layout, so the photo is in place before
        // touching.
        shadowOf(Looper.getMainLooper()).idle();
        float w = pick.getWidth(), h = pick.getHeight();
        // A MOVE with no DOWN before it is enough for the view to pick a colour.
        touch(pick, MotionEvent.ACTION_MOVE, w / 4, h / 2);
        assertEquals("#FF0000", hex.getText().toString());
        assertEquals(Color.RED, colorOf(swatch));
        // At 3w/4 the indicator is over the blue half, which updates both the hex label and the
        // swatch.
        touch(pick, MotionEvent.ACTION_MOVE, w * 3 / 4, h / 2);
        assertEquals("#0000FF", hex.getText().toString());
        assertEquals(Color.BLUE, colorOf(swatch));
    }

    /**
     * Writes a JPEG that has an orientation tag but no image data, then checks that the picker
     * finishes itself instead of staying open.
     */
    @Test
    public void aPhotoThatDoesNotDecodeClosesThePickerEvenWithAnExifRotation() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG start, an EXIF block whose one entry is orientation 6 (rotate 90), then the end: no image
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
                    'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0,
                    (byte) 0xFF, (byte) 0xD9});
        }
        // Starts the picker directly with its "image_path" extra, skipping the main screen and the
        // album.
        Intent intent = new Intent(main, ColorPickerActivity.class).putExtra("image_path", file.getAbsolutePath());
        // isFinishing being true after setup means the activity called finish during its start-up.
        assertTrue(Robolectric.buildActivity(ColorPickerActivity.class, intent).setup().get().isFinishing());
    }

    /**
     * Confirms the same strip colour twice and expects it recorded once, then types a width over
     * the cap in custom size and expects 2000.
     */
    @Test
    public void customSizeIsCappedAndARepeatedColourIsListedOnce() throws Exception {
        int[] picked = new int[2];
        for (int i = 0; i < 2; i++) {
            Dialog d = openCanvasDialog();
            // First run takes preset 3. The second takes position 0, which by then holds the
            // colour just recorded, so both picks match.
            View item = stripItem(d, i == 0 ? 3 : 0);
            picked[i] = colorOf(item.findViewById(R.id.img_item_canvas_options_color));
            item.performClick();
            d.findViewById(R.id.tv_dialog_canvas_options_confirm).performClick();
            // Drains each editor intent so that the final getNextStartedActivity returns only the
            // custom-size canvas.
            shadowOf(main).getNextStartedActivity();
        }
        Dialog d = openCanvasDialog();
        RecyclerView strip = d.findViewById(R.id.recycler_dialog_canvas_options);
        // one recorded colour, a preset too: twelve swatches
        assertEquals(picked[0], picked[1]);
        assertEquals(12, strip.getAdapter().getItemCount());
        d.findViewById(R.id.tv_dialog_canvas_options_custom).performClick();
        ((TextView) d.findViewById(R.id.edt_dialog_canvas_options_width)).setText("5000");
        // The width field rewrites 5000 to 2000 as the text is set.
        assertEquals("2000", ((TextView) d.findViewById(R.id.edt_dialog_canvas_options_width)).getText().toString());
        stripItem(d, 0).performClick();
        d.findViewById(R.id.tv_dialog_canvas_options_confirm).performClick();
        Intent canvas = shadowOf(main).getNextStartedActivity();
        assertEquals(2000, canvas.getIntExtra("width", 0));
        // Height was not typed, and the confirmed canvas carries 512.
        assertEquals(512, canvas.getIntExtra("height", 0));
    }

    /**
     * Has no assertion: it passes if a drag on a picker view with no bitmap set throws nothing.
     */
    @Test
    public void pickerIgnoresADragBeforeItsPhotoArrives() {
        touch(new PickColorView(main), MotionEvent.ACTION_MOVE, 10, 10);
    }

    /**
     * Places a 1000x500 photo in a 400x401 view, where it scales by 0.4 to 400x200 and is centred
     * at y (401 - 200) / 2 = 100.5. A drag at y 5, above the photo, must still read its top row.
     */
    @Test
    public void pickerDragFromAboveAPhotoWithAFractionalMarginPicksItsTopRow() {
        PickColorView pick = new PickColorView(main);
        ((android.view.ViewGroup) main.findViewById(android.R.id.content)).addView(pick, 400, 401);
        waitUntil(() -> pick.getWidth() > 0);
        Bitmap photo = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        int[] picked = {0};
        // Records the colour the listener reports, so the test checks the callback rather than a
        // view field.
        pick.setColorChangeListener(c -> picked[0] = c);
        pick.setBitmap(photo);   // shown 400x200 from y 100.5
        shadowOf(Looper.getMainLooper()).idle();
        // The point x 200, y 5 is horizontally centred but 95.5 px above the photo's top edge.
        touch(pick, MotionEvent.ACTION_MOVE, 200, 5);
        assertEquals(Color.RED, picked[0]);
    }
}

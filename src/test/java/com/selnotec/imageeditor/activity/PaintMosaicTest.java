/*
 * Robolectric tests that drive the edit screen's paint and mosaic panels with real taps and touch
 * gestures, then read pixels back from the shown image and the saved file. Each test opens a
 * generated photo through the statically imported EditTestSupport helpers. It then uses drag, p,
 * at and click to map photo fractions onto screen points and back. setUp routes RxJava io and
 * single work to the trampoline and tearDown resets the plugins; one test installs a TestScheduler
 * after opening its photo to hold background work back. Native graphics mode makes drawing produce
 * real pixels that assertions can compare.
 */
package com.selnotec.imageeditor.activity;

import static com.selnotec.imageeditor.activity.EditTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.cjs.easyphotos.models.album.entity.Photo;
import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.modules.mosaic.DrawMosaicViewNew;
import com.selnotec.imageeditor.views.FreedomView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintMosaicTest {

    @Before
    public void setUp() {
        prepareDevice();
        // background work runs at once, its results reach the main thread on the next idle
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setSingleSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // RxJavaPlugins hooks are global static state; resetting them keeps the trampoline or
        // TestScheduler handlers and the error handler set by one test from reaching the next.
        RxJavaPlugins.reset();
    }

    /** Drags through image points (fractions of the photo) on the screen, as a finger would. */
    static void drag(Activity a, float[]... imagePoints) {
        // Maps each fraction through the image rectangle FreedomView reports and then the view's
        // place in the window: with loc (0, 100), r = (10, 20, 410, 320) and point (0.5, 0.25), x
        // = 0 + 10 + 200 = 210 and y = 100 + 20 + 75 = 195.
        FreedomView fv = a.findViewById(R.id.img_activity_edit);
        RectF r = fv.getRectF();
        int[] loc = new int[2];
        fv.getLocationInWindow(loc);
        // Events go to the decor view so they pass through the window's normal dispatch and reach
        // whichever view lies under the point.
        View decor = a.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < imagePoints.length; i++) {
            // The first point is a down, the last an up and those between are moves; a single
            // point sends only a down, and two points give a down then an up with no move.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == imagePoints.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = loc[0] + r.left + imagePoints[i][0] * r.width();
            float y = loc[1] + r.top + imagePoints[i][1] * r.height();
            // All events share down time t and step 1 ms apart; each is recycled after dispatch
            // because obtain takes it from a pool.
            MotionEvent e = MotionEvent.obtain(t, t + i, action, x, y, 0);
            decor.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    static float[] p(float x, float y) {
        return new float[]{x, y};
    }

    /**
     * Truncates fraction times size to a pixel index, so fractions must stay below 1: at(b, 1f, y)
     * would ask for column getWidth(), which getPixel rejects.
     */
    static int at(Bitmap b, float fx, float fy) {
        return b.getPixel((int) (fx * b.getWidth()), (int) (fy * b.getHeight()));
    }

    /** Taps a view, lets the main thread run (layout included) and draws a frame. */
    static void click(EditActivity a, int id) {
        a.findViewById(id).performClick();
        // idleFor moves the shadow main looper's clock 100 ms forward and runs whatever falls due,
        // so delayed posts from the click also run before the frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        frame(a);
    }

    @Test
    public void strokesAndArrowsLandWhereDrawnStepBackAndForwardAndSave() throws Exception {
        Bitmap white = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        EditActivity a = openPhoto(writePng(white, "white.png"));
        click(a, R.id.rl_activity_edit_paint);
        assertTrue(a.findViewById(R.id.tv_paint_options_pen).isSelected());

        // pen in a swatch colour (blue), a red arrow, then the eraser across the pen line
        RecyclerView swatches = a.findViewById(R.id.recycler_fragment_paint_color);
        // The swatch list lays out lazily, so the test scrolls to item 7 and waits until its
        // holder exists before tapping the colour view inside it.
        swatches.scrollToPosition(7);
        waitUntil(() -> swatches.findViewHolderForAdapterPosition(7) != null);
        swatches.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.view_item_text_sticker_color).performClick();
        // The pen line runs along y 0.25 from x 0.1 to 0.5, the arrow along y 0.75, and the eraser
        // stroke at x 0.4 crosses the pen line while going from y 0.1 to 0.4.
        drag(a, p(0.1f, 0.25f), p(0.3f, 0.25f), p(0.5f, 0.25f));
        click(a, R.id.tv_paint_options_arrow);
        drag(a, p(0.1f, 0.75f), p(0.5f, 0.75f), p(0.9f, 0.75f));
        click(a, R.id.tv_paint_options_eraser);
        drag(a, p(0.4f, 0.1f), p(0.4f, 0.4f));

        // back twice drops the eraser and the arrow, forward brings the arrow back
        click(a, R.id.tv_paint_back);
        click(a, R.id.tv_paint_back);
        click(a, R.id.tv_paint_forward);
        // Both buttons selected means steps remain in each direction: after two backs and one
        // forward, pen and arrow are applied and the eraser can still be redone.
        assertTrue(a.findViewById(R.id.tv_paint_back).isSelected());
        assertTrue(a.findViewById(R.id.tv_paint_forward).isSelected());

        click(a, R.id.img_paint_options_save);
        // Saving removes the paint fragment; waiting for its view to leave the tree makes the
        // shown and saved bitmaps reflect the committed result.
        waitUntil(() -> a.findViewById(R.id.paint_fragment_edit) == null);
        // The same five points are checked on the on-screen image and on the written file: x 0.6
        // lies past the pen's end at 0.5, and (0.5, 0.5) lies between the pen and arrow lines.
        for (Bitmap b : new Bitmap[]{shown(a), savedBitmap(a)}) {
            assertTrue(near(at(b, 0.2f, 0.25f), Color.BLUE));
            assertTrue(near(at(b, 0.4f, 0.25f), Color.BLUE)); // the erasing was undone
            assertTrue(near(at(b, 0.6f, 0.25f), Color.WHITE));
            assertTrue(near(at(b, 0.5f, 0.75f), Color.RED));
            assertTrue(near(at(b, 0.5f, 0.5f), Color.WHITE));
        }
    }

    @Test
    public void aPenColourFromMoreOutlivesATabSwitch() throws Exception {
        Bitmap black = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        EditActivity a = openPhoto(writePng(black, "black.png"));
        click(a, R.id.rl_activity_edit_paint);
        // The 'more' picker sets the pen colour, and the test then switches to the arrow tab and
        // back to pen before drawing, expecting the line to stay white.
        click(a, R.id.tv_fragment_paint_color_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.img_dialog_color_picker_save).performClick(); // white
        click(a, R.id.tv_paint_options_arrow);
        click(a, R.id.tv_paint_options_pen);
        drag(a, p(0.2f, 0.5f), p(0.8f, 0.5f));
        click(a, R.id.img_paint_options_save);
        waitUntil(() -> a.findViewById(R.id.paint_fragment_edit) == null);
        // A white line on an all-black photo makes the pen colour unambiguous; the sample point is
        // the middle of the drag from x 0.2 to 0.8.
        assertEquals(Color.WHITE, at(shown(a), 0.5f, 0.5f));
    }

    @Test
    public void anArrowColourFromMoreOutlivesATabSwitch() throws Exception {
        Bitmap black = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        EditActivity a = openPhoto(writePng(black, "black.png"));
        click(a, R.id.rl_activity_edit_paint);
        click(a, R.id.tv_paint_options_arrow);
        // The arrow panel has its own 'more' button; its colour is expected to survive a switch to
        // pen and back before the arrow is drawn through (0.5, 0.5).
        click(a, R.id.tv_fragment_paint_color_arrow_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.img_dialog_color_picker_save).performClick(); // white
        click(a, R.id.tv_paint_options_pen);
        click(a, R.id.tv_paint_options_arrow);
        drag(a, p(0.1f, 0.5f), p(0.5f, 0.5f), p(0.9f, 0.5f));
        click(a, R.id.img_paint_options_save);
        waitUntil(() -> a.findViewById(R.id.paint_fragment_edit) == null);
        assertEquals(Color.WHITE, at(shown(a), 0.5f, 0.5f));
    }

    @Test
    public void aMosaicTextureStillBuildingWhenThePanelClosesDoesNoHarm() throws Exception {
        EditActivity a = openPhoto(writePhoto("mosaic.png"));
        // Installed after the photo opens, the TestScheduler queues io and single work without
        // running it, so the glass texture is still unbuilt when cancel closes the mosaic panel.
        TestScheduler worker = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> worker);
        RxJavaPlugins.setSingleSchedulerHandler(s -> worker);
        List<Throwable> errors = new ArrayList<>();
        // RxJava sends errors it cannot deliver to a subscriber to this handler; collecting them
        // lets the test fail on any error raised after the panel is gone.
        RxJavaPlugins.setErrorHandler(errors::add);
        click(a, R.id.rl_activity_edit_mosaic);
        click(a, R.id.img_fragment_mosaic_glass);
        click(a, R.id.img_fragment_mosaic_cancel);
        // Runs the queued texture work only now, after the panel closed, then draws a frame so any
        // late result reaches the views.
        worker.triggerActions();
        frame(a);
        // Comparing the list's string with "[]" shows the collected errors in the failure message.
        assertEquals("[]", errors.toString());
    }

    @Test
    public void mosaicStylesAlbumBrushSizeEraserStepsAndSave() throws Exception {
        // top band: 2 px black/white stripes; bottom band: black left half, white right half
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(photo);
        c.drawColor(Color.WHITE);
        Paint black = new Paint();
        // Black 2 px rects every 4 px over the top 150 rows: columns 0-1 black, 2-3 white, so x =
        // 80 is black and x = 82 white; the next rect blacks out the bottom-left quarter.
        for (int x = 0; x < 400; x += 4) c.drawRect(x, 0, x + 2, 150, black);
        c.drawRect(0, 150, 200, 300, black);
        EditActivity a = openPhoto(writePng(photo, "stripes.png"));
        click(a, R.id.rl_activity_edit_mosaic);
        // getMosaicCount is 1 after the base stroke and, as asserted below, 4 after the base,
        // glass, album and eraser strokes once back and forward have run.
        DrawMosaicViewNew mosaic = a.findViewById(R.id.mosaic_fragment_mosaic);

        // base mosaic (selected on opening): the stripes turn grey
        drag(a, p(0.05f, 0.2f), p(0.3f, 0.2f));
        assertEquals(1, mosaic.getMosaicCount());
        // a brush twice as wide; frosted glass across the black/white edge
        ((SeekBar) a.findViewById(R.id.sb_fragment_mosaic)).setProgress(60);
        click(a, R.id.img_fragment_mosaic_glass);
        // The glass stroke runs along y = 225 from x 160 to 240, crossing the black/white edge of
        // the bottom band at x = 200.
        drag(a, p(0.4f, 0.75f), p(0.6f, 0.75f));
        // an album photo (green) as the texture
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage permissions granted, the freedom button starts the album for result, and
        // the request code is checked.
        click(a, R.id.tv_fragment_mosaic_freedom);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(3, pick.requestCode);
        // Also pops the plain started-activity queue, so the album launch does not stay there.
        shadowOf(a).getNextStartedActivity();
        Bitmap green = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(new Photo(writePng(green, "green.png").getAbsolutePath()));
        // The result has the shape of the album picker's: a list of Photo entries under the key
        // the activity reads, here one 40x30 green image that becomes the texture.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("keyOfEasyPhotosResult", photos));
        // Drawn after the brush was widened, this green stroke on the striped band at y = 60 runs
        // from x 240 to 380.
        drag(a, p(0.6f, 0.2f), p(0.95f, 0.2f));
        // eraser through the base stroke; then back and forward over it
        click(a, R.id.img_fragment_mosaic_eraser);
        // The eraser runs down x = 80 from y 15 to 135, through the base stroke that covers x 20
        // to 120 at y = 60.
        drag(a, p(0.2f, 0.05f), p(0.2f, 0.45f));
        click(a, R.id.tv_fragment_mosaic_back);
        click(a, R.id.tv_fragment_mosaic_forward);
        // Back undoes the eraser and forward redoes it, leaving four strokes; forward is then
        // unselected because nothing is left to redo.
        assertEquals(4, mosaic.getMosaicCount());
        assertFalse(a.findViewById(R.id.tv_fragment_mosaic_forward).isSelected());

        click(a, R.id.img_fragment_mosaic_save);
        waitUntil(() -> a.findViewById(R.id.mosaic_fragment_mosaic) == null);
        Bitmap s = shown(a);
        // (30, 60) lies inside the base stroke; a mid-range red means black and white stripes were
        // blended, and (34, 60) matching it exactly shows a flat block.
        int grey = s.getPixel(30, 60);
        assertTrue(Color.red(grey) > 90 && Color.red(grey) < 165 && s.getPixel(34, 60) == grey);
        assertTrue(near(at(s, 0.8f, 0.2f), Color.GREEN));
        // (320, 180) is in the bottom band, away from the green stroke along y = 60 and from the
        // glass stroke, which ends at x 240.
        assertFalse(near(at(s, 0.8f, 0.6f), Color.GREEN)); // outside the brush
        // Where the eraser crossed the base stroke, the exact stripe pattern of the photo is back.
        assertEquals(Color.BLACK, s.getPixel(80, 60)); // erased: stripes again
        assertEquals(Color.WHITE, s.getPixel(82, 60));
        int scattered = 0;
        // Counts light pixels in the 10x10 block just left of the edge at x = 200, inside the
        // glass stroke; more than three means frosted glass scattered white into the black half.
        for (int x = 190; x < 200; x++) for (int y = 220; y < 230; y++) if (Color.red(s.getPixel(x, y)) > 128) scattered++;
        assertTrue(scattered > 3);
        int greyRows = 0, greenRows = 0;
        // Counts top-band rows that are grey at x = 30 (base stroke) and green at x = 320 (album
        // stroke); a ratio near 2, such as 40 green rows against 20 grey, checks the progress-60
        // brush is about twice as tall.
        for (int y = 0; y < 150; y++) {
            if (Color.red(s.getPixel(30, y)) > 90 && Color.red(s.getPixel(30, y)) < 165) greyRows++;
            if (near(s.getPixel(320, y), Color.GREEN)) greenRows++;
        }
        assertEquals(2.0, greenRows / (double) greyRows, 0.3);

        // The saved file is encoded, so its grey is compared with the shown one within 24 in red.
        Bitmap saved = savedBitmap(a);
        assertTrue(near(at(saved, 0.8f, 0.2f), Color.GREEN));
        assertTrue(Math.abs(Color.red(saved.getPixel(30, 60)) - Color.red(grey)) < 24);
    }
}

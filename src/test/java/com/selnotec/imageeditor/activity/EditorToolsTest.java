/*
 * Opens the editor on the test photo before each test and drives one tool per test, comparing the
 * picture on screen with the file from savedBitmap at pixels traced through the tool's geometry.
 * The 400x300 photo has red near the top left, green near the top right and blue near the bottom
 * left, so a crop, rotation or flip shows up as colours landing in predictable places. Some tests
 * work on views directly: IncreaseView and ScaleView are drawn outside any window through drawAt,
 * and FreedomView gets a synthetic drag before a scale.
 */
package com.selnotec.imageeditor.activity;

import static com.selnotec.imageeditor.activity.EditTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.views.FreedomView;
import com.selnotec.imageeditor.views.IncreaseView;
import com.selnotec.imageeditor.views.ScaleView;
import com.xinlan.imageeditlibrary.dragon.MixView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.FutureTask;

/** Each tool changes the picture on screen, and the saved full-size file shows the same change. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsTest {

    private EditActivity a;

    @Before
    public void setUp() throws Exception {
        prepareDevice();
        a = openPhoto(writePhoto("tools.png"));
    }

    @Test
    public void cropToSquareKeepsTheMiddle() {
        a.findViewById(R.id.rl_activity_edit_crop).performClick();
        RecyclerView ratios = a.findViewById(R.id.recycler_fragment_crop);
        waitUntil(() -> ratios.getChildCount() > 1);
        ratios.getChildAt(1).performClick();   // 1:1
        a.findViewById(R.id.img_fragment_crop_save).performClick();
        // A 1:1 crop of 400x300 keeps the full height, so the result is 300x300.
        assertEquals(300, shown(a).getWidth());
        assertEquals(300, shown(a).getHeight());

        Bitmap saved = savedBitmap(a);
        assertEquals(300, saved.getWidth());
        assertEquals(300, saved.getHeight());
        // The middle 300 columns start at photo x 50, so saved (8,8) is photo (58,8), which is
        // red, and saved (291,8) is photo (341,8), which is green.
        assertColor(saved, 8, 8, Color.RED);
        assertColor(saved, 291, 8, Color.GREEN);
        assertColor(saved, 8, 291, Color.BLUE);
        assertColor(saved, 291, 291, Color.WHITE);
    }

    @Test
    public void rotateNinetyTurnsClockwise() {
        a.findViewById(R.id.rl_activity_edit_rotate).performClick();
        Bitmap before = shown(a);
        a.findViewById(R.id.tv_fragment_rotate_first).performClick();
        a.findViewById(R.id.img_fragment_rotate_save).performClick();
        waitUntil(() -> shown(a) != before);
        // After a quarter turn, the width becomes the old height of 300.
        assertEquals(300, shown(a).getWidth());

        Bitmap saved = savedBitmap(a);
        assertEquals(300, saved.getWidth());
        assertEquals(400, saved.getHeight());
        // A clockwise turn maps saved (x,y) to photo (y, 299-x): (290,60) comes from (60,9), red;
        // (290,340) from (340,9), green; (10,60) from (60,289), blue.
        assertColor(saved, 290, 60, Color.RED);
        assertColor(saved, 290, 340, Color.GREEN);
        assertColor(saved, 10, 60, Color.BLUE);
        assertColor(saved, 150, 5, Color.BLACK);
    }

    @Test
    public void mirrorHorizontalSwapsLeftAndRight() {
        a.findViewById(R.id.rl_activity_edit_mirror).performClick();
        Bitmap before = shown(a);
        a.findViewById(R.id.ll_fragment_mirror_horizontal).performClick();
        waitUntil(() -> shown(a) != before);
        a.findViewById(R.id.img_fragment_mirror_save).performClick();
        // A horizontal flip maps x to 399-x, so the red at photo (59,10) lands at (340,10), and
        // the green from the right side lands near x 60.
        assertColor(shown(a), 340, 10, Color.RED);

        Bitmap saved = savedBitmap(a);
        assertEquals(400, saved.getWidth());
        assertColor(saved, 340, 10, Color.RED);
        assertColor(saved, 60, 10, Color.GREEN);
        assertColor(saved, 340, 290, Color.BLUE);
    }

    @Test
    public void cropOverTheWholePictureKeepsIt() {
        a.findViewById(R.id.rl_activity_edit_crop).performClick();
        frame(a); // the crop box is laid out over the whole picture
        // Saved without moving the box, so the crop covers the whole picture.
        a.findViewById(R.id.img_fragment_crop_save).performClick();
        frame(a);
        assertFalse(shown(a).isRecycled());
        assertColor(savedBitmap(a), 60, 10, Color.RED);
    }

    @Test
    public void twoQuickMirrorTapsGiveThePictureBack() throws Exception {
        a.findViewById(R.id.rl_activity_edit_mirror).performClick();
        View flip = a.findViewById(R.id.ll_fragment_mirror_horizontal);
        flip.performClick();
        flip.performClick();
        // both flips are worked out before the first one reaches the screen
        FutureTask<Void> after = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get();
        frame(a);
        // Two horizontal flips cancel out, so red is back at its original place.
        assertColor(shown(a), 60, 10, Color.RED);
    }

    @Test
    public void brightnessDownDarkensThePicture() {
        a.findViewById(R.id.rl_activity_edit_increase).performClick();
        ((SeekBar) a.findViewById(R.id.sb_fragment_increase_bright)).setProgress(64);
        a.findViewById(R.id.img_fragment_increase_save).performClick();
        // Expected values: the white at (300,200) comes down to 128 grey, and the red at (60,10)
        // comes down to (128,0,0).
        int half = Color.rgb(128, 128, 128);
        assertColor(shown(a), 300, 200, half);

        Bitmap saved = savedBitmap(a);
        assertEquals(400, saved.getWidth());
        assertColor(saved, 300, 200, half);
        assertColor(saved, 60, 10, Color.rgb(128, 0, 0));
    }

    @Test
    public void stickerIsSavedOnceAsOnScreen() {
        Bitmap glass = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Half-transparent black, so over white it should give a mid grey near 127.
        glass.eraseColor(Color.argb(128, 0, 0, 0));
        MixView mix = a.findViewById(R.id.mix_activity_edit);
        mix.setMixBitmap(glass);
        // The sticker sits in the middle of the view, over the middle of the photo; photo pixel
        // (210,160) is white, half covered. Find it on screen through the main view's image rect.
        FreedomView fv = a.findViewById(R.id.img_activity_edit);
        // getRectF gives the photo's rectangle inside the view, and the window location moves it
        // into the coordinates of the frame bitmap.
        RectF image = fv.getRectF();
        int[] at = new int[2];
        fv.getLocationInWindow(at);
        // Photo x 210 is taken at its pixel centre, 210.5, scaled by the shown width over 400 and
        // offset by the rect's left edge; y uses 160.5 over 300 the same way.
        int onScreen = frame(a).getPixel(at[0] + Math.round(image.left + 210.5f * image.width() / 400),
                at[1] + Math.round(image.top + 160.5f * image.height() / 300));
        assertTrue(near(onScreen, Color.rgb(127, 127, 127)));

        Bitmap saved = savedBitmap(a);
        // The file pixel must equal the screen pixel: compositing the sticker twice would darken
        // it below what is shown.
        assertColor(saved, 210, 160, onScreen);
    }

    /**
     * Measures the view with exact specs, lays it out at the origin and draws it into a new
     * bitmap, so a view that was never attached to a window can still be rendered.
     */
    private static Bitmap drawAt(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    @Test
    public void adjustPreviewRefitsItsPhotoWhenResized() {
        IncreaseView v = new IncreaseView(a);
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        v.setBitmap(red);
        // The first draw lays the picture out for a 200x100 view.
        drawAt(v, 200, 100);
        // (50,140) lies below the 100 rows used at the first size, so it is red only if the
        // picture was placed again for 100x200.
        assertColor(drawAt(v, 100, 200), 50, 140, Color.RED);
    }

    @Test
    public void rulerMadeInCodeDraws() {
        // Passes as long as measuring, layout and drawing of a ScaleView built in code throw
        // nothing.
        drawAt(new ScaleView(a), 300, 60);
    }

    @Test
    public void pinchAfterAPanZoomsAboutThePictureShown() {
        FreedomView fv = a.findViewById(R.id.img_activity_edit);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down at x 100, then move and up at x 160 on the same row: a 60 px pan to the right.
            fv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 100 : 160, 100, 0));
        }
        RectF before = new RectF(), after = new RectF();
        // The photo rect is mapped through the view's transform matrix, before and after scaling,
        // to get where it sits on screen.
        fv.getMatrix().mapRect(before, fv.getRectF());
        fv.setScale(2f);
        fv.getMatrix().mapRect(after, fv.getRectF());
        // If the centres stay within half a pixel, the zoom is about the picture as shown after
        // the pan.
        assertEquals(before.centerX(), after.centerX(), 0.5f);
        assertEquals(before.centerY(), after.centerY(), 0.5f);
    }
}

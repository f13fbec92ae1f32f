/*
 * Tests the editor's cutout panel on a light-grey photo with a red square in the middle. It covers
 * automatic segmentation, reset and cancel, the four manual shape tools kept inside or outside,
 * and the next step, which puts the cut-out on a blank canvas that saves. openCutout opens the
 * editor in type 2 with background work held on a TestScheduler until the photo is shown and the
 * panel is up. After that it runs such work on the trampoline, so each later tap finishes its cut
 * before the assertions read pixels.
 */
package com.selnotec.imageeditor.activity;

import static com.selnotec.imageeditor.activity.EditTestSupport.*;
import static com.selnotec.imageeditor.activity.PaintMosaicTest.at;
import static com.selnotec.imageeditor.activity.PaintMosaicTest.click;
import static com.selnotec.imageeditor.activity.PaintMosaicTest.drag;
import static com.selnotec.imageeditor.activity.PaintMosaicTest.p;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.views.FreedomView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutTest {
    /**
     * Written again in setUp for each test, into the app's cache dir.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        prepareDevice();
        // a red square in the middle of a plain light-grey photo
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.LTGRAY);
        // The square spans x 150..249 of 400 and y 100..199 of 300, that is 37.5%..62.5% across
        // and a third to two thirds down, so the centre is red and the edges grey.
        for (int x = 150; x < 250; x++) for (int y = 100; y < 200; y++) b.setPixel(x, y, Color.RED);
        photo = writePng(b, "square.png");
    }

    @After
    public void tearDown() {
        // openCutout installs scheduler handlers in RxJavaPlugins; resetting keeps them from
        // leaking into the next test.
        RxJavaPlugins.reset();
    }

    /** The cutout card's editor: type 2, which opens the cutout panel by itself. */
    private EditActivity openCutout() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("type", 2).putExtra("image_path", photo.getAbsolutePath());
        // Holds io work until triggerActions, so decoding happens at one known point.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        EditActivity a = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        io.triggerActions(); // the photo is decoded
        FreedomView fv = a.findViewById(R.id.img_activity_edit);
        // Main-thread tasks run one at a time only until the bitmap arrives, leaving the queued
        // tap on the cutout entry for later.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (fv.getBitmap() == null) main.runOneTask();
        // as on a device, the new picture is drawn before the queued tap on the cutout entry runs
        View decor = a.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        // The automatic tab being selected shows the cutout panel has opened.
        waitUntil(() -> a.findViewById(R.id.tv_fragment_cutout_auto) != null
                && a.findViewById(R.id.tv_fragment_cutout_auto).isSelected());
        // Lays out the views the later taps land on.
        frame(a);
        // from here background work runs at once; results reach the main thread on the next idle
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        return a;
    }

    /**
     * Transparent means alpha 0, whatever the colour channels hold.
     */
    private static boolean clear(int pixel) {
        return Color.alpha(pixel) == 0;
    }

    @Test
    public void segmentationMakesThePlainBackgroundTransparent() {
        EditActivity a = openCutout();
        // In type 2 the save button carries a next-step label instead of a save label.
        assertEquals("下一步", ((TextView) a.findViewById(R.id.tv_activity_edit_save)).getText().toString());
        // Generate's container stays hidden in automatic mode.
        assertEquals(View.GONE, ((View) a.findViewById(R.id.img_fragment_cutout_generate).getParent()).getVisibility());
        Bitmap source = shown(a);
        ImageView preview = a.findViewById(R.id.img_fragment_cutout_auto);
        click(a, R.id.tv_fragment_cutout_segmentation);
        // On the trampoline the segmentation is done by the time the click returns, so the preview
        // already holds its result.
        Bitmap result = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // The two grey samples must be transparent while the red centre stays opaque red.
        assertTrue(clear(at(result, 0.05f, 0.05f)) && clear(at(result, 0.9f, 0.5f)));
        assertEquals(Color.RED, at(result, 0.5f, 0.5f));
        click(a, R.id.tv_fragment_cutout_reset);
        // Reset puts back the very same source bitmap object.
        assertSame(source, ((BitmapDrawable) preview.getDrawable()).getBitmap());

        click(a, R.id.img_fragment_cutout_save);
        // Saving closes the panel and puts the cut picture in the editor view.
        assertNull(a.findViewById(R.id.rl_fragment_cutout));
        assertTrue(clear(at(shown(a), 0.05f, 0.05f)));
        assertEquals(Color.RED, at(shown(a), 0.5f, 0.5f));
    }

    @Test
    public void eachManualToolKeepsInsideOrOutsideItsShape() {
        // Even indices keep the inside of the shape and odd ones the outside, so random and rect
        // keep inside while polygon and oval keep outside.
        int[] tools = {R.id.tv_fragment_cutout_shape_random, R.id.tv_fragment_cutout_shape_polygon,
                R.id.tv_fragment_cutout_shape_rect, R.id.tv_fragment_cutout_shape_oval};
        for (int i = 0; i < tools.length; i++) {
            boolean inside = i % 2 == 0;
            // A fresh editor for each tool, so one tool's cut never feeds the next.
            EditActivity a = openCutout();
            click(a, R.id.tv_fragment_cutout_manual);
            click(a, tools[i]);
            click(a, inside ? R.id.tv_fragment_cutout_range_inside : R.id.tv_fragment_cutout_range_outside);
            if (i == 0) { // lasso
                drag(a, p(0.3f, 0.25f), p(0.7f, 0.25f), p(0.7f, 0.75f), p(0.3f, 0.75f), p(0.3f, 0.26f));
            } else if (i == 1) { // polygon: one tap per corner
                for (float[] c : new float[][]{p(0.3f, 0.25f), p(0.7f, 0.25f), p(0.7f, 0.75f), p(0.3f, 0.75f)}) drag(a, c, c);
            } else {
                drag(a, p(0.3f, 0.25f), p(0.5f, 0.5f), p(0.7f, 0.75f));
            }
            click(a, R.id.img_fragment_cutout_generate);
            // The rectangle case also checks history: back is selected after one generate,
            // stepping back selects forward, and stepping forward leaves nothing to redo.
            if (i == 2) { // back and forward over the finished rectangle
                assertTrue(a.findViewById(R.id.img_fragment_cutout_back).isSelected());
                click(a, R.id.img_fragment_cutout_back);
                assertTrue(a.findViewById(R.id.img_fragment_cutout_forward).isSelected());
                click(a, R.id.img_fragment_cutout_forward);
                assertFalse(a.findViewById(R.id.img_fragment_cutout_forward).isSelected());
            }
            click(a, R.id.img_fragment_cutout_save);
            Bitmap b = shown(a);
            // The tool's resource name is the assertion message, so a failure names the tool.
            String tool = a.getResources().getResourceEntryName(tools[i]);
            // The centre sample lies inside every shape and is clear exactly when the outside was
            // kept; the corner and bottom samples lie outside and are clear exactly when the
            // inside was kept.
            assertEquals(tool, !inside, clear(at(b, 0.5f, 0.5f)));
            assertEquals(tool, inside, clear(at(b, 0.1f, 0.1f)));
            assertEquals(tool, inside, clear(at(b, 0.5f, 0.9f)));
        }
    }

    @Test
    public void aCancelledSegmentationLeavesNeitherPictureNorHistory() {
        EditActivity a = openCutout();
        Bitmap source = shown(a);
        click(a, R.id.tv_fragment_cutout_segmentation);
        // Cancelling must drop the segmented result.
        click(a, R.id.img_fragment_cutout_cancel);
        // Reopens the panel from the toolbar entry.
        click(a, R.id.rl_activity_edit_cutout);
        click(a, R.id.img_fragment_cutout_save); // auto mode, nothing segmented this time
        // The very same bitmap object shows that nothing was applied.
        assertSame(source, shown(a));
        a.onBackPressed(); // nothing to lose: leaves without asking
        assertTrue(a.isFinishing());
    }

    @Test
    public void nextPutsTheCutoutOnABlankCanvasThatSaves() {
        EditActivity a = openCutout();
        click(a, R.id.tv_fragment_cutout_segmentation);
        click(a, R.id.img_fragment_cutout_save);
        // Next starts a type-3 editor and finishes this one.
        click(a, R.id.tv_activity_edit_save);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("type", 0));
        assertTrue(a.isFinishing());

        // The started intent is launched by hand, since Robolectric only records it.
        EditActivity canvas = Robolectric.buildActivity(EditActivity.class, next).setup().get();
        waitUntil(() -> shown(canvas) != null);
        Bitmap saved = savedBitmap(canvas);
        int red = 0;
        // Counts pixels near red in the saved JPEG; the source square has 10000 red pixels, and
        // over 100 shows the cut-out reached the saved canvas.
        for (int x = 0; x < saved.getWidth(); x++) for (int y = 0; y < saved.getHeight(); y++) if (near(saved.getPixel(x, y), Color.RED)) red++;
        assertTrue("no sticker in the saved canvas", red > 100);
    }
}

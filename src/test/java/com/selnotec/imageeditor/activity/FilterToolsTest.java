/*
 * Checks the editor's filter strip, full filter list, GPU contrast and sharpen panels, and skin
 * beauty on a synthetic 300x200 picture built in setUp. The picture is opened only when a test
 * calls open, so a test can replace it first. Strip filters are judged by colour predicates on
 * sampled pixels, and waitForNewBitmap ties each action to the editor installing a new bitmap
 * object. GPU parameters are read back by reflection, and saving a GPU effect is expected to fail
 * inside GPUImage, with the error caught by an RxJava handler that tearDown resets.
 */
package com.selnotec.imageeditor.activity;

import static com.selnotec.imageeditor.activity.EditTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.adapter.FilterAdapter;
import com.selnotec.imageeditor.adapter.FilterListAdapter;
import com.selnotec.imageeditor.modules.filter.FilterItemGenerator.FilterEnum;
import com.selnotec.imageeditor.modules.filter.GpuImageFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import io.reactivex.plugins.RxJavaPlugins;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

/** Filters, contrast/sharpen and skin beauty of the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterToolsTest {
    // 300x200: A rose / B light grey over C grey / D dark blue, a black line at x 73..75
    private static final int A_X = 40, A_Y = 50, B_X = 225, B_Y = 50, C_X = 40, C_Y = 150, D_X = 225, D_Y = 150;
    /**
     * The editor under test, set by open.
     */
    private EditActivity a;
    /**
     * The input picture, built in setUp; the beauty test replaces it before calling open.
     */
    private Bitmap in;

    @Before
    public void setUp() throws Exception {
        prepareDevice();
        in = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(in);
        Paint p = new Paint();
        // Each row is left, top, right, bottom (right and bottom exclusive) and colour; the black
        // line is drawn last, so it lies over both left quadrants.
        int[][] q = {{0, 0, 150, 100, Color.rgb(170, 120, 110)}, {150, 0, 300, 100, Color.rgb(200, 200, 200)},
                {0, 100, 150, 200, Color.rgb(128, 128, 128)}, {150, 100, 300, 200, Color.rgb(30, 40, 120)},
                {73, 0, 76, 200, Color.BLACK}};
        for (int[] r : q) {
            p.setColor(r[4]);
            c.drawRect(r[0], r[1], r[2], r[3], p);
        }
    }

    /**
     * The picture is written to a PNG so the editor loads it from a file like a real photo.
     */
    private void open() throws Exception {
        a = openPhoto(writePng(in, "filters.png"));
    }

    @After
    public void tearDown() {
        // Removes the error handler the contrast test installs, so it cannot swallow errors in
        // later tests.
        RxJavaPlugins.reset();
    }

    private static int r(Bitmap b, int x, int y) { return Color.red(b.getPixel(x, y)); }
    private static int g(Bitmap b, int x, int y) { return Color.green(b.getPixel(x, y)); }
    private static int bl(Bitmap b, int x, int y) { return Color.blue(b.getPixel(x, y)); }
    /**
     * Luma from the standard Rec. 601 weights.
     */
    private static float lum(Bitmap b, int x, int y) { return 0.299f * r(b, x, y) + 0.587f * g(b, x, y) + 0.114f * bl(b, x, y); }
    /**
     * Spread between the largest and smallest channel: 0 for any grey, 60 for the rose
     * (170,120,110).
     */
    private static int sat(Bitmap b, int x, int y) {
        return Math.max(r(b, x, y), Math.max(g(b, x, y), bl(b, x, y))) - Math.min(r(b, x, y), Math.min(g(b, x, y), bl(b, x, y)));
    }

    /**
     * Compares bitmap identity, so the action must make the editor show a different Bitmap object,
     * not just repaint the same one.
     */
    private void waitForNewBitmap(Runnable action) {
        Bitmap before = shown(a);
        action.run();
        waitUntil(() -> shown(a) != before);
    }

    /** Opens the full list from the filter panel and taps the filter at that index. */
    private void pickFromFullList(int index) {
        // "More" opens the full list for a result with request code 4.
        a.findViewById(R.id.tv_fragment_filter_more).performClick();
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(4, req.requestCode);
        // Built from the intent the editor sent, so the list gets the same extras.
        FilterListActivity list = Robolectric.buildActivity(FilterListActivity.class, req.intent).setup().get();
        RecyclerView grid = list.findViewById(R.id.recycler_activity_filter_list);
        grid.scrollToPosition(index);
        waitUntil(() -> grid.findViewHolderForAdapterPosition(index) != null);
        grid.findViewHolderForAdapterPosition(index).itemView.performClick();
        assertTrue(list.isFinishing());
        // Delivers the list's result code and intent back to the editor, as the framework would on
        // return.
        shadowOf(a).receiveResult(req.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    @Test
    public void eachStripFilterChangesThePictureAsNamedAndTheSavedFileKeepsIt() throws Exception {
        open();
        // The list index matches both the strip position and the FilterEnum ordinal; slot 0 is
        // null, and the loop skips it. Worked case for the blur: input green at (148,50) is the
        // rose's 120, and the light grey (green 200) begins at x 150, so the blur must lift it
        // above 130.
        List<Predicate<Bitmap>> named = Arrays.asList(
                null,
                o -> g(o, 148, 50) > g(in, 148, 50) + 10,                                   // 软化: edge blurred
                o -> r(o, A_X, A_Y) == g(o, A_X, A_Y) && g(o, A_X, A_Y) == bl(o, A_X, A_Y), // 黑白
                o -> lum(o, 299, 0) < 0.75f * lum(o, B_X, B_Y),                            // 经典: dark corners
                o -> sat(o, A_X, A_Y) > 1.3f * sat(in, A_X, A_Y),                          // 华丽: richer colour
                o -> r(o, C_X, C_Y) > g(o, C_X, C_Y) + 10 && g(o, C_X, C_Y) > bl(o, C_X, C_Y) + 10, // 复古: sepia
                o -> sat(o, A_X, A_Y) < 50 && lum(o, A_X, A_Y) > lum(in, A_X, A_Y) + 10,   // 优雅: soft and light
                o -> r(o, B_X, B_Y) > bl(o, B_X, B_Y) + 20,                                // 电影: warm highlights
                o -> bl(o, D_X, D_Y) - r(o, D_X, D_Y) < 30 && r(o, C_X, C_Y) > bl(o, C_X, C_Y) + 15, // 回忆: faded, warm
                o -> r(o, D_X, D_Y) > 80 && g(o, D_X, D_Y) > 80,                           // 优格: milky
                o -> r(o, C_X, C_Y) > bl(o, C_X, C_Y) + 40,                                // 流年: yellowed
                o -> lum(o, C_X, C_Y) > lum(in, C_X, C_Y) + 30);                           // 发光: glow
        a.findViewById(R.id.rl_activity_edit_filter).performClick();
        RecyclerView strip = a.findViewById(R.id.recycler_fragment_filter);
        for (int i = 1; i < named.size(); i++) {
            // A per-iteration copy, because the lambdas need an effectively final value.
            int index = i;
            strip.scrollToPosition(index);
            // Scrolling binds the holder later, so the test waits until it exists.
            waitUntil(() -> strip.findViewHolderForAdapterPosition(index) != null);
            waitForNewBitmap(() -> strip.findViewHolderForAdapterPosition(index).itemView.performClick());
            assertTrue(FilterEnum.values()[index].getFilterName(), named.get(index).test(shown(a)));
        }
        // Goes back to index 5, the sepia predicate, before saving.
        strip.scrollToPosition(5);
        waitUntil(() -> strip.findViewHolderForAdapterPosition(5) != null);
        waitForNewBitmap(() -> strip.findViewHolderForAdapterPosition(5).itemView.performClick());
        ViewGroup root = a.findViewById(R.id.root_activity_edit);
        int withPanel = root.getChildCount();
        a.findViewById(R.id.img_fragment_filter_save).performClick();
        // Saving closes the panel, which is seen as the root losing a child.
        waitUntil(() -> root.getChildCount() < withPanel);
        assertTrue("复古 on screen", named.get(5).test(shown(a)));
        assertTrue("复古 in the file", named.get(5).test(savedBitmap(a)));
    }

    @Test
    public void fullListReturnsItsChoiceToTheStrip() throws Exception {
        open();
        a.findViewById(R.id.rl_activity_edit_filter).performClick();
        waitForNewBitmap(() -> pickFromFullList(FilterEnum.MOSAIC.ordinal()));
        // Picking from the list must also mark that filter as selected.
        assertTrue(FilterEnum.MOSAIC.isSelected);
        // the black line is averaged into its 10 px block
        assertTrue(r(shown(a), 71, 50) < r(in, 71, 50) - 30);
    }

    @Test
    public void contrastSharpenAndGpuFiltersReachGpuImage() throws Exception {
        open();
        GPUImageView gpu = a.findViewById(R.id.gpu_activity_edit);
        a.findViewById(R.id.rl_activity_edit_contrast).performClick();
        // The contrast panel makes the GPUImage view visible.
        assertEquals(View.VISIBLE, gpu.getVisibility());
        GPUImageContrastFilter contrast = (GPUImageContrastFilter) gpu.getFilter();
        ((SeekBar) a.findViewById(R.id.sb_fragment_gpu_effect)).setProgress(100);
        // The slider at 100 gives contrast 2.0.
        assertEquals(2.0f, (float) ReflectionHelpers.getField(contrast, "contrast"), 1e-6);
        // Saving renders off-screen with GPUImage, which needs EGL: not there under Robolectric.
        AtomicReference<Throwable> renderError = new AtomicReference<>();
        // The handler catches the render error that no subscriber takes.
        RxJavaPlugins.setErrorHandler(renderError::set);
        a.findViewById(R.id.img_fragment_gpu_effect_save).performClick();
        waitUntil(() -> renderError.get() != null);
        // The stack trace must pass through GPUImage's bitmap rendering, so the failure is the
        // expected one and not some other error.
        assertTrue(android.util.Log.getStackTraceString(renderError.get()).contains("gpuimage.GPUImage.getBitmapWithFilterApplied"));
        a.onBackPressed();
        // Leaving with back hides the GPU view again.
        assertEquals(View.GONE, gpu.getVisibility());

        a.findViewById(R.id.rl_activity_edit_sharpen).performClick();
        GPUImageSharpenFilter sharpen = (GPUImageSharpenFilter) gpu.getFilter();
        ((SeekBar) a.findViewById(R.id.sb_fragment_gpu_effect)).setProgress(0);
        // The sharpen slider at 0 gives sharpness -4.0.
        assertEquals(-4.0f, (float) ReflectionHelpers.getField(sharpen, "sharpness"), 1e-6);
        a.onBackPressed();

        a.findViewById(R.id.rl_activity_edit_filter).performClick();
        pickFromFullList(FilterEnum.CONTRAST.ordinal());
        GpuImageFilter item = (GpuImageFilter) FilterEnum.CONTRAST.getFilter();
        // The filter chosen from the list drives the very same GPU filter instance.
        assertSame(item.getGpuFilter(), gpu.getFilter());
        assertEquals(View.VISIBLE, gpu.getVisibility());
        ((SeekBar) a.findViewById(R.id.sb_fragment_filter)).setProgress(75);
        assertEquals(75, item.getIntensity());
        // The filter slider at 75 is stored as the intensity and gives contrast 1.5.
        assertEquals(1.5f, (float) ReflectionHelpers.getField(item.getGpuFilter(), "contrast"), 1e-6);
    }

    @Test
    public void beautySmoothsAndWhitensOnScreenAndInTheFile() throws Exception {
        Bitmap skin = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                // Left half is a checkerboard of ±12 around skin tone (200,150,140); right half is
                // flat grey 128.
                int d = (x + y) % 2 == 0 ? 12 : -12;
                skin.setPixel(x, y, x < 100 ? Color.rgb(200 + d, 150 + d, 140 + d) : Color.rgb(128, 128, 128));
            }
        }
        in = skin;
        open();
        a.findViewById(R.id.rl_activity_edit_beauty).performClick();
        waitForNewBitmap(() -> ((SeekBar) a.findViewById(R.id.sb_fragment_beauty_smooth)).setProgress(100));
        waitForNewBitmap(() -> ((SeekBar) a.findViewById(R.id.sb_fragment_beauty_white)).setProgress(100));
        Predicate<Bitmap> smoothAndWhite = o -> {
            int steps = 0;
            // Sums the absolute green steps over 60 neighbour pairs on row 50; in the input every
            // step is 24, so the mean is 24.
            for (int x = 20; x < 80; x++) steps += Math.abs(g(o, x, 50) - g(o, x + 1, 50));
            // The mean uses integer division and must fall below 8, and the grey at (150,50), 128
            // in the input, must be lightened above 170.
            return steps / 60 < 8 && lum(o, 150, 50) > 170;
        };
        assertFalse(smoothAndWhite.test(in));
        assertTrue(smoothAndWhite.test(shown(a)));
        ViewGroup root = a.findViewById(R.id.root_activity_edit);
        int withPanel = root.getChildCount();
        a.findViewById(R.id.img_fragment_beauty_save).performClick();
        waitUntil(() -> root.getChildCount() < withPanel);
        assertTrue(smoothAndWhite.test(shown(a)));
        assertTrue(smoothAndWhite.test(savedBitmap(a)));
    }

    @Test
    public void cancelAndBackLeaveThePictureAndTheFileAsTheyWere() throws Exception {
        open();
        // The rose colour that both undo paths must restore.
        int rose = in.getPixel(A_X, A_Y);
        a.findViewById(R.id.rl_activity_edit_filter).performClick();
        RecyclerView strip = a.findViewById(R.id.recycler_fragment_filter);
        // Index 2 is the black-and-white filter.
        waitUntil(() -> strip.findViewHolderForAdapterPosition(2) != null);
        waitForNewBitmap(() -> strip.findViewHolderForAdapterPosition(2).itemView.performClick());
        // Cancel drops the filter and restores the rose.
        a.findViewById(R.id.img_fragment_filter_cancel).performClick();
        assertEquals(rose, shown(a).getPixel(A_X, A_Y));

        a.findViewById(R.id.rl_activity_edit_beauty).performClick();
        waitForNewBitmap(() -> ((SeekBar) a.findViewById(R.id.sb_fragment_beauty_white)).setProgress(100));
        // Back discards the whitening the same way, and the saved file keeps the rose too.
        a.onBackPressed();
        assertEquals(rose, shown(a).getPixel(A_X, A_Y));
        assertColor(savedBitmap(a), A_X, A_Y, rose);
    }

    /**
     * The centre pixel of the image's bitmap; the cast needs a BitmapDrawable, which the caller
     * checks before using it.
     */
    private static int shownMiddle(ImageView image) {
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** A holder shows SOFT, whose preview is still rendering, then BLACK, whose cached preview is green. */
    private void previewFinishedAfterReuseStaysOut(RecyclerView.Adapter ad, int imageId) throws Exception {
        // Previews are cached as PNGs named after each filter in the "filters" directory of the
        // app's external files.
        File dir = new File(a.getExternalFilesDir(""), "filters");
        File late = new File(dir, FilterEnum.SOFT.getFilterName() + ".png");
        // The SOFT cache is deleted so its preview must render, and its file appearing marks the
        // render as finished.
        late.delete();
        dir.mkdirs();
        Bitmap green = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        // A green PNG is cached for BLACK, so its preview is known to be green.
        try (FileOutputStream out = new FileOutputStream(new File(dir, FilterEnum.BLACK.getFilterName() + ".png"))) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A FrameLayout gives the item view a parent to inflate into.
        RecyclerView.ViewHolder h = ad.createViewHolder(new android.widget.FrameLayout(a), 0);
        // A spec of 0 is UNSPECIFIED, so the item takes its natural size.
        h.itemView.measure(0, 0);
        h.itemView.layout(0, 0, h.itemView.getMeasuredWidth(), h.itemView.getMeasuredHeight());
        ad.bindViewHolder(h, 0);
        ReflectionHelpers.setField(h, "mBindingAdapter", null);   // as RecyclerView does before it binds a reused holder
        ad.bindViewHolder(h, 1);
        // File.length() is 0 while the file is missing, so this waits for the SOFT render to be
        // written.
        waitUntil(() -> late.length() > 0);
        // The pause gives the late result time to be posted, and idling the main looper runs it.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ImageView image = h.itemView.findViewById(imageId);
        // The holder must still show BLACK's green, not the SOFT preview that finished after the
        // rebind.
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable && near(shownMiddle(image), Color.GREEN));
    }

    @Test
    public void stripPreviewFinishedAfterItsHolderWasReusedStaysOut() throws Exception {
        open();
        // Position 0 is SOFT and position 1 is BLACK, as the helper expects.
        previewFinishedAfterReuseStaysOut(new FilterAdapter(a, new FilterEnum[]{FilterEnum.SOFT, FilterEnum.BLACK}), R.id.img_item_filter);
    }

    @Test
    public void fullListPreviewFinishedAfterItsHolderWasReusedStaysOut() throws Exception {
        open();
        previewFinishedAfterReuseStaysOut(new FilterListAdapter(a, new FilterEnum[]{FilterEnum.SOFT, FilterEnum.BLACK}), R.id.img_item_all_filter);
    }
}

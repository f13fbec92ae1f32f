/*
 * Robolectric tests of image stickers on the editor's MixView. Textures come from the bundled list
 * or the album, and the tools panel rotates, scales and locks a sticker while its bars follow
 * touch gestures. An image sticker can be reopened in a nested EditActivity, whose saved or
 * cancelled result is handed back. The saved file places a transformed sticker where the view
 * showed it. setUp opens a fresh editor through StickerTestSupport for each test; addTexture and
 * userSets drive the panels, and centre samples a sticker's own bitmap.
 */
package com.selnotec.imageeditor.activity;

import static com.selnotec.imageeditor.activity.StickerTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cjs.easyphotos.models.album.entity.Photo;
import com.selnotec.imageeditor.MainApplication;
import com.selnotec.imageeditor.R;
import com.xinlan.imageeditlibrary.dragon.MixView;
import com.xinlan.imageeditlibrary.dragon.StickerItem;
import com.xinlan.imageeditlibrary.editimage.view.ImageStickerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Texture stickers, the sticker tools (rotate, scale, lock, gestures, nested edit) and saving what is shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerToolsTest {
    private static final int TEXTURE_RED = Color.rgb(0xF4, 0x43, 0x36);   // assets/textures/texture1.png, a disc
    private static final int TEXTURE_BLUE = Color.rgb(0x21, 0x96, 0xF3);  // texture2.png, a square
    private EditActivity a;
    private MixView mix;

    @Before
    public void setUp() throws Exception {
        a = openEditor();
        mix = a.findViewById(R.id.mix_activity_edit);
    }

    /**
     * Opens the texture panel, taps the item at index, closes the panel and returns the bank's
     * last item as the sticker just added; it takes any EditActivity, so the nested editor uses it
     * too.
     */
    private StickerItem addTexture(EditActivity e, int index) {
        MixView m = e.findViewById(R.id.mix_activity_edit);
        e.findViewById(R.id.rl_activity_edit_texture).performClick();
        clickItem(e.findViewById(R.id.recycler_fragment_texture), index, R.id.img_item_dialog_texture_sticker);
        e.findViewById(R.id.img_fragment_texture_cancel).performClick();
        return m.getBank().get(m.getBank().size() - 1);
    }

    private static int centre(StickerItem s) {
        // The cast limits it to image stickers; it reads the middle pixel, e.g. (30, 20) of a
        // 60x40 bitmap.
        Bitmap b = ((ImageStickerItem) s).bitmap;
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static void userSets(SeekBar bar, int progress) {
        // setProgress reports fromUser as false; calling the listener again with true makes
        // listeners that check fromUser treat the change as a user drag.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    @Test
    public void texturesComeFromAssetsAndTheAlbum() throws Exception {
        a.findViewById(R.id.rl_activity_edit_texture).performClick();
        RecyclerView list = a.findViewById(R.id.recycler_fragment_texture);
        // The adapter lists six textures; item 0 gives the red disc.
        assertEquals(6, list.getAdapter().getItemCount());
        clickItem(list, 0, R.id.img_item_dialog_texture_sticker);
        assertEquals(1, mix.getBank().size());
        assertEquals(TEXTURE_RED, centre(mix.getBank().get(0)));

        Bitmap green = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        a.findViewById(R.id.tv_fragment_texture_album).performClick();
        // The album button starts the picker for result with request code 2; the returned Photo
        // list adds a second sticker at index 1.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(2, pick.requestCode);
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(new Photo(writePng(green, "green.png").getAbsolutePath()));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("keyOfEasyPhotosResult", photos));
        assertEquals(2, mix.getBank().size());
        assertEquals(Color.GREEN, centre(mix.getBank().get(1)));
    }

    @Test
    public void toolsRotateScaleAndLockAndGesturesMoveTheBars() {
        StickerItem s = addTexture(a, 1);
        // The sticker's starting centre; every tap and drag below is aimed relative to it.
        float cx = s.getCenterX(), cy = s.getCenterY();
        tap(mix, cx, cy);
        ViewGroup panel = a.findViewById(R.id.rl_fragment_sticker_tools);
        assertNotNull(panel);
        // For an image sticker the edit label reads 编辑贴图; TextStickerTest checks 编辑文字 for text
        // stickers.
        assertEquals("编辑贴图", ((TextView) a.findViewById(R.id.tv_fragment_sticker_tools_edit)).getText().toString());
        SeekBar rotate = a.findViewById(R.id.sb_fragment_sticker_tools_rotate);
        SeekBar scale = a.findViewById(R.id.sb_fragment_sticker_tools_scale);
        // Progress maps straight to degrees (90 -> 90) and to scale in hundredths (50 -> 0.5).
        userSets(rotate, 90);
        userSets(scale, 50);
        assertEquals(90f, s.getRotate(), 0.01f);
        assertEquals(0.5f, s.getScale(), 0.01f);

        a.findViewById(R.id.img_fragment_sticker_tools_locking).performClick();
        assertTrue(s.isLocked());
        // Locked, a one-finger drag by (30, 20) leaves the centre where it was; unlocked, the same
        // drag moves it by exactly that offset.
        gesture(mix, new float[]{cx, cy}, new float[]{cx + 30, cy + 20}, new float[]{cx + 30, cy + 20});
        assertEquals(cx, s.getCenterX(), 0.01f);
        a.findViewById(R.id.img_fragment_sticker_tools_locking).performClick();
        assertFalse(s.isLocked());
        gesture(mix, new float[]{cx, cy}, new float[]{cx + 30, cy + 20}, new float[]{cx + 30, cy + 20});
        assertEquals(cx + 30, s.getCenterX(), 0.01f);
        assertEquals(cy + 20, s.getCenterY(), 0.01f);

        // two fingers: twice as far apart and turned a quarter: scale x2, rotation +90, and the bars follow
        float x = cx + 30, y = cy + 20;
        // Fingers start 20 px apart on a line; the second moves 40 px straight below the first,
        // doubling the distance and turning it from 0 to 90 degrees: scale 0.5 -> 1, rotation 90
        // -> 180. The sequence is down, pointer down, move, pointer up, up.
        gesture(mix, new float[]{x - 10, y}, new float[]{x - 10, y, x + 10, y},
                new float[]{x - 10, y, x - 10, y + 40}, new float[]{x - 10, y}, new float[]{x - 10, y});
        assertEquals(1f, s.getScale(), 0.01f);
        assertEquals(180f, s.getRotate(), 0.5f);
        // The bars take the new values back: progress 100 for scale 1 and 180 for 180 degrees.
        assertEquals(100, scale.getProgress());
        assertEquals(180, rotate.getProgress());

        // Confirm deselects the sticker and removes the tools panel from the layout.
        a.findViewById(R.id.img_fragment_sticker_tools_confirm).performClick();
        assertFalse(s.isSelected());
        assertNull(a.findViewById(R.id.rl_fragment_sticker_tools));
    }

    @Test
    public void nestedEditOfAnImageStickerPutsTheResultBack() {
        StickerItem s = addTexture(a, 0);
        tap(mix, s.getCenterX(), s.getCenterY());
        a.findViewById(R.id.tv_fragment_sticker_tools_edit).performClick();
        // Edit starts EditActivity again for result with request code 6 and type 1, after putting
        // the sticker's own bitmap instance into MainApplication's "sticker" slot.
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(6, req.requestCode);
        assertEquals(1, req.intent.getIntExtra("type", -1));
        assertSame(((ImageStickerItem) s).bitmap, MainApplication.get("sticker"));

        // the nested editor puts a blue square on the red disc and saves
        EditActivity nested = Robolectric.buildActivity(EditActivity.class, req.intent).setup().get();
        // Built from the same intent, the nested editor holds the disc; texture 1 adds the blue
        // square, and saving finishes it at once with RESULT_OK.
        addTexture(nested, 1);
        nested.findViewById(R.id.tv_activity_edit_save).performClick();
        assertTrue(nested.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(nested).getResultCode());

        // Handing the nested result back swaps the sticker's bitmap for the one in the slot: 160
        // px wide, blue at its centre (80, 80) under the square and red at (80, 20) where only the
        // disc shows.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(nested).getResultIntent());
        Bitmap result = ((ImageStickerItem) s).bitmap;
        assertSame(MainApplication.get("sticker"), result);
        assertEquals(160, result.getWidth());
        assertTrue(near(result.getPixel(80, 80), TEXTURE_BLUE));
        assertTrue(near(result.getPixel(80, 20), TEXTURE_RED));
    }

    @Test
    public void cancelledNestedEditLeavesTheStickerAsItWas() {
        StickerItem s = addTexture(a, 0);
        tap(mix, s.getCenterX(), s.getCenterY());
        a.findViewById(R.id.tv_fragment_sticker_tools_edit).performClick();
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();

        // the nested editor turns the sticker a quarter, then is cancelled and closed
        ActivityController<EditActivity> c = Robolectric.buildActivity(EditActivity.class, req.intent).setup();
        EditActivity nested = c.get();
        // before holds the bitmap instance shown at start; the wait ends once the rotation has
        // produced a different instance.
        Bitmap before = EditTestSupport.shown(nested);
        nested.findViewById(R.id.rl_activity_edit_rotate).performClick();
        nested.findViewById(R.id.tv_fragment_rotate_first).performClick();
        nested.findViewById(R.id.img_fragment_rotate_save).performClick();
        waitUntil(() -> EditTestSupport.shown(nested) != before);
        // Cancel asks for confirmation; the positive button closes the nested editor, and the
        // controller then destroys it.
        nested.findViewById(R.id.tv_activity_edit_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(nested::isFinishing);
        c.destroy();

        // The cancelled result carries no data; after confirming, the saved file must still
        // contain the red disc.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
        a.findViewById(R.id.img_fragment_sticker_tools_confirm).performClick();
        assertTrue(count(save(a), TEXTURE_RED) > 0);
    }

    @Test
    public void savedFileHoldsTheStickersAsShown() {
        StickerItem s = addTexture(a, 1);
        float cx = s.getCenterX(), cy = s.getCenterY();
        tap(mix, cx, cy);
        userSets((SeekBar) a.findViewById(R.id.sb_fragment_sticker_tools_scale), 50);
        userSets((SeekBar) a.findViewById(R.id.sb_fragment_sticker_tools_rotate), 45);
        a.findViewById(R.id.img_fragment_sticker_tools_confirm).performClick();
        // moved over the white half of the photo
        gesture(mix, new float[]{cx, cy}, new float[]{cx + 80, cy}, new float[]{cx + 80, cy});
        // The view point the sticker's centre was dragged to, 80 px right of where it started.
        float vx = cx + 80, vy = cy;

        Bitmap saved = save(a);
        // the photo (400x300) is fitted into the view: view point -> photo pixel
        float k = Math.min(mix.getWidth() / 400f, mix.getHeight() / 300f);
        float ox = (mix.getWidth() - 400 * k) / 2, oy = (mix.getHeight() - 300 * k) / 2;
        int[][] inside = {{0, 0}, {0, -50}, {50, 0}};     // a 80 px square turned 45 degrees reaches 56 px out
        // Along a diagonal the turned square's edge is only 40 px out, so (35, -35), about 49.5 px
        // away, falls outside, as does (0, -65) past the 56 px corner; (0, -50) and (50, 0) point
        // at corners and stay inside.
        int[][] outside = {{35, -35}, {-35, 35}, {0, -65}};
        for (int[] d : inside) {
            int px = saved.getPixel((int) ((vx + d[0] - ox) / k), (int) ((vy + d[1] - oy) / k));
            assertTrue("not the sticker at " + d[0] + "," + d[1], near(px, TEXTURE_BLUE));
        }
        for (int[] d : outside) {
            int px = saved.getPixel((int) ((vx + d[0] - ox) / k), (int) ((vy + d[1] - oy) / k));
            assertTrue("not the photo at " + d[0] + "," + d[1], near(px, Color.WHITE));
        }
    }
}

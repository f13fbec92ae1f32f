/*
 * Exercises PuzzleActivity's collage through PuzzleTestSupport: three photos in layout 4,
 * switching layouts from the strip, editing a selected piece, and saving the result. Native
 * graphics mode makes Canvas drawing real, so shot renders actual pixels and assertAt checks
 * colours at fractions of the container. The fixtures are a 200x200 four-colour image and plain
 * 120x90 colours, so the quarter that shows at a point reveals how a piece was cropped, rotated,
 * mirrored or flipped.
 */
package com.selnotec.imageeditor.puzzle;

import static com.selnotec.imageeditor.puzzle.PuzzleTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.cjs.easyphotos.models.album.entity.Photo;
import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.activity.CommonImageActivity;
import com.selnotec.imageeditor.activity.PuzzleActivity;
import com.selnotec.imageeditor.bean.ImageTable;
import com.selnotec.imageeditor.util.AppDirectory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

import repository.ImageRepository;

/** Layout index 4 for three pieces is three straight columns; index 1 is one slanted row over two. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleActivityTest {

    private PuzzleActivity openThree() throws Exception {
        // Pieces in order: quarters, cyan, magenta; in layout 4 they fill the left, middle and
        // right columns.
        return open(false, 3, 4, quarters("q.png"), solid("c.png", Color.CYAN), solid("m.png", Color.MAGENTA));
    }

    @Test
    public void picturesFillTheChosenLayoutAndTheStripSwitchesIt() throws Exception {
        PuzzleActivity a = openThree();
        Bitmap b = shot(a);
        // The left column spans x from 0 to 1/3, so at 30% height, points left and right of its
        // centre land in the red and blue top quarters of the fixture.
        assertAt(b, 0.08f, 0.3f, Color.RED);
        assertAt(b, 0.25f, 0.3f, Color.BLUE);
        assertAt(b, 0.5f, 0.5f, Color.CYAN);
        assertAt(b, 0.83f, 0.5f, Color.MAGENTA);

        RecyclerView strip = a.findViewById(R.id.recycler_activity_puzzle);
        // The strip offers ten layouts for three pieces.
        assertEquals(10, strip.getAdapter().getItemCount());
        // Layout 1 puts the quarters image in a wide top piece, whose upper right shows its blue
        // quarter, with cyan and magenta side by side below.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        b = shot(a);
        assertAt(b, 0.85f, 0.12f, Color.BLUE);
        assertAt(b, 0.2f, 0.85f, Color.CYAN);
        assertAt(b, 0.8f, 0.85f, Color.MAGENTA);
    }

    @Test
    public void aSelectedPieceIsRotatedMirroredFlippedAndReplaced() throws Exception {
        PuzzleActivity a = openThree();
        View menu = a.findViewById(R.id.ll_activity_puzzle_piece_menu);
        SeekBar seek = a.findViewById(R.id.sb_activity_puzzle);
        assertEquals(View.GONE, menu.getVisibility());
        // Tapping the centre of the left column selects the first piece and shows its menu.
        tap(a, 1 / 6f, 0.5f);
        assertEquals(View.VISIBLE, menu.getVisibility());

        click(a, R.id.img_activity_puzzle_rotate);
        assertEquals(View.VISIBLE, seek.getVisibility());
        // After a 90 degree turn the green quarter sits where red was; mirror and flip are then
        // applied on top, giving yellow and then blue at the same point.
        seek.setProgress(90);
        assertAt(shot(a), 0.08f, 0.3f, Color.GREEN);
        click(a, R.id.img_activity_puzzle_mirror);
        assertAt(shot(a), 0.08f, 0.3f, Color.YELLOW);
        click(a, R.id.img_activity_puzzle_flip);
        assertAt(shot(a), 0.08f, 0.3f, Color.BLUE);

        Application app = RuntimeEnvironment.getApplication();
        // Replace needs storage permissions; granting them first lets the click go straight to the
        // picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(a, R.id.img_activity_puzzle_replace);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The test expects the picker to start for a result with request code 188, then feeds back
        // one orange photo under the picker library's result key.
        assertEquals(188, pick.requestCode);
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(new Photo(solid("o.png", ORANGE)));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("keyOfEasyPhotosResult", photos));
        // The replacement loads asynchronously, so the test polls until a pixel inside the left
        // piece turns orange; the middle column stays cyan, so only the selected piece changed.
        waitUntil(() -> near(shot(a).getPixel(20, 80), ORANGE));
        assertAt(shot(a), 0.5f, 0.5f, Color.CYAN);

        // The sharp bottom-left corner is orange; a corner setting of 60 rounds it and leaves the
        // white background showing there.
        assertAt(shot(a), 0.02f, 0.98f, ORANGE);
        click(a, R.id.img_activity_puzzle_corner);
        seek.setProgress(60);
        assertAt(shot(a), 0.02f, 0.98f, Color.WHITE);
        click(a, R.id.img_activity_puzzle_padding);
        // Padding of 20 puts white at the outer edge and at the column border x = 1/3, while the
        // column centre stays orange.
        seek.setProgress(20);
        Bitmap b = shot(a);
        assertAt(b, 0f, 0.5f, Color.WHITE);
        assertAt(b, 1 / 3f, 0.5f, Color.WHITE);
        assertAt(b, 1 / 6f, 0.5f, ORANGE);

        // The floating button hides the menu and shows it again, and the edits stay on the piece.
        click(a, R.id.float_activity_puzzle);
        assertEquals(View.GONE, menu.getVisibility());
        click(a, R.id.float_activity_puzzle);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertAt(shot(a), 1 / 6f, 0.5f, ORANGE);
    }

    @Test
    public void completeSavesThePngRecordsItAndOpensTheViewer() throws Exception {
        PuzzleActivity a = openThree();
        tap(a, 1 / 6f, 0.5f);
        click(a, R.id.img_activity_puzzle_mirror);
        click(a, R.id.img_activity_puzzle_padding);
        ((SeekBar) a.findViewById(R.id.sb_activity_puzzle)).setProgress(20);

        // Saving finishes asynchronously, so the test waits until the viewer has been started.
        click(a, R.id.tv_activity_puzzle_complete);
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CommonImageActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getStringExtra("image_path"));
        // The collage is saved as a PNG in the app photo directory, the same folder the Works tab
        // reads.
        assertEquals(AppDirectory.getInstance().getPhotoDir(), saved.getParent());
        assertTrue(saved.getName().endsWith(".png"));
        Bitmap b = BitmapFactory.decodeFile(saved.getPath());
        // The saved file keeps the edits: the mirrored piece shows blue here, the padding leaves
        // white at the left edge, and magenta fills the bottom right.
        assertAt(b, 0.15f, 0.3f, Color.BLUE);
        assertAt(b, 0f, 0.5f, Color.WHITE);
        assertAt(b, 0.88f, 0.88f, Color.MAGENTA);

        // The newest row is the collage, stored with operate type 1; its id goes to the viewer,
        // and the collage screen finishes.
        ImageTable row = new ImageRepository().queryAll().get(0);
        assertEquals(saved.getPath(), row.getImagePath());
        assertEquals(1, row.getOperateType());
        assertEquals(row.getId(), next.getIntExtra("image_id", -1));
        assertTrue(a.isFinishing());
    }
}

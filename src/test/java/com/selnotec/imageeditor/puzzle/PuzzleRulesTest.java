/*
 * Checks the edge rules of PuzzleActivity: random mode uses at most nine pieces, a path that
 * cannot be decoded becomes a placeholder piece, an intent with no piece count closes the screen,
 * and the rotate seek bar sets an angle relative to the angle stored for the piece. That stored
 * angle survives re-picking the same layout but is reset by switching to another.
 */
package com.selnotec.imageeditor.puzzle;

import static com.selnotec.imageeditor.puzzle.PuzzleTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.cjs.easyphotos.models.puzzle.PuzzleUtils;
import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.activity.PuzzleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleRulesTest {

    @Test
    public void randomModeCapsAtNinePiecesAndAChosenLayoutPadsMissingPictures() throws Exception {
        String[] twelve = new String[12];
        // Twelve plain images with red levels 0, 20 up to 220, so each file differs.
        for (int i = 0; i < 12; i++) twelve[i] = solid("s" + i + ".png", Color.rgb(20 * i, 0, 0));
        PuzzleActivity random = open(true, 0, 0, twelve);
        RecyclerView strip = random.findViewById(R.id.recycler_activity_puzzle);
        // With twelve photos, random mode offers exactly the nine-piece layouts.
        assertEquals(PuzzleUtils.getPuzzleLayouts(9).size(), strip.getAdapter().getItemCount());

        // The third picture cannot be decoded: the piece gets the replace placeholder.
        PuzzleActivity chosen = open(false, 3, 4, solid("c.png", Color.CYAN), solid("m.png", Color.MAGENTA), "/nonexistent.png");
        Bitmap b = shot(chosen);
        assertAt(b, 0.5f, 0.5f, Color.MAGENTA);
        // Cyan and magenta fill the first two columns, and the third holds the placeholder colour
        // where the missing file would go.
        assertAt(b, 0.83f, 0.5f, 0xFF90A4AE);
    }

    @Test
    public void withoutAPieceCountTheScreenCloses() {
        // No extras at all: neither a piece count nor any paths.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity.class);
        PuzzleActivity a = Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
        assertTrue(a.isFinishing());
        assertEquals("发现图片为空！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotationIsADeltaFromTheStoredAngleWhichALayoutSwitchResets() throws Exception {
        PuzzleActivity a = open(false, 3, 4, quarters("q.png"), solid("c.png", Color.CYAN), solid("m.png", Color.MAGENTA));
        SeekBar seek = a.findViewById(R.id.sb_activity_puzzle);
        tap(a, 1 / 6f, 0.5f);
        click(a, R.id.img_activity_puzzle_rotate);
        seek.setProgress(90);
        // Moving the bar back to 0 restores the original, so the bar sets an angle from the stored
        // one instead of adding each change.
        seek.setProgress(0);
        assertAt(shot(a), 0.08f, 0.3f, Color.RED);
        seek.setProgress(90);
        assertAt(shot(a), 0.08f, 0.3f, Color.GREEN);

        RecyclerView strip = a.findViewById(R.id.recycler_activity_puzzle);
        // Position 4 is the layout already shown, so picking it again keeps the 90 degree
        // rotation.
        strip.findViewHolderForAdapterPosition(4).itemView.performClick();
        settle();
        assertAt(shot(a), 0.08f, 0.3f, Color.GREEN);
        // Switching to layout 0 draws the piece unrotated again.
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        assertAt(shot(a), 0.08f, 0.3f, Color.RED);

        tap(a, 1 / 6f, 0.5f);
        click(a, R.id.img_activity_puzzle_rotate);
        // A fresh 90 gives green, not the 180 degree result, so the stored angle was reset to 0.
        seek.setProgress(90);
        assertAt(shot(a), 0.08f, 0.3f, Color.GREEN);
    }
}

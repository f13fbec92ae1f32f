/*
 * Checks PuzzleListActivity, the layout picker: it lists as many three-piece and nine-piece
 * layouts as PuzzleUtils defines, and every exit finishes the screen with a result. A chosen
 * layout returns RESULT_OK with is_random false plus its piece count and position, the random
 * button returns RESULT_OK with is_random true, and back returns RESULT_CANCELED.
 */
package com.selnotec.imageeditor.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cjs.easyphotos.models.puzzle.PuzzleUtils;
import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.activity.PuzzleListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PuzzleListActivityTest {

    @Test
    public void tappingALayoutReturnsItsCountAndPosition() {
        PuzzleListActivity a = Robolectric.buildActivity(PuzzleListActivity.class).setup().get();
        RecyclerView three = a.findViewById(R.id.recycler_activity_puzzle_list_three);
        RecyclerView nine = a.findViewById(R.id.recycler_activity_puzzle_list_nine);
        // The counts come from the library's own layout lists, so the test follows whatever
        // PuzzleUtils defines.
        assertEquals(PuzzleUtils.getPuzzleLayouts(3).size(), three.getAdapter().getItemCount());
        assertEquals(PuzzleUtils.getPuzzleLayouts(9).size(), nine.getAdapter().getItemCount());

        // The click sets the result and finishes at once; no looper idling is needed before the
        // asserts.
        three.findViewHolderForAdapterPosition(2).itemView.performClick();

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        // Each default is the opposite of the expected value, so a missing extra fails the check
        // rather than passing by chance.
        assertFalse(result.getBooleanExtra("is_random", true));
        assertEquals(3, result.getIntExtra("puzzleCount", 0));
        assertEquals(2, result.getIntExtra("puzzlePosition", -1));
    }

    @Test
    public void randomReturnsARandomChoiceAndBackLeaves() {
        PuzzleListActivity a = Robolectric.buildActivity(PuzzleListActivity.class).setup().get();
        a.findViewById(R.id.img_activity_puzzle_list_random).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Only is_random is checked; the count and position of a random pick are left unspecified.
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("is_random", false));

        PuzzleListActivity b = Robolectric.buildActivity(PuzzleListActivity.class).setup().get();
        // Back finishes without setting RESULT_OK, so the default RESULT_CANCELED remains.
        b.findViewById(R.id.img_activity_puzzle_list_back).performClick();
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
    }
}

package store;

import android.content.Context;

import com.selnotec.imageeditor.R;

/**
 * The tool entries (view ids in activity_edit) offered to an editing session. Home hands a set to
 * each editor it opens; the editor keeps it for the session and passes it on to the next editor.
 */
public class ActivityIdStore {
    private static final int[] TOOLS = {
            R.id.rl_activity_edit_replace, R.id.rl_activity_edit_rotate, R.id.rl_activity_edit_crop,
            R.id.rl_activity_edit_mirror, R.id.rl_activity_edit_filter, R.id.rl_activity_edit_texture,
            R.id.rl_activity_edit_text, R.id.rl_activity_edit_paint, R.id.rl_activity_edit_mosaic,
            R.id.rl_activity_edit_beauty, R.id.rl_activity_edit_increase, R.id.rl_activity_edit_contrast,
            R.id.rl_activity_edit_sharpen, R.id.rl_activity_edit_cutout};

    /**
     * Null until save is called; kept only in memory, so it lasts as long as the process.
     */
    private static int[] ids;

    public static int[] getEditIds() {
        // A copy each time, so callers can change theirs without touching TOOLS.
        return TOOLS.clone();
    }

    public static int[] getCutoutIds() {
        // Same full list as getEditIds.
        return TOOLS.clone();
    }

    public static int[] getCanvasIds() {
        return TOOLS.clone();
    }

    /** The set for a new photo session. */
    public static int[] createIds() {
        return getEditIds();
    }

    public static int[] getIds() {
        // Returns the stored array itself, not a copy, and null before any save.
        return ids;
    }

    public static void save(Context context, int[] sessionIds) {
        // The context is not used.
        ids = sessionIds;
    }
}

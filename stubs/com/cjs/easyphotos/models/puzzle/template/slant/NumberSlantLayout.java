// Stand-in for EasyPhotos' NumberSlantLayout (com.huantansheng.easyphotos.models.puzzle.template.slant):
// the slanted-line collage templates for a piece count, one per theme.
package com.cjs.easyphotos.models.puzzle.template.slant;

import com.cjs.easyphotos.models.puzzle.PuzzleLayout;

public class NumberSlantLayout extends PuzzleLayout {

    /** Per piece count 2..9: {1 if columns, pieces per row...}. */
    public static final int[][][] THEMES = {
            {{0, 2}, {0, 1, 1}},
            {{0, 3}, {0, 1, 2}, {0, 2, 1}, {1, 1, 2}},
            {{0, 2, 2}, {0, 1, 3}, {1, 1, 3}},
            {{0, 2, 3}, {0, 3, 2}, {1, 2, 3}},
            {{0, 3, 3}, {0, 2, 2, 2}},
            {{0, 3, 4}, {0, 2, 3, 2}},
            {{0, 4, 4}, {0, 3, 2, 3}},
            {{0, 3, 3, 3}, {0, 2, 3, 4}},
    };

    private final int theme;

    public NumberSlantLayout(int pieceCount, int theme) {
        super(THEMES[pieceCount - 2][theme], 0.3f);
        this.theme = theme;
    }

    public int getTheme() {
        return theme;
    }
}

// Stand-in for EasyPhotos' NumberStraightLayout (com.huantansheng.easyphotos.models.puzzle.template.straight):
// the straight-line collage templates for a piece count, one per theme.
package com.cjs.easyphotos.models.puzzle.template.straight;

import com.cjs.easyphotos.models.puzzle.PuzzleLayout;

public class NumberStraightLayout extends PuzzleLayout {

    /** Per piece count 2..9: {1 if columns, pieces per row...}. */
    public static final int[][][] THEMES = {
            {{0, 2}, {0, 1, 1}},
            {{0, 3}, {0, 1, 1, 1}, {0, 1, 2}, {0, 2, 1}, {1, 1, 2}, {1, 2, 1}},
            {{0, 2, 2}, {0, 1, 3}, {0, 3, 1}, {1, 1, 3}, {1, 3, 1}, {0, 4}},
            {{0, 2, 3}, {0, 3, 2}, {0, 1, 4}, {1, 2, 3}, {1, 3, 2}, {0, 1, 3, 1}},
            {{0, 3, 3}, {0, 2, 2, 2}, {0, 1, 2, 3}, {1, 1, 2, 3}},
            {{0, 3, 4}, {0, 4, 3}, {0, 2, 3, 2}, {1, 2, 3, 2}, {0, 1, 3, 3}},
            {{0, 4, 4}, {0, 2, 3, 3}, {0, 3, 2, 3}, {1, 3, 2, 3}, {0, 2, 2, 2, 2}},
            {{0, 3, 3, 3}, {0, 2, 3, 4}, {0, 4, 1, 4}, {1, 2, 3, 4}},
    };

    private final int theme;

    public NumberStraightLayout(int pieceCount, int theme) {
        super(THEMES[pieceCount - 2][theme], 0f);
        this.theme = theme;
    }

    public int getTheme() {
        return theme;
    }
}

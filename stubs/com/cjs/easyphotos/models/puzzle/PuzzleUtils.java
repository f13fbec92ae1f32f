// Stand-in for EasyPhotos' PuzzleUtils (com.huantansheng.easyphotos.models.puzzle.PuzzleUtils):
// the collage templates for a piece count, slanted ones (type 0) first, then straight ones (type 1).
package com.cjs.easyphotos.models.puzzle;

import com.cjs.easyphotos.models.puzzle.template.slant.NumberSlantLayout;
import com.cjs.easyphotos.models.puzzle.template.straight.NumberStraightLayout;

import java.util.ArrayList;
import java.util.List;

public class PuzzleUtils {

    public static List<PuzzleLayout> getPuzzleLayouts(int pieceCount) {
        List<PuzzleLayout> layouts = new ArrayList<>();
        if (pieceCount < 2 || pieceCount > 9) {
            return layouts;
        }
        for (int t = 0; t < NumberSlantLayout.THEMES[pieceCount - 2].length; t++) {
            layouts.add(new NumberSlantLayout(pieceCount, t));
        }
        for (int t = 0; t < NumberStraightLayout.THEMES[pieceCount - 2].length; t++) {
            layouts.add(new NumberStraightLayout(pieceCount, t));
        }
        return layouts;
    }

    public static PuzzleLayout getPuzzleLayout(int type, int pieceCount, int theme) {
        return type == 0 ? new NumberSlantLayout(pieceCount, theme) : new NumberStraightLayout(pieceCount, theme);
    }
}

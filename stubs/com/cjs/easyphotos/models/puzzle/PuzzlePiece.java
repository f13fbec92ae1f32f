// Stand-in for EasyPhotos' PuzzlePiece (com.huantansheng.easyphotos.models.puzzle.PuzzlePiece):
// one photo in one area of a PuzzleView, with its rotation and flips.
package com.cjs.easyphotos.models.puzzle;

import android.graphics.Bitmap;

public class PuzzlePiece {

    Bitmap bitmap;
    float rotation;
    boolean flipHorizontal;
    boolean flipVertical;

    PuzzlePiece(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

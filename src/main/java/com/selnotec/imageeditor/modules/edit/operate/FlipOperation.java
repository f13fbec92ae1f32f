/*
 * Mirrors a bitmap horizontally, vertically or both by drawing it through a flip matrix into a new
 * bitmap of the same size and config, leaving the input as it was.
 */
package com.selnotec.imageeditor.modules.edit.operate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class FlipOperation implements ImageOperation {
    private final boolean horizontal;
    private final boolean vertical;
    private Paint paint;
    private final Matrix flipMatrix = new Matrix();

    public FlipOperation(boolean horizontal, boolean vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        // A null or recycled input gives null, which OperationManager treats as a failed step.
        if (bitmap == null || bitmap.isRecycled()) return null;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(result);

        //  构建翻转矩阵
        this.flipMatrix.reset();
        if (horizontal) {
            this.flipMatrix.postScale(-1f, 1f);
            // Mirroring sends x to -x, and the shift by the width brings it back into range, so
            // with width 100 a pixel at x 10 lands at 90.
            this.flipMatrix.postTranslate(w, 0);
        }
        if (vertical) {
            this.flipMatrix.postScale(1f, -1f);
            this.flipMatrix.postTranslate(0, h);
        }

        // 绘制翻转后的位图
        canvas.drawBitmap(bitmap, this.flipMatrix, this.paint);
        canvas.save();
        return result;
    }
}

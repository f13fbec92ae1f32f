/*
 * Draws a stored overlay bitmap on top of a base bitmap, at the place where the overlay sits in
 * the view. process copies the base into a new ARGB_8888 bitmap and opens a layer whose canvas
 * transform turns view coordinates into base-bitmap pixels, using the scale and offsets from
 * computeFit. It then maps the overlay's bounds back through the inverse view matrix and draws the
 * overlay stretched into them. The overlay is kept across calls and freed only by recycleSource;
 * the base is not recycled.
 */
package com.selnotec.imageeditor.modules.edit.operate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

import matrix.Matrix3x3;

/**
 * 贴图操作：将子贴图 bitmap 作为覆盖层绘制到目标画布
 */
public class OverlayOperation implements ImageOperation {
    private Bitmap sourceBitmap;
    private float viewWidth;
    private float viewHeight;
    private Matrix matrix;
    private float scale;
    private float offsetX;
    private float offsetY;


    /**
     * The given overlay is drawn on top; it is released only by recycleSource.
     */
    public OverlayOperation(Bitmap overlay, float viewWidth, float viewHeight, Matrix matrix) {
        this.sourceBitmap = overlay;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.matrix = matrix;
    }

    /**
     * 计算图片控件放置位图后的比例位置,位图的缩放、位置偏移和视图一致
     */
    private void computeFit(Bitmap bitmap) {
        float targetWidth;
        float targetHeight;
        float vRatio = (1.0f * viewWidth) / viewHeight;     // 视图宽高比
        float bRatio = (1.0f * bitmap.getWidth()) / bitmap.getHeight(); // 图片宽高比
        if (bRatio > vRatio) {
            targetWidth = viewWidth;
            targetHeight = targetWidth / bRatio;
        } else if (bRatio < vRatio) {
            targetHeight = viewHeight;
            targetWidth = targetHeight * bRatio;
        } else {
            targetWidth = viewWidth;
            targetHeight = viewHeight;
        }

        // The scale is the shown width over the bitmap width: a 3000-pixel-wide bitmap fitted to a
        // 1080-wide view gives 0.36.
        scale = targetWidth / bitmap.getWidth();               // 视图中显示宽度与图片宽度的比例
        offsetX = (viewWidth - targetWidth) / 2;               // 水平偏移
        offsetY = (viewHeight - targetHeight) / 2;             // 垂直偏移
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return null;

        computeFit(bitmap);

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(bitmap, 0, 0, null);
        int sc = canvas.saveLayer(0.0f, 0.0f, w, h, null, Canvas.ALL_SAVE_FLAG);

        canvas.scale(1 / scale, 1 / scale);
        // With the scale set first, a view point x is drawn at (x - offsetX) / scale in the base
        // bitmap.
        canvas.translate(-offsetX, -offsetY);
        // 逆矩阵
        Matrix inverse = inverseMatrix(matrix);

        // The overlay's own pixel size is read as a box at the view's origin, so its dimensions
        // set the view area it covers before the inverse mapping.
        RectF rectF = new RectF(0, 0, this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight());
        inverse.mapRect(rectF);     // 逆变换后的坐标
        canvas.drawBitmap(this.sourceBitmap, null, rectF,null);

        canvas.restoreToCount(sc);
        canvas.save();
        return result;
    }

    public void recycleSource() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
    }

    /**
     * 求给定矩阵的逆矩阵
     */
    public Matrix inverseMatrix(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        Matrix3x3 elements = new Matrix3x3(values).inverse();
        Matrix target = new Matrix();
        float[] result = elements.toArray();
        target.setValues(result);
        return target;
    }
}

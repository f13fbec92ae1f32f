/*
 * Turns a crop box drawn in view coordinates into a box in the bitmap's own pixels and cuts it
 * out. process first undoes the view's current transform matrix, then undoes the fit-to-view
 * placement that computeFit derives from the view size and the bitmap's aspect ratio, clamps the
 * box to the bitmap and crops. The input bitmap is recycled, so callers must use only the returned
 * bitmap.
 */
package com.selnotec.imageeditor.modules.edit.operate;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import matrix.Matrix3x3;

/**
 * 裁剪操作：将视图坐标系的裁剪框反映射回原始 bitmap，做裁剪并回收输入
 */
public class CropOperation implements ImageOperation {
    private RectF sourceRect;       // 视图坐标系下的裁剪框
    private float viewWidth;
    private float viewHeight;
    private Matrix matrix;          // 当前图片变换矩阵
    private RectF fitRect = new RectF();
    private float scale;
    private float offsetX;
    private float offsetY;
    private RectF cropRect;

    public CropOperation(RectF rect, float viewWidth, float viewHeight, Matrix matrix) {
        this.sourceRect = rect;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.matrix = matrix;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        // Copies the box so that repeated calls start again from the unchanged view box.
        cropRect = new RectF(sourceRect);       // 视图坐标
        computeFit(bitmap);                     // 计算自适应显示的缩放和偏移
        inverseMatrix(matrix).mapRect(cropRect);// 逆变换到自适应图
        // 逆变换到图片原始的坐标系
        Matrix adjustMatrix = new Matrix();
        adjustMatrix.postTranslate(-offsetX, -offsetY);
        // Subtracting the centering offset and then dividing by the fit scale gives bitmap pixels:
        // with an identity view matrix, a 1000x800 view and a 2000x1000 bitmap, scale is 0.5 and
        // offsetY is 150, so the view box (100,250)-(600,450) becomes (200,200)-(1200,600).
        adjustMatrix.postScale(1 / scale, 1 / scale);
        adjustMatrix.mapRect(cropRect);
        if (cropRect.left < 0) cropRect.left = 0;
        if (cropRect.top < 0) cropRect.top = 0;
        if (cropRect.right > bitmap.getWidth()) cropRect.right = bitmap.getWidth();
        if (cropRect.bottom > bitmap.getHeight()) cropRect.bottom = bitmap.getHeight();
        // A box lying fully outside the bitmap collapses to zero size after clamping and yields
        // null instead of a bitmap.
        if (cropRect.width() <= 0 || cropRect.height() <= 0) return null;
        // The int casts cut the float edges down to whole pixels.
        Bitmap cropped = Bitmap.createBitmap(bitmap, (int) cropRect.left, (int) cropRect.top,
                (int) cropRect.width(), (int) cropRect.height());
        // A box over the whole of an immutable bitmap gives back the input itself; a copy keeps
        // the result apart from the input recycled below.
        if (cropped == bitmap) cropped = bitmap.copy(bitmap.getConfig(), false);
        bitmap.recycle();
        return cropped;
    }

    public Matrix inverseMatrix(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        Matrix3x3 elements = new Matrix3x3(values).inverse();
        Matrix target = new Matrix();
        float[] result = elements.toArray();
        target.setValues(result);
        return target;
    }

    /**
     * 计算图片在宿主视图里是如何适应的，同时得到比例参数和位移偏移。
     */
    public void computeFit(Bitmap bitmap) {
        float fitWidth;
        float fitHeight;
        float vRatio = (1.0f * viewWidth) / viewHeight;     // 视图宽高比
        float bRatio = (1.0f * bitmap.getWidth()) / bitmap.getHeight(); // 图片宽高比
        // The relatively wider shape fills the view width and leaves bands above and below;
        // otherwise the height fills the view and the bands go left and right.
        if (bRatio > vRatio) {
            fitWidth = viewWidth;
            fitHeight = fitWidth / bRatio;
        } else if (bRatio < vRatio) {
            fitHeight = viewHeight;
            fitWidth = fitHeight * bRatio;
        } else {
            fitWidth = viewWidth;
            fitHeight = viewHeight;
        }

        float redundantX = (viewWidth - fitWidth) / 2;      // 水平留白
        float redundantY = (viewHeight - fitHeight) / 2;    // 垂直留白
        fitRect.set(redundantX, redundantY, redundantX + fitWidth, redundantY + fitHeight);

        scale = fitWidth / bitmap.getWidth();               // 视图中显示宽度与图片宽度的比例
        offsetX = (viewWidth - fitWidth) / 2;               // 水平偏移
        offsetY = (viewHeight - fitHeight) / 2;             // 垂直偏移
    }

}

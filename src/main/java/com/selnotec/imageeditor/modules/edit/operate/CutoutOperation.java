/*
 * Keeps only the part of a bitmap that lies under the mask from CutoutChain, where the mask's
 * position is given in view coordinates. process sets up an offscreen layer whose canvas transform
 * turns view coordinates into bitmap pixels, using the scale and offsets from computeFit. It maps
 * the mask's bounds back through the inverse of the view matrix. Inside that layer it paints a
 * solid rectangle, draws the bitmap into it with SRC_IN and trims the result by the mask's alpha
 * with DST_IN; the input bitmap is not recycled.
 */
package com.selnotec.imageeditor.modules.edit.operate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.selnotec.imageeditor.modules.cutout.CutoutChain;
import com.selnotec.imageeditor.util.DisplayUtils;

import matrix.Matrix3x3;

/**
 * 抠图操作：按 CutoutChain 的蒙版在视图中的位置（经变换矩阵逆映射），只保留原图在蒙版内的部分
 */
public class CutoutOperation implements ImageOperation {
    private CutoutChain cutoutChain;
    private int width;
    private int height;
    private float offsetX;
    private float offsetY;
    private float scale;
    private RectF targetRect;
    private Matrix matrix;
    private Paint paint;

    public CutoutOperation(CutoutChain cutoutChain, int width, int height, Matrix matrix) {
        this.cutoutChain = cutoutChain;
        this.width = width;
        this.height = height;
        this.matrix = matrix;
        paint = new Paint();
        paint.setAntiAlias(true);  //抗锯齿
        paint.setDither(true);        //防抖动
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.GREEN);
    }

    /**
     * 计算图片控件放置位图后的比例位置,位图的缩放、位置偏移和视图一致
     */
    private void computeFit(Bitmap bitmap) {
        float targetWidth;
        float targetHeight;
        float vRatio = (1.0f * width) / height;     // 视图宽高比
        float bRatio = (1.0f * bitmap.getWidth()) / bitmap.getHeight(); // 图片宽高比
        if (bRatio > vRatio) {
            targetWidth = width;
            targetHeight = targetWidth / bRatio;
        } else if (bRatio < vRatio) {
            targetHeight = height;
            targetWidth = targetHeight * bRatio;
        } else {
            targetWidth = width;
            targetHeight = height;
        }

        // For a 1080x1440 view and a 3000x2000 bitmap, the bitmap is relatively wider, so
        // targetWidth is 1080, targetHeight is 720, scale is 0.36 and offsetY is 360.
        scale = targetWidth / bitmap.getWidth();               // 视图中显示宽度与图片宽度的比例
        offsetX = (width - targetWidth) / 2;               // 水平偏移
        offsetY = (height - targetHeight) / 2;             // 垂直偏移
        targetRect = new RectF(offsetX, offsetY, offsetX + targetWidth, offsetY + targetHeight);
    }


    @Override
    public Bitmap process(Bitmap bitmap) {
        computeFit(bitmap);

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Bitmap mask = cutoutChain.getMaskBitmap();

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // 创建一个用于操作的图层(canvas画出的东西都在这个图层上)，null表示全画布
        int sc = canvas.saveLayer(0.0f, 0.0f, w, h, null, Canvas.ALL_SAVE_FLAG);
        // 图片的缩放
        canvas.scale(1 / scale, 1 / scale);
        // After the scale above, a point drawn in view coordinates lands at (x - offsetX) / scale
        // in the result, so targetRect covers exactly the whole result.
        canvas.translate(-offsetX, -offsetY);
        // 逆矩阵
        Matrix inverse = inverseMatrix(matrix);
        RectF rectF = new RectF(0, 0, mask.getWidth(), mask.getHeight());
        inverse.mapRect(rectF);     // 逆变换后的坐标

        // 绘制蒙版区域
        float px1 = DisplayUtils.dpToPx(1);
        // The rectangle is shrunk by one dp on each side before it is painted as the opaque base
        // that the next draw keeps to.
        RectF bottomRect = new RectF(rectF.left + px1, rectF.top + px1, rectF.right - px1, rectF.bottom - px1);
        // The shared paint reaches this draw with no transfer mode because the end of process
        // clears it, so each call starts with a plain fill.
        canvas.drawRect(bottomRect, paint);

        // 保留蒙版区域内的原始图像
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps the bitmap's pixels only where the base rectangle already has alpha.
        canvas.drawBitmap(bitmap, null, targetRect, paint);
        // 掩膜去除背景颜色
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // 绘制掩膜
        canvas.drawBitmap(mask, null, rectF, paint);
        // 混合结束恢复默认
        paint.setXfermode(null);
        // 绘制结束就应用之前的画布layer
        canvas.restoreToCount(sc);
        canvas.save();
        return result;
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

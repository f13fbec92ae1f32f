/*
 * Builds one color matrix from the brightness, saturation and hue values at construction, then
 * redraws each bitmap through it into a new ARGB_8888 bitmap of the same size, leaving the input
 * untouched.
 */
package com.selnotec.imageeditor.modules.edit.operate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * 调色操作：亮度/饱和度/色相
 */
public class ColorAdjustOperation implements ImageOperation {
    private float brightness;
    private float saturation;
    private float hue;
    private Paint paint;
    private ColorMatrix scaleMatrix;
    private ColorMatrix saturationMatrix;
    private ColorMatrix hueMatrix;
    private ColorMatrix combinedMatrix;

    public ColorAdjustOperation(float brightness, float saturation, float hue) {
        this.brightness = brightness;
        this.saturation = saturation;
        this.hue = hue;
        this.scaleMatrix = new ColorMatrix();
        // Scales red, green and blue by the brightness factor and keeps alpha at 1, so a factor of
        // 1.2 turns a channel value of 100 into 120.
        this.scaleMatrix.setScale(this.brightness, this.brightness, this.brightness, 1);

        this.saturationMatrix = new ColorMatrix();
        this.saturationMatrix.setSaturation(this.saturation);

        this.hueMatrix = new ColorMatrix();
        this.hueMatrix.setRotate(0, this.hue);
        this.hueMatrix.setRotate(1, this.hue);
        this.hueMatrix.setRotate(2, this.hue);

        this.combinedMatrix = new ColorMatrix();
        // Each postConcat applies after what is already in the matrix, so colors go through
        // brightness first, then saturation, then hue.
        this.combinedMatrix.postConcat(this.scaleMatrix);
        this.combinedMatrix.postConcat(this.saturationMatrix);
        this.combinedMatrix.postConcat(this.hueMatrix);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColorFilter(new ColorMatrixColorFilter(combinedMatrix));
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The paint's color filter applies the combined matrix to every pixel as it is drawn.
        canvas.drawBitmap(bitmap, 0, 0, this.paint);
        canvas.save();
        return result;
    }
}

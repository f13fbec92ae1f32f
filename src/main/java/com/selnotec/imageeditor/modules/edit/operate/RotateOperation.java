/*
 * Builds the result with Bitmap.createBitmap, passing the rotation matrix with filtering on.
 * createBitmap moves the rotated bounds to the origin, so the pivot sets only the rotation, not
 * where the output lands.
 */
package com.selnotec.imageeditor.modules.edit.operate;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 旋转操作：绕图片中心旋转，输出尺寸扩展到旋转后的外接矩形
 */
public class RotateOperation implements ImageOperation {
    private int degrees;

    public RotateOperation(int degrees) {
        this.degrees = degrees;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}

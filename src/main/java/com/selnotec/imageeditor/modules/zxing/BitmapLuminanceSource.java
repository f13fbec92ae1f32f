/*
 * Turns an Android Bitmap into a ZXing luminance source, copying its pixels once in the
 * constructor; getMatrix hands back that array and getRow copies one row of it.
 */
package com.selnotec.imageeditor.modules.zxing;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public class BitmapLuminanceSource extends LuminanceSource {

    private byte[] luminances;

    public BitmapLuminanceSource(Bitmap bitmap) {

        super(bitmap.getWidth(), bitmap.getHeight());

        // 首先，要取得该图片的像素数组内容
        int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
        this.luminances = new byte[bitmap.getWidth() * bitmap.getHeight()];
        // Stride equals width, so row y starts at index y*width, the offset getRow copies from.
        bitmap.getPixels(data, 0, getWidth(), 0, 0, getWidth(), getHeight());

        // 将int数组转换为byte数组，也就是取像素值中蓝色值部分作为辨析内容
        for (int i = 0; i < data.length; i++) {
            this.luminances[i] = (byte) data[i];
        }
    }

    @Override
    public byte[] getMatrix(){

        return luminances;
    }

    @Override
    public byte[] getRow(int y, byte[] row){

        System.arraycopy(luminances, y * getWidth(), row, 0, getWidth());
        return row;
    }
}

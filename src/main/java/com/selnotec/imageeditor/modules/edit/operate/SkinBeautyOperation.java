/*
 * Beautifies skin in place with two PhotoProcessing passes, at levels fixed at construction.
 */
package com.selnotec.imageeditor.modules.edit.operate;

import android.graphics.Bitmap;

import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing;

/**
 * 美颜操作：先磨皮再美白，直接在传入的位图上处理并返回该位图
 */
public class SkinBeautyOperation implements ImageOperation {
    private int smoothLevel;
    private int whiteSkinLevel;

    public SkinBeautyOperation(int smoothLevel, int whiteSkinLevel) {
        this.smoothLevel = smoothLevel;
        this.whiteSkinLevel = whiteSkinLevel;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        PhotoProcessing.handleSmooth(bitmap, smoothLevel);
        PhotoProcessing.handleWhiteSkin(bitmap, whiteSkinLevel);
        // Because the input object itself comes back, any other holder of that bitmap sees the
        // changes, and OperationManager passes the same object to the next step.
        return bitmap;
    }
}

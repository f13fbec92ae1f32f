/*
 * Hands the bitmap to the shared SegmentationApi instance and returns whatever its segment call
 * produces.
 */
package com.selnotec.imageeditor.modules.edit.operate;

import android.graphics.Bitmap;

import com.selnotec.imageeditor.modules.segmentation.SegmentationApi;

public class MattingOperation implements ImageOperation{

    @Override
    public Bitmap process(Bitmap bitmap) {
        return SegmentationApi.getInstance().segment(bitmap);
    }
}

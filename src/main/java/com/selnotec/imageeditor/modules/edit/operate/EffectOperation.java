/*
 * Passes the bitmap and the two integers stored at construction to GpuFilterUtils.applyGpuFilter
 * and returns its result as is.
 */
package com.selnotec.imageeditor.modules.edit.operate;

import android.graphics.Bitmap;

import com.selnotec.imageeditor.util.GpuFilterUtils;

public class EffectOperation implements ImageOperation {
    private int firstValue;
    private int secondValue;

    public EffectOperation(int firstValue, int secondValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        return GpuFilterUtils.applyGpuFilter(bitmap, firstValue, secondValue);
    }
}

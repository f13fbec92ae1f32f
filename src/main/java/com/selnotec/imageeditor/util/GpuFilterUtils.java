/*
 * Runs one adjustable GPUImage filter over a bitmap and returns the filtered result, using the
 * application-wide context for GPU setup and fitting the image with CENTER_INSIDE.
 */
package com.selnotec.imageeditor.util;

import android.graphics.Bitmap;

import com.selnotec.imageeditor.MainApplication;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

public class GpuFilterUtils {

    public static Bitmap applyGpuFilter(Bitmap bitmap, int filterType, int value) {

        GPUImageFilter filter = null;
        // Codes 1 to 4 select brightness, saturation, contrast and sharpen. Any other code leaves
        // filter null when it reaches the adjuster and setFilter.
        if (filterType == 1) {
            filter = new GPUImageBrightnessFilter();
        } else if (filterType == 2) {
            filter = new GPUImageSaturationFilter();
        } else if (filterType == 3) {
            filter = new GPUImageContrastFilter();
        } else if (filterType == 4) {
            filter = new GPUImageSharpenFilter();
        }
        GPUImage gpuImage = new GPUImage(MainApplication.context);
        gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        gpuImage.setImage(bitmap);
        // value is applied through the adjuster before setFilter, so the filter is rendered with
        // that setting.
        GPUImageFilterTools.FilterAdjuster filterAdjuster = new GPUImageFilterTools.FilterAdjuster(filter);
        filterAdjuster.adjust(value);
        gpuImage.setFilter(filter);
        return gpuImage.getBitmapWithFilterApplied();
    }
}

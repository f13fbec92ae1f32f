/*
 * Runs one GPUImage filter over a bitmap. Each call builds a new GPUImage, loads the input, lets
 * an adjuster set the filter from intensity when the filter supports that, and returns the
 * rendered result. The same GPUImageFilter object is reused on every call, so its settings carry
 * over from one call to the next.
 */
package com.selnotec.imageeditor.modules.filter;

import android.graphics.Bitmap;

import com.selnotec.imageeditor.MainApplication;
import com.selnotec.imageeditor.util.GPUImageFilterTools;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GpuImageFilter extends BaseFilter {
    private GPUImageFilter gpuFilter;

    public GpuImageFilter(String name, int filterIndex, GPUImageFilter gpuFilter) {
        super(name, filterIndex);
        this.gpuFilter = gpuFilter;
        this.type = BaseFilter.TYPE_GPU;
    }

    public GPUImageFilter getGpuFilter() {
        return gpuFilter;
    }

    @Override
    public Bitmap filterBitmap(Bitmap input) {
        GPUImage gpuImage = new GPUImage(MainApplication.context);
        gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        gpuImage.setImage(input);
        GPUImageFilterTools.FilterAdjuster filterAdjuster = new GPUImageFilterTools.FilterAdjuster(gpuFilter);
        // Filters that have nothing to adjust run with the settings they were built with.
        if (filterAdjuster.canAdjust()) {
            filterAdjuster.adjust(intensity);
        }
        gpuImage.setFilter(gpuFilter);
        return gpuImage.getBitmapWithFilterApplied();
    }
}

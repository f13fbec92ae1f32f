/*
 * Applies a chosen FilterItem to a bitmap.
 */
package com.selnotec.imageeditor.modules.edit.operate;

import android.graphics.Bitmap;

import com.selnotec.imageeditor.modules.filter.FilterItem;

/**
 * 滤镜操作：委托给 FilterItem
 */
public class FilterOperation implements ImageOperation {
    private FilterItem filter;

    public FilterOperation(FilterItem filter) {
        this.filter = filter;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        // A missing filter or filter index 0 returns the same bitmap object, so no new bitmap is
        // made and the next step receives the input itself.
        if (filter == null || filter.getFilterIndex() == 0) return bitmap;
        return filter.filterBitmap(bitmap);
    }
}

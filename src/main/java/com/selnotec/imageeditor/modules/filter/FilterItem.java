/*
 * The common contract for anything that filters a Bitmap and reports its index, name and type.
 */
package com.selnotec.imageeditor.modules.filter;

import android.graphics.Bitmap;

public interface FilterItem {
    Bitmap filterBitmap(Bitmap input);
    int getFilterIndex();
    String getFilterName();
    int getType();
}

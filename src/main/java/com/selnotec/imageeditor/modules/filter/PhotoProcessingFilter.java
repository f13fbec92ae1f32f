/*
 * Applies the built-in numbered photo effects, passing the item's own index to PhotoProcessing as
 * the effect number.
 */
package com.selnotec.imageeditor.modules.filter;

import android.graphics.Bitmap;

import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing;

public class PhotoProcessingFilter extends BaseFilter {

    public PhotoProcessingFilter(String name, int filterIndex) {
        super(name, filterIndex);
        this.type = BaseFilter.TYPE_PHOTO;
    }

    @Override
    public Bitmap filterBitmap(Bitmap input) {
        // Index 0 is ORIGIN: the same input object comes back with no change.
        if (filterIndex != 0) {
            return PhotoProcessing.filterPhoto(input, filterIndex);
        }else{
            return input;
        }
    }
}

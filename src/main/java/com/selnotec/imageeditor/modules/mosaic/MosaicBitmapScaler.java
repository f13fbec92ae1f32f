package com.selnotec.imageeditor.modules.mosaic;

import android.graphics.Bitmap;

/**
 * Scales a picked image to the edited image's size, so it can serve as a mosaic texture.
 */
public class MosaicBitmapScaler {

    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        if (bitmap == null) return null;
        // Aspect ratio is not kept: the image is stretched, filtered, to exactly width x height.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}

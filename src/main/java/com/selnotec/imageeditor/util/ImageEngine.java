/*
 * Declares the image-loading calls the photo picker needs: three load into an ImageView and one
 * returns a Bitmap.
 */
package com.selnotec.imageeditor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

/**
 * The image loading the photo picker asks of the app.
 */
public class ImageEngine {

    /**
     * Every method takes a Context and a content Uri.
     */
    public interface Loader {
        void loadImageInto(Context context, Uri uri, ImageView imageView);

        void loadGifInto(Context context, Uri uri, ImageView imageView);

        void loadBitmapInto(Context context, Uri uri, ImageView imageView);

        /**
         * Returns the decoded Bitmap for the requested size and declares a checked Exception, so
         * callers must handle failure.
         */
        Bitmap loadBitmapSync(Context context, Uri uri, int reqWidth, int reqHeight) throws Exception;
    }
}

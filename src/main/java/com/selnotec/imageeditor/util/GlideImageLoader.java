/*
 * Implements ImageEngine.Loader on Glide as a lazily created singleton, built under a class lock.
 * One method blocks until a decoded bitmap is ready. The other three start asynchronous loads that
 * Glide ties to the given Context and ImageView.
 */
package com.selnotec.imageeditor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class GlideImageLoader implements ImageEngine.Loader {

    private static GlideImageLoader INSTANCE;

    private GlideImageLoader() {
    }

    public static GlideImageLoader getInstance() {
        if (null == INSTANCE) {
            synchronized (GlideImageLoader.class) {
                if (null == INSTANCE) {
                    INSTANCE = new GlideImageLoader();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public Bitmap loadBitmapSync(Context context, Uri uri, int reqWidth, int reqHeight) throws Exception {
        // Blocks on the Glide future, so it must run off the main thread, where Glide rejects
        // get(). Decode and load failures propagate from get().
        return Glide.with(context)
                .asBitmap()
                .load(uri)
                .submit(reqWidth, reqHeight)
                .get();
    }

    @Override
    public void loadGifInto(Context context, Uri uri, final ImageView imageView) {
        Glide.with(context)
                .asGif()
                .load(uri)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    @Override
    public void loadImageInto(Context context, Uri uri, final ImageView imageView) {
        // Lets Glide choose the decoded type and fades the image in; loadBitmapInto swaps the
        // image in without a transition.
        Glide.with(context)
                .load(uri)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    @Override
    public void loadBitmapInto(Context context, Uri uri, ImageView imageView) {
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .into(imageView);
    }

}

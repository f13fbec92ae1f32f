// Stand-in for the image-edit library's image sticker (not served): a bitmap placed on MixView.
package com.xinlan.imageeditlibrary.editimage.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.xinlan.imageeditlibrary.dragon.StickerItem;

public class ImageStickerItem extends StickerItem {
    public Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public ImageStickerItem(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Replaces the picture; the sticker keeps its place, scale and rotation. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override public int getType() {
        return 0;
    }

    @Override protected int getContentWidth() {
        return bitmap.getWidth();
    }

    @Override protected int getContentHeight() {
        return bitmap.getHeight();
    }

    @Override protected void drawContent(Canvas canvas) {
        if (!bitmap.isRecycled()) canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    @Override public void release() {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }
}

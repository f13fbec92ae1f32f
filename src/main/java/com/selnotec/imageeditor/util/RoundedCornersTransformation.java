/*
 * Center-crops a bitmap to the requested size, then redraws it with rounded corners whose radius
 * is fixed in dp at construction. The pixel radius feeds the disk cache key, equality and hash, so
 * instances with the same radius are treated as the same transformation.
 */
package com.selnotec.imageeditor.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class RoundedCornersTransformation extends BitmapTransformation {

    private float radius = 0f;
    private final byte[] idBytes = Build.ID.getBytes(com.bumptech.glide.load.Key.CHARSET);

    public RoundedCornersTransformation(Context context) {
        this(context, 4);
    }

    public RoundedCornersTransformation(Context context, int radiusDp) {
        // Uses the system display density, not the passed context, e.g. 4 dp at density 2.625
        // gives 10.5 px.
        radius = radiusDp * (Resources.getSystem().getDisplayMetrics().density);
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap bitmapToDraw) {
        if (null == bitmapToDraw) {
            return null;
        }
        // Reuses a same-sized ARGB_8888 bitmap from the pool, and allocates a new one when none is
        // returned.
        Bitmap newBitmap = pool.get(bitmapToDraw.getWidth(), bitmapToDraw.getHeight(), Bitmap.Config.ARGB_8888);
        if (null == newBitmap) {
            newBitmap = Bitmap.createBitmap(bitmapToDraw.getWidth(), bitmapToDraw.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();
        // Drawing a round rect with the source as a clamped shader paints only inside the rounded
        // outline, so the corner areas get no source pixels.
        paint.setShader(new BitmapShader(bitmapToDraw, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, bitmapToDraw.getWidth(), bitmapToDraw.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return newBitmap;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(idBytes);
        // Adds the radius after the Build.ID bytes, truncated to an int, so 10.5 px contributes
        // 10; getCacheKey rounds instead, giving 11 for the same radius.
        messageDigest.update(ByteBuffer.allocate(4).putInt((int) radius).array());
    }

    @Override
    public Bitmap transform(BitmapPool pool,
                            Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight));
    }

    public String getCacheKey() {
        return getClass().getName() + Math.round(radius);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RoundedCornersTransformation)) {
            return false;
        }
        RoundedCornersTransformation other = (RoundedCornersTransformation) obj;
        // Only radius is compared, consistent with hashCode, whose Build.ID part is the same for
        // every instance.
        return radius == other.radius;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(Build.ID.hashCode(), Util.hashCode(radius));
    }
}

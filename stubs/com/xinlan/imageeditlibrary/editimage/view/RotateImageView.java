// Stand-in for com.xinlan.imageeditlibrary.editimage.view.RotateImageView (image-edit library, not served):
// previews a bitmap turned about its centre by a given angle, drawn at the rectangle it had in the
// main view and shrunk when the turned image would not fit the view.
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RotateImageView extends View {
    private Bitmap bitmap;
    private final RectF rect = new RectF();
    private int angle;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSource(Bitmap bitmap, RectF rect) {
        this.bitmap = bitmap;
        this.rect.set(rect);
        angle = 0;
        invalidate();
    }

    public void rotate(int degrees) {
        angle = degrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) return;
        Matrix m = new Matrix();
        m.setRotate(angle, rect.centerX(), rect.centerY());
        RectF turned = new RectF();
        m.mapRect(turned, rect);
        float scale = Math.min(1f, Math.min(getWidth() / turned.width(), getHeight() / turned.height()));
        canvas.save();
        canvas.translate(getWidth() / 2f - rect.centerX(), getHeight() / 2f - rect.centerY());
        canvas.scale(scale, scale, rect.centerX(), rect.centerY());
        canvas.rotate(angle, rect.centerX(), rect.centerY());
        canvas.drawBitmap(bitmap, null, rect, paint);
        canvas.restore();
    }
}

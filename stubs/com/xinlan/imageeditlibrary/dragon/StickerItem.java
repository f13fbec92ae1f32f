// Stand-in for com.xinlan.imageeditlibrary.dragon.StickerItem (image-edit library, not served):
// one sticker on MixView, placed by its centre, scale and rotation. Drawing
// and hit-testing go through the same matrix; a locked sticker ignores touch gestures.
package com.xinlan.imageeditlibrary.dragon;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public abstract class StickerItem {
    /** Told about gestures on the sticker. */
    public interface OnTransformListener {
        void onTransform(float scale, float rotate);
    }

    protected float centerX, centerY;
    protected float scale = 1f;
    protected float rotate;
    private boolean locked;
    private boolean selected;
    private OnTransformListener transformListener;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected StickerItem() {
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xFFFF9800);   // orange: seen on light and dark photos
        framePaint.setStrokeWidth(3);
    }

    /** 0 is an image sticker, anything else a text sticker. */
    public abstract int getType();

    protected abstract int getContentWidth();

    protected abstract int getContentHeight();

    /** Draws the content in its own box, (0,0) to (width,height). */
    protected abstract void drawContent(Canvas canvas);

    public Matrix getMatrix() {
        Matrix m = new Matrix();
        m.postTranslate(-getContentWidth() / 2f, -getContentHeight() / 2f);
        m.postScale(scale, scale);
        m.postRotate(rotate);
        m.postTranslate(centerX, centerY);
        return m;
    }

    public void draw(Canvas canvas, boolean withFrame) {
        canvas.save();
        canvas.concat(getMatrix());
        drawContent(canvas);
        if (withFrame && selected) {
            canvas.drawRect(0, 0, getContentWidth(), getContentHeight(), framePaint);
        }
        canvas.restore();
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!getMatrix().invert(inverse)) return false;
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= getContentWidth() && p[1] <= getContentHeight();
    }

    public void setCenter(float x, float y) {
        centerX = x;
        centerY = y;
    }

    public void move(float dx, float dy) {
        centerX += dx;
        centerY += dy;
    }

    /** A gesture step: scale multiplied by factor, rotation turned by degrees; the listener hears of it. */
    public void transform(float factor, float degrees) {
        setScale(scale * factor);
        rotate += degrees;
        if (transformListener != null) transformListener.onTransform(scale, rotate);
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = Math.max(0.1f, scale);
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTransformListener(OnTransformListener listener) {
        this.transformListener = listener;
    }

    /** Frees what the sticker holds. */
    public void release() {
    }
}

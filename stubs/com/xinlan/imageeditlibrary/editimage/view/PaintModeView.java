// Stand-in for com.xinlan.imageeditlibrary.editimage.view.PaintModeView (EditImage library, not
// served): a preview of the paint brush, a dot in the stroke colour whose diameter is the stroke
// width. Only the members the app calls.
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PaintModeView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float strokeWidth;

    public PaintModeView(Context context) {
        super(context);
        paint.setColor(Color.RED);
    }

    public PaintModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
    }

    public void setPaintStrokeColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setPaintStrokeWidth(float width) {
        strokeWidth = width;
        invalidate();
    }

    public float getStokenWidth() {
        return strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = Math.min(strokeWidth, Math.min(getWidth(), getHeight())) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
    }
}

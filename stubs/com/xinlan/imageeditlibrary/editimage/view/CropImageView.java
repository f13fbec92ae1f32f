// Stand-in for com.xinlan.imageeditlibrary.editimage.view.CropImageView (image-edit library, not served):
// a crop box drawn over the image shown by the editor's main view. The box lives in this view's
// coordinates (the view lies exactly over the main view); it can be moved, or resized by a corner,
// inside the image and keeps the chosen width/height ratio (-1 = free).
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    private final RectF imageRect = new RectF();   // image rect before the main view's matrix
    private final RectF bounds = new RectF();      // image rect as shown
    private final RectF cropRect = new RectF();
    private Matrix matrix = new Matrix();
    private float ratio = -1;
    private final Paint maskPaint = new Paint();
    private final Paint linePaint = new Paint();
    private int corner = -1;                       // 0 lt, 1 rt, 2 rb, 3 lb, 4 move
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.argb(150, 0, 0, 0));
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3f);
    }

    public void setCropRect(RectF rect) {
        imageRect.set(rect);
        ratio = -1;
        update();
    }

    public void setMatrix(Matrix m) {
        matrix = new Matrix(m);
        update();
    }

    /** The view-to-image matrix given by setMatrix. */
    @Override
    public Matrix getMatrix() {
        return new Matrix(matrix);
    }

    public void setCropRatio(RectF rect, float ratio) {
        imageRect.set(rect);
        this.ratio = ratio;
        update();
    }

    public RectF getCropRect() {
        return new RectF(cropRect);
    }

    private void update() {
        matrix.mapRect(bounds, imageRect);
        cropRect.set(bounds);
        if (ratio > 0) {
            float w = bounds.width(), h = bounds.height();
            if (w / h > ratio) w = h * ratio; else h = w / ratio;
            cropRect.set(bounds.centerX() - w / 2, bounds.centerY() - h / 2,
                    bounds.centerX() + w / 2, bounds.centerY() + h / 2);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        canvas.drawRect(0, 0, w, cropRect.top, maskPaint);
        canvas.drawRect(0, cropRect.bottom, w, h, maskPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, maskPaint);
        canvas.drawRect(cropRect.right, cropRect.top, w, cropRect.bottom, maskPaint);
        canvas.drawRect(cropRect, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float touch = 30 * getResources().getDisplayMetrics().density;
                float[][] corners = {{cropRect.left, cropRect.top}, {cropRect.right, cropRect.top},
                        {cropRect.right, cropRect.bottom}, {cropRect.left, cropRect.bottom}};
                corner = cropRect.contains(x, y) ? 4 : -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(corners[i][0] - x) < touch && Math.abs(corners[i][1] - y) < touch) corner = i;
                }
                lastX = x;
                lastY = y;
                return corner >= 0;
            case MotionEvent.ACTION_MOVE:
                if (corner == 4) {
                    float dx = Math.max(bounds.left - cropRect.left, Math.min(bounds.right - cropRect.right, x - lastX));
                    float dy = Math.max(bounds.top - cropRect.top, Math.min(bounds.bottom - cropRect.bottom, y - lastY));
                    cropRect.offset(dx, dy);
                } else if (corner >= 0) {
                    resizeCorner(Math.max(bounds.left, Math.min(bounds.right, x)),
                            Math.max(bounds.top, Math.min(bounds.bottom, y)));
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                corner = -1;
                return true;
        }
    }

    private void resizeCorner(float x, float y) {
        float min = 40 * getResources().getDisplayMetrics().density;
        // The corner opposite the dragged one stays fixed.
        float fx = (corner == 0 || corner == 3) ? cropRect.right : cropRect.left;
        float fy = (corner == 0 || corner == 1) ? cropRect.bottom : cropRect.top;
        float w = Math.max(min, Math.abs(x - fx));
        float h = Math.max(min, Math.abs(y - fy));
        if (ratio > 0) {
            if (w / h > ratio) h = w / ratio; else w = h * ratio;
        }
        float l = (corner == 0 || corner == 3) ? fx - w : fx;
        float t = (corner == 0 || corner == 1) ? fy - h : fy;
        RectF next = new RectF(l, t, l + w, t + h);
        if (bounds.contains(next)) cropRect.set(next);
    }
}

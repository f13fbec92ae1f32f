/*
 * A view that shows a source image inside a mapped rectangle and lets the user cut it out with the
 * current tool mode. setImage must come after measurement, and it creates a chain at the view's
 * size. Touches inside the image rectangle go to the chain. Each action reports undo and redo
 * availability to the listener. Each draw paints the image into an offscreen cache, lets the chain
 * mask it there, and copies the cache to the screen.
 */
package com.selnotec.imageeditor.modules.cutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class CutoutView extends View {
    /**
     * Mode numbers passed to the chain; createTool accepts the four shape modes, and MODE_NONE
     * only comes back from the chain itself.
     */
    public static final int MODE_LASSO = 0;
    public static final int MODE_POLYGON = 1;
    public static final int MODE_RECT = 2;
    public static final int MODE_OVAL = 3;
    public static final int MODE_NONE = -1;

    private CutoutChain cutoutChain;
    private Bitmap sourceBitmap;
    private Canvas cacheCanvas;
    private Bitmap cacheBitmap;
    private Matrix matrix;
    private int pendingWidth;
    private int pendingHeight;
    private Context context;
    private int viewWidth;
    private int viewHeight;
    private RectF imageRect;
    private float touchX;
    private float touchY;

    /**
     * Read on each touch; the chain acts on a change at the next ACTION_DOWN.
     */
    private int mode = MODE_LASSO;

    public interface OnStatusChangeListener {
        void onStatusChanged(boolean canUndo, boolean canRedo);
    }

    /**
     * Called without a null check by undo, redo, clear, complete and each handled touch, so it
     * must be set before any of them.
     */
    private OnStatusChangeListener listener;


    public CutoutView(Context context) {
        super(context);
        init(context);
    }

    public CutoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CutoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    public void undo() {
        cutoutChain.undo();
        listener.onStatusChanged(cutoutChain.canUndo(),cutoutChain.canRedo());
        invalidate();
    }

    public void clear() {
        // Drops the tools and the image; while sourceBitmap is null, onDraw paints nothing.
        clearChain();
        sourceBitmap = null;
        listener.onStatusChanged(cutoutChain.canUndo(),cutoutChain.canRedo());
        invalidate();
    }

    public void complete() {
        // Finishes the current tool so that its shape becomes part of the mask on the next draw.
        cutoutChain.setCompleted(true);
        listener.onStatusChanged(cutoutChain.canUndo(),cutoutChain.canRedo());
        invalidate();
    }

    public void redo() {
        cutoutChain.redo();
        listener.onStatusChanged(cutoutChain.canUndo(),cutoutChain.canRedo());
        invalidate();
    }

    public void clearChain() {
        if (cutoutChain != null) {
            cutoutChain.clearTools();
        }
    }

    public void setImage(Bitmap sourceBitmap, RectF rect, Matrix matrix) {
        // A new chain sized to the measured view replaces any earlier one and its tools; before
        // measurement the call only shows a message and changes nothing.
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            cutoutChain = new CutoutChain(getMeasuredWidth(), getMeasuredHeight());
        } else {
            Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
            return;
        }
        this.sourceBitmap = sourceBitmap;
        this.matrix = matrix;
        this.imageRect = rect;
        // mapRect rewrites the passed rectangle in place into view coordinates, so the caller's
        // RectF changes and is later returned by getRectF.
        matrix.mapRect(imageRect);
        invalidate();
    }

    public CutoutChain getCutoutChain() {
        return cutoutChain;
    }

    public RectF getRectF() {
        return imageRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Turns on antialiasing and bitmap filtering for all drawing on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (sourceBitmap != null&&imageRect!=null) {
            // The cache is created at the view size on the first draw that has an image, and made
            // again when the view size changes.
            if (cacheBitmap == null || cacheBitmap.getWidth() != getWidth()
                    || cacheBitmap.getHeight() != getHeight()) {
                cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                cacheCanvas = new Canvas(cacheBitmap);
            }
            // The cache is wiped every frame because the chain's DST_IN pass clears pixels, so the
            // image must be redrawn before it is masked again.
            cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // A null source rectangle draws the whole bitmap scaled into imageRect.
            cacheCanvas.drawBitmap(sourceBitmap, null, imageRect, null);
            if (cutoutChain != null) {
                cutoutChain.draw(cacheCanvas);
            }
            canvas.drawBitmap(cacheBitmap, 0, 0, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        // Returning false for an ACTION_DOWN outside the image means the view gets no further
        // events of that gesture; later events that leave the rectangle are dropped one by one.
        if (imageRect==null|| touchX<imageRect.left || touchX>imageRect.right || touchY<imageRect.top || touchY>imageRect.bottom){
            return false;
        }
        if (cutoutChain != null) {
            cutoutChain.onTouch(event, mode);
            invalidate();
        }
        listener.onStatusChanged(cutoutChain.canUndo(),cutoutChain.canRedo());
        return true;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnStatuChangeListener(OnStatusChangeListener listener) {
        this.listener = listener;
    }

    public void setPaintColor(int color) {
        Log.d("CutoutView","mCutoutChain:"+cutoutChain);
        if (cutoutChain!=null){
            cutoutChain.setColor(color);
        }
    }

    public void setPaintMode(boolean paintInside) {
        if (cutoutChain!=null){
            cutoutChain.setPaintMode(paintInside);
        }
    }
}

/*
 * Records each touch gesture as a Stroke in a list, with a second list as the redo stack, and
 * redraws the whole list on every frame instead of keeping a painted bitmap. A new stroke empties
 * the redo stack, and undo and redo move strokes between the two lists. Every such change reports
 * through OperateCallback whether either list is non-empty. Mode, colour and width are copied into
 * a stroke when it starts, so changing them affects only later strokes.
 */
package com.selnotec.imageeditor.modules.handpaint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent drawing layer laid over the editor's image: free-hand strokes (mode 0), arrows
 * (mode 1) and an eraser (mode 2) that clears earlier strokes. Strokes are kept in view
 * coordinates, so the layer has to cover the FreedomView exactly.
 */
public class HandPaintView extends View {

    public interface OperateCallback {
        void onStateChanged(boolean canUndo, boolean canRedo);
    }

    private static class Stroke {
        int mode;
        int color;
        float width;
        Path path = new Path();
        /**
         * Arrows use only the start and end points; the path serves free-hand and eraser strokes.
         */
        float startX, startY, endX, endY;
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> redoStrokes = new ArrayList<>();
    /**
     * The stroke being drawn; it is already in strokes, so MOVE and UP only extend it.
     */
    private Stroke current;
    private OperateCallback callback;
    private int color = Color.RED;
    private int width = 20;
    private int eraserWidth = 20;
    private int mode = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap layer;

    public HandPaintView(Context context) {
        super(context);
    }

    public HandPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HandPaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOperateCallback(OperateCallback callback) {
        this.callback = callback;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setEraserWidth(int eraserWidth) {
        this.eraserWidth = eraserWidth;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void undo() {
        if (strokes.isEmpty()) return;
        // The last stroke goes on top of the redo stack, so a run of redos restores strokes in
        // their original order.
        redoStrokes.add(strokes.remove(strokes.size() - 1));
        changed();
    }

    public void redo() {
        if (redoStrokes.isEmpty()) return;
        strokes.add(redoStrokes.remove(redoStrokes.size() - 1));
        changed();
    }

    /**
     * Returns the strokes as a view-sized layer for OverlayOperation to lay over base, or null
     * when nothing is drawn (or there is no base). The strokes and their history are cleared.
     */
    public Bitmap applyAndClear(Bitmap base) {
        Bitmap result = null;
        // No bitmap is made when nothing is drawn or the view is not laid out yet, but the
        // clearing below still runs.
        if (base != null && !strokes.isEmpty() && getWidth() > 0 && getHeight() > 0) {
            result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            render(new Canvas(result));
        }
        strokes.clear();
        redoStrokes.clear();
        current = null;
        changed();
        return result;
    }

    /** The panel removes this view when it closes: unsaved strokes (a cancel) go with it. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        strokes.clear();
        redoStrokes.clear();
        current = null;
        changed();
    }

    private void changed() {
        invalidate();
        if (callback != null) {
            callback.onStateChanged(!strokes.isEmpty(), !redoStrokes.isEmpty());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke();
                current.mode = mode;
                current.color = color;
                current.width = mode == 2 ? eraserWidth : width;
                // The path gets a zero-length segment, so a free-hand tap without movement still
                // shows as a round dot; an arrow tap draws nothing, since drawArrow skips lengths
                // under 1.
                current.startX = current.endX = x;
                current.startY = current.endY = y;
                current.path.moveTo(x, y);
                current.path.lineTo(x, y);
                strokes.add(current);
                // The lists change here, so changed reports new undo and redo state; MOVE and UP
                // only invalidate.
                redoStrokes.clear();
                changed();
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Events with no stroke begun by this view's DOWN are not consumed.
                if (current == null) return false;
                current.path.lineTo(x, y);
                current.endX = x;
                current.endY = y;
                if (event.getActionMasked() == MotionEvent.ACTION_UP) current = null;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() <= 0 || getHeight() <= 0) return;
        // Strokes render into this transparent bitmap rather than onto the view canvas, so an
        // eraser's CLEAR removes only earlier stroke pixels before the layer is drawn over what
        // lies beneath.
        if (layer == null || layer.getWidth() != getWidth() || layer.getHeight() != getHeight()) {
            layer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        layer.eraseColor(Color.TRANSPARENT);
        render(new Canvas(layer));
        canvas.drawBitmap(layer, 0, 0, null);
    }

    /** Draws every stroke in order; eraser strokes clear what is under them. */
    private void render(Canvas canvas) {
        for (Stroke s : strokes) {
            // Reset per stroke so the eraser's xfermode and the arrow head's FILL style do not
            // carry into the next stroke.
            paint.reset();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(s.width);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStyle(Paint.Style.STROKE);
            if (s.mode == 2) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawPath(s.path, paint);
            } else if (s.mode == 1) {
                paint.setColor(s.color);
                drawArrow(canvas, s);
            } else {
                paint.setColor(s.color);
                canvas.drawPath(s.path, paint);
            }
        }
    }

    private void drawArrow(Canvas canvas, Stroke s) {
        float dx = s.endX - s.startX;
        float dy = s.endY - s.startY;
        float len = (float) Math.hypot(dx, dy);
        if (len < 1) return;
        // Head is three stroke widths, at least 24 px, capped by the arrow's length: width 20 and
        // length 200 give 60, so the shaft stops 60 px short and the head spans 30 px each side; a
        // 40 px arrow gets a 40 px head and no shaft.
        float head = Math.min(len, Math.max(s.width * 3, 24));
        float ux = dx / len, uy = dy / len;
        float baseX = s.endX - ux * head, baseY = s.endY - uy * head;
        canvas.drawLine(s.startX, s.startY, baseX, baseY, paint);
        Path tip = new Path();
        tip.moveTo(s.endX, s.endY);
        // (-uy, ux) is the unit perpendicular, so these two points sit head/2 on either side of
        // the shaft's end.
        tip.lineTo(baseX - uy * head / 2, baseY + ux * head / 2);
        tip.lineTo(baseX + uy * head / 2, baseY - ux * head / 2);
        tip.close();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(tip, paint);
    }
}

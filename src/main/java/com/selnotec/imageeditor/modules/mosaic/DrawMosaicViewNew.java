/*
 * Keeps mosaic strokes as a list plus a redo stack and re-renders all of them into a view-sized
 * transparent buffer on each draw. That buffer is what lets eraser strokes clear earlier texture
 * without touching the FreedomView under it. Each stroke holds the texture current when it began,
 * so switching texture or to the eraser changes only later strokes. setBaseBitmap fixes the
 * on-screen rect that every stroke is clipped to and that the texture is stretched over.
 * getCacheBitmap yields the same rendering as a bitmap for saving.
 */
package com.selnotec.imageeditor.modules.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Brush layer for the mosaic tool. Each stroke reveals the current mosaic texture (a bitmap the
 * size of the base image, drawn over the base's on-screen rect), or clears earlier strokes in
 * eraser mode. Coordinates are the view's own, so it has to cover the FreedomView exactly.
 */
public class DrawMosaicViewNew extends View {

    public interface OnStateChangeListener {
        void onStateChanged(boolean canUndo, boolean canRedo);
    }

    private static class Stroke {
        Path path = new Path();
        float width;
        Bitmap texture; // null = eraser
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> redoStrokes = new ArrayList<>();
    private Stroke current;
    private Bitmap mosaicResource;
    /**
     * Starts empty, and render clips to it, so nothing shows before setBaseBitmap.
     */
    private RectF screenRect = new RectF();
    private int brushWidth = 30;
    private boolean eraser;
    private OnStateChangeListener listener;
    private Bitmap layer;

    public DrawMosaicViewNew(Context context) {
        super(context);
    }

    public DrawMosaicViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawMosaicViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A new base image starts a new session: earlier strokes are dropped. The base itself stays
     * drawn by the FreedomView underneath; rect is where it shows, in this view's coordinates.
     */
    public void setBaseBitmap(Bitmap bitmap, RectF rect) {
        // Copied so later changes to the caller's rect do not move the strokes.
        screenRect = new RectF(rect);
        strokes.clear();
        redoStrokes.clear();
        current = null;
        changed();
    }

    /** The texture later strokes reveal; setting one leaves eraser mode. */
    public void setMosaicResource(Bitmap bitmap) {
        // A null texture is ignored and leaves the mode unchanged.
        if (bitmap == null) return;
        mosaicResource = bitmap;
        eraser = false;
    }

    public void setMosaicBrushWidth(int width) {
        brushWidth = width;
    }

    public void setEraserMode() {
        eraser = true;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public boolean canUndo() {
        return !strokes.isEmpty();
    }

    public boolean canRedo() {
        return !redoStrokes.isEmpty();
    }

    public void undo() {
        if (!canUndo()) return;
        // Whole strokes move between the lists, so undoing an eraser stroke brings back what it
        // cleared.
        redoStrokes.add(strokes.remove(strokes.size() - 1));
        changed();
    }

    public void redo() {
        if (!canRedo()) return;
        strokes.add(redoStrokes.remove(redoStrokes.size() - 1));
        changed();
    }

    public void reset() {
        strokes.clear();
        redoStrokes.clear();
        current = null;
        changed();
    }

    public int getMosaicCount() {
        // Counts eraser strokes as well as texture strokes.
        return strokes.size();
    }

    /** The strokes rendered into a new view-sized layer. */
    public Bitmap getCacheBitmap() {
        // At least 1x1, since createBitmap rejects a zero size before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()),
                Bitmap.Config.ARGB_8888);
        render(new Canvas(bitmap));
        return bitmap;
    }

    private void changed() {
        invalidate();
        if (listener != null) {
            listener.onStateChanged(canUndo(), canRedo());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // With no texture and not in eraser mode the touch is refused, so this gesture's
                // MOVE and UP never reach this view.
                if (!eraser && mosaicResource == null) return false;
                current = new Stroke();
                current.width = brushWidth;
                current.texture = eraser ? null : mosaicResource;
                current.path.moveTo(x, y);
                current.path.lineTo(x, y);
                strokes.add(current);
                redoStrokes.clear();
                changed();
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (current == null) return false;
                current.path.lineTo(x, y);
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
        if (layer == null || layer.getWidth() != getWidth() || layer.getHeight() != getHeight()) {
            layer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        layer.eraseColor(Color.TRANSPARENT);
        render(new Canvas(layer));
        canvas.drawBitmap(layer, 0, 0, null);
    }

    /** Runs on the UI thread (onDraw) and on the save task's thread, so it keeps its own Paint. */
    private void render(Canvas canvas) {
        Paint paint = new Paint();
        int save = canvas.save();
        // Strokes outside the image rect are cut off.
        canvas.clipRect(screenRect);
        for (Stroke s : strokes) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(s.width);
            if (s.texture == null) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            } else {
                // Strokes whose texture bitmap was recycled are skipped.
                if (s.texture.isRecycled()) continue;
                BitmapShader shader = new BitmapShader(s.texture, Shader.TileMode.CLAMP,
                        Shader.TileMode.CLAMP);
                Matrix m = new Matrix();
                // Stretches the whole texture over screenRect so its pixels line up with the base
                // image: a 1000x800 texture on rect (0,100)-(500,500) scales by 0.5 both ways and
                // puts texture pixel (200,400) at view point (100,300).
                m.setRectToRect(new RectF(0, 0, s.texture.getWidth(), s.texture.getHeight()),
                        screenRect, Matrix.ScaleToFit.FILL);
                shader.setLocalMatrix(m);
                paint.setShader(shader);
            }
            canvas.drawPath(s.path, paint);
        }
        // Restores the clip, leaving the caller's canvas as it was given.
        canvas.restoreToCount(save);
    }
}

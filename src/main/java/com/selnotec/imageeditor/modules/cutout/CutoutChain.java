/*
 * Keeps an ordered stack of cutout tools and turns the completed ones into an alpha mask that cuts
 * away the image drawn beneath it. Touch events create, continue or replace the top tool. Undo and
 * redo move tools between the active list and a redo list. Adding, undoing, redoing, clearing and
 * completing tools set a dirty flag. Drawing rebuilds the view-sized mask only when it is dirty,
 * then composites the mask onto the target canvas and draws the top tool's outline over it.
 */
package com.selnotec.imageeditor.modules.cutout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class CutoutChain implements CutoutTool {

    /**
     * Mask buffer at the size given to the constructor; its alpha decides which target pixels
     * survive in drawResult.
     */
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    /**
     * True when the mask no longer matches the tool list; it starts true so the first draw builds
     * the mask.
     */
    private boolean dirty = true;
    /**
     * Inside or outside choice handed to each tool that is added while not yet completed.
     */
    private boolean paintInside = true;
    /**
     * Active tools in creation order; the last one is the current tool and receives touches.
     */
    private List<CutoutTool> tools = new ArrayList<>();
    /**
     * Completed tools taken off by undo, with the most recently undone at the end; emptied on each
     * new ACTION_DOWN.
     */
    private List<CutoutTool> redoTools = new ArrayList<>();
    /**
     * Kept so that tools created later by createTool start with the last chosen color.
     */
    private int paintColor;

    public CutoutChain(int width, int height) {
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(30);
        createBuffers(width, height);
    }

    private void createBuffers(int width, int height) {
        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
    }

    private void drawResult(Canvas canvas) {
        if (maskBitmap == null) {
            return;
        }
        // DST_IN scales each target pixel by the mask's alpha, so the image stays where the mask
        // is opaque and is cleared where the mask is transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
        paint.setXfermode(null);
        // The outline of the current, unfinished tool is drawn after masking so that it is not cut
        // away.
        drawPreview(canvas);
    }

    /**
     * Field initializers run before the constructor body, so this paint already exists when the
     * constructor configures it.
     */
    private Paint paint = new Paint();

    private CutoutTool currentTool() {
        if (tools == null || tools.size() == 0) {
            return null;
        }
        return tools.get(tools.size() - 1);
    }

    @Override
    public void drawPreview(Canvas canvas) {
        if (tools == null || tools.size() <= 0) return;
        tools.get(tools.size() - 1).drawPreview(canvas);
    }

    @Override
    public void setColor(int color) {
        CutoutTool currentTool = currentTool();
        if (currentTool != null) {
            currentTool.setColor(color);
        }
        paintColor = color;
    }

    @Override
    public void onTouch(MotionEvent event, int mode) {
        CutoutTool currentTool = currentTool();
        // A down starts a new gesture. If the top tool is absent or finished, a new tool of the
        // given mode is created. An unfinished top tool of the same mode continues, such as a
        // polygon taking its next corner. An unfinished tool of another mode is dropped and
        // replaced.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new gesture ends the redo history.
            redoTools.clear();
            if (currentTool == null || currentTool.isCompleted()) {
                CutoutTool newTool = createTool(mode);
                // The down event reaches the tool before addTool, so the tool already has its
                // start point when it enters the list.
                newTool.onTouch(event, mode);
                addTool(newTool);
            } else {
                if (currentTool.getMode() == mode) {
                    currentTool.onTouch(event, mode);
                } else {
                    CutoutTool newTool = createTool(mode);
                    newTool.onTouch(event, mode);
                    removeCurrentTool();
                    addTool(newTool);
                }

            }
            return;
        }
        // Move and up events only go to an existing top tool; none of them creates a tool.
        if (currentTool == null) {
            return;
        }
        currentTool.onTouch(event, mode);
    }

    @Override
    public void setCompleted(boolean completed) {
        CutoutTool currentTool = currentTool();
        if (currentTool != null) {
            currentTool.setCompleted(completed);
            // Completing makes the tool start clipping, so the mask must be rebuilt.
            dirty = true;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!dirty) {
            Log.e("CutoutChain", "绘制缓存");
            drawResult(canvas);
            return;
        }
        Log.e("CutoutChain", "重新绘制");
        // The tools' clips build up on maskCanvas; restoring to this count afterwards removes them
        // so the next rebuild starts unclipped.
        int save = maskCanvas.save();
        // Wipes the old mask to full transparency before the tools redraw it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        maskCanvas.drawPaint(paint);
        paint.setXfermode(null);
        // Each completed tool narrows the clip to its shape or, in outside mode, to everything
        // except its shape, so several tools narrow the same region.
        for (CutoutTool tool : tools) {
            tool.draw(maskCanvas);
        }
        // Fills only the clipped region with an opaque color; DST_IN reads only its alpha. With no
        // completed tool there is no clip, so the whole mask is opaque and the whole image is
        // kept.
        maskCanvas.drawColor(0xFF00FF00);
        dirty = false;
        maskCanvas.restoreToCount(save);
        drawResult(canvas);
    }


    @Override
    public int getMode() {
        // The chain has no drawing mode of its own.
        return CutoutView.MODE_NONE;
    }


    @Override
    public void setPaintMode(boolean paintInside) {
        this.paintInside = paintInside;
        CutoutTool currentTool = currentTool();
        // A tool that is already completed keeps the mode it was clipped with.
        if (currentTool != null && !currentTool.isCompleted()) {
            currentTool.setPaintMode(this.paintInside);
        }
    }

    @Override
    public boolean isCompleted() {
        CutoutTool currentTool = currentTool();
        if (currentTool == null) {
            // An empty chain reports completed, so the next touch creates a new tool.
            return true;
        }
        return currentTool.isCompleted();
    }

    public void addTool(CutoutTool cutoutTool) {
        tools.add(cutoutTool);
        dirty = true;
        if (!cutoutTool.isCompleted()) {
            cutoutTool.setPaintMode(paintInside);
        }
    }

    /**
     * A completed top tool can be redone later; an unfinished one is discarded without a redo
     * entry. Returns false when the list is empty.
     */
    public boolean undo() {
        if (!canUndo()) {
            return false;
        }
        CutoutTool currentTool = tools.get(tools.size() - 1);
        if (currentTool.isCompleted()) {
            tools.remove(currentTool);
            redoTools.add(currentTool);
        } else {
            tools.remove(currentTool);
        }
        dirty = true;
        return true;
    }

    public boolean canUndo() {
        return tools != null && tools.size() > 0;
    }

    public boolean canRedo() {
        return redoTools != null && redoTools.size() > 0;
    }

    /**
     * Builds a fresh tool for one of the four shape modes with the stored color; any other value,
     * including MODE_NONE, throws.
     */
    public CutoutTool createTool(int mode) {
        CutoutPaintTool cutoutTool;
        if (mode == CutoutView.MODE_LASSO) {
            cutoutTool = new LassoTool();
        } else if (mode == CutoutView.MODE_POLYGON) {
            cutoutTool = new PolygonTool();
        } else if (mode == CutoutView.MODE_RECT) {
            cutoutTool = new RectTool();
        } else if (mode == CutoutView.MODE_OVAL) {
            cutoutTool = new OvalTool();
        } else {
            throw new RuntimeException("no support mode =" + mode);
        }
        cutoutTool.setColor(paintColor);

        return cutoutTool;
    }

    /**
     * Moves the most recently undone tool back to the top of the active list.
     */
    public boolean redo() {
        if (!canRedo()) {
            return false;
        }
        CutoutTool currentTool = redoTools.get(redoTools.size() - 1);
        redoTools.remove(currentTool);
        tools.add(currentTool);
        dirty = true;
        return true;
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    /**
     * Empties only the active list; the next draw rebuilds the mask as fully opaque.
     */
    public void clearTools() {
        tools.clear();
        dirty = true;
    }

    /**
     * Does not mark the mask dirty; onTouch follows this call with addTool, which does.
     */
    public void removeCurrentTool() {
        CutoutTool currentTool = currentTool();
        if (currentTool!=null){
            tools.remove(currentTool);
        }
    }
}

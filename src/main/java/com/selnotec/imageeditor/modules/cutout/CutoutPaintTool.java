/*
 * Base for the shape tools: holds the outline paint, the inside or outside choice and the
 * completed flag that each subclass reads when previewing and clipping.
 */
package com.selnotec.imageeditor.modules.cutout;

import android.graphics.CornerPathEffect;
import android.graphics.Paint;

import com.selnotec.imageeditor.util.DisplayUtils;

/**
 * 基础工具
 */
public abstract class CutoutPaintTool implements CutoutTool {
    protected Paint paint;
    protected boolean paintInside = true;
    protected boolean completed;

    /**
     * The paint is built here so that setColor works as soon as a tool exists.
     */
    public CutoutPaintTool() {
        initPaint();
    }


    @Override
    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    @Override
    public void setPaintMode(boolean paintInside) {
        this.paintInside = paintInside;
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    public void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // Default outline is a 5 dp red stroke with round ends, joins and corners; createTool
        // replaces the color at once.
        paint.setStrokeWidth(DisplayUtils.dpToPx(5));
        paint.setColor(0xffff0000);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setPathEffect(new CornerPathEffect(5));
    }


}

/*
 * Forms an axis-aligned rectangle between the first touch and the finger's current position; it is
 * previewed as an outline and used as a clip once completed.
 */
package com.selnotec.imageeditor.modules.cutout;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

public class RectTool extends CutoutPaintTool {
    /**
     * Fixed corner set on down; startPoint is the corner that follows the finger.
     */
    private CutoutPoint endPoint;
    private RectF rect = new RectF();
    private CutoutPoint startPoint;
    Path rectPath = new Path();

    @Override
    public void drawPreview(Canvas canvas) {
        if (completed) return;
        canvas.drawPath(rectPath, paint);
    }

    @Override
    public void onTouch(MotionEvent event, int mode) {
        if (this.isCompleted()) {
            throw new RuntimeException("count is completed");
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startPoint = new CutoutPoint(event.getX(), event.getY());
            endPoint = new CutoutPoint(event.getX(), event.getY());
        } else {
            startPoint.set(event.getX(), event.getY());
            // Sorting the coordinates keeps the rectangle valid in any drag direction; a down at
            // (100,100) then a move to (40,160) gives left 40, top 100, right 100, bottom 160.
            float left = Math.min(endPoint.x, startPoint.x);
            float right = Math.max(endPoint.x, startPoint.x);
            float top = Math.min(endPoint.y, startPoint.y);
            float bottom = Math.max(endPoint.y, startPoint.y);
            rect.set(left, top, right, bottom);
            // The path is only built here, so a tap without a move leaves it empty.
            rectPath.reset();
            rectPath.addRect(rect, Path.Direction.CCW);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (completed) {
            if (paintInside) {
                canvas.clipPath(rectPath);
            } else {
                canvas.clipPath(rectPath, Region.Op.DIFFERENCE);
            }
        }
    }

    @Override
    public int getMode() {
        return CutoutView.MODE_RECT;
    }
}

/*
 * Forms an oval fitted to the box between where the finger went down and where it is now; it is
 * previewed as an outline and used as a clip once completed.
 */
package com.selnotec.imageeditor.modules.cutout;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

public class OvalTool extends CutoutPaintTool {
    private CutoutPoint startPoint;
    private CutoutPoint endPoint;
    private Path ovalPath = new Path();
    private RectF bounds = new RectF();

    @Override
    public void drawPreview(Canvas canvas) {
        if (completed) return;
        // The path is rebuilt from the two points on every call instead of being kept from
        // onTouch.
        bounds.set(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
        ovalPath.reset();
        ovalPath.addOval(bounds, Path.Direction.CCW);
        canvas.drawPath(ovalPath, paint);
    }

    @Override
    public void onTouch(MotionEvent event, int mode) {
        if (this.isCompleted()) {
            throw new RuntimeException("count is completed");
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Both points start at the touch, giving a zero-size oval until the finger moves.
            startPoint = new CutoutPoint(event.getX(), event.getY());
            endPoint = new CutoutPoint(event.getX(), event.getY());
        } else {
            endPoint.set(event.getX(), event.getY());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Relies on an earlier ACTION_DOWN having set both points; the path is rebuilt even before
        // completion but only clips after it.
        bounds.set(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
        ovalPath.reset();
        ovalPath.addOval(bounds, Path.Direction.CCW);
        if (completed) {
            // DIFFERENCE keeps everything outside the oval.
            if (paintInside) {
                canvas.clipPath(ovalPath);
            } else {
                canvas.clipPath(ovalPath, Region.Op.DIFFERENCE);
            }
        }
    }

    @Override
    public int getMode() {
        return CutoutView.MODE_OVAL;
    }
}

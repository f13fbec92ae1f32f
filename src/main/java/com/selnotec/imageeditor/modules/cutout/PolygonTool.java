/*
 * Builds a polygon with one corner per finger lift. Each release adds a straight edge from the
 * last corner. Until the finger lifts, a rubber-band line follows it from that corner.
 */
package com.selnotec.imageeditor.modules.cutout;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.view.MotionEvent;

public class PolygonTool extends CutoutPaintTool {
    /**
     * Last fixed corner; null until the first down.
     */
    CutoutPoint anchorPoint = null;
    Path path = new Path();
    Path pendingPath = new Path();

    @Override
    public void drawPreview(Canvas canvas) {
        if (completed) return;
        canvas.drawPath(path, paint);
        if (pendingPath == null) return;
        canvas.drawPath(pendingPath, paint);
    }

    @Override
    public void onTouch(MotionEvent event, int mode) {
        if (this.isCompleted()) {
            throw new RuntimeException("count is completed");
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the first down sets the start corner and breaks; later downs fall through
                // to draw the rubber band from the anchor.
                if (anchorPoint == null) {
                    anchorPoint = new CutoutPoint(event.getX(), event.getY());
                    path.moveTo(event.getX(), event.getY());
                    break;
                }
            case MotionEvent.ACTION_MOVE:
                pendingPath.reset();
                pendingPath.moveTo(anchorPoint.x, anchorPoint.y);
                pendingPath.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // Example: after starting at (10,10), a press and lift at (60,20) adds the edge
                // (10,10)-(60,20) and moves the anchor to (60,20).
                path.lineTo(event.getX(), event.getY());
                anchorPoint.set(event.getX(), event.getY());
                break;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Adds an edge to the last corner on each call; a filled clip treats the open path as
        // closed back to its start.
        path.lineTo(anchorPoint.x, anchorPoint.y);
        if (completed) {
            if (paintInside) {
                canvas.clipPath(path);
            } else {
                canvas.clipPath(path, Region.Op.DIFFERENCE);
            }
        }
    }

    @Override
    public int getMode() {
        return CutoutView.MODE_POLYGON;
    }
}

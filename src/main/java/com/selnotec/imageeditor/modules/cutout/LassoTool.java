/*
 * A freehand tool: the finger's trace is drawn as a stroke while unfinished and becomes a closed
 * clip shape once completed.
 */
package com.selnotec.imageeditor.modules.cutout;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.view.MotionEvent;

public class LassoTool extends CutoutPaintTool {

    private Path path = new Path();

    @Override
    public void drawPreview(Canvas canvas) {
        if (completed) return;
        canvas.drawPath(path, paint);
    }

    @Override
    public void onTouch(MotionEvent event, int mode) {
        if (this.isCompleted()) {
            throw new RuntimeException("count is completed");
        }
        // Each down restarts the path, so a continued lasso gesture replaces the earlier trace;
        // every other action adds a straight segment to the current position.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            path.reset();
            path.moveTo(event.getX(), event.getY());
        } else {
            path.lineTo(event.getX(), event.getY());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (completed) {
            // Closing joins the last point back to the first so that the clip region is the
            // enclosed area.
            path.close();
            if (paintInside) {
                canvas.clipPath(path);
            } else {
                canvas.clipPath(path, Region.Op.DIFFERENCE);
            }
        }
    }

    @Override
    public int getMode() {
        return CutoutView.MODE_LASSO;
    }


}

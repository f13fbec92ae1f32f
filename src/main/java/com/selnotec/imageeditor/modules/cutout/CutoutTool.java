/*
 * Contract shared by the shape tools and by the chain that stacks them: touch input, completion
 * state, clip drawing and an outline preview.
 */
package com.selnotec.imageeditor.modules.cutout;

import android.graphics.Canvas;
import android.view.MotionEvent;

public interface CutoutTool {
    void setColor(int color);

    void onTouch(MotionEvent event, int mode);

    void setCompleted(boolean completed);

    void draw(Canvas canvas);

    void drawPreview(Canvas canvas);

    int getMode();

    void setPaintMode(boolean paintInside);

    boolean isCompleted();
}

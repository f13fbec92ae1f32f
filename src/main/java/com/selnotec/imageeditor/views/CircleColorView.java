/*
 * Draws a filled circle in a chosen colour with a thin grey ring, sized to the view's smaller
 * side. The fill starts white until setCustomColor is called.
 */
package com.selnotec.imageeditor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle of the colour given to setCustomColor, with a thin grey outline.
 */
public class CircleColorView extends View {

    /**
     * Reused across draws; setCustomColor changes only its colour.
     */
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleColorView(Context context) {
        this(context, null);
    }

    public CircleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(Color.WHITE);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(2);
        outline.setColor(Color.LTGRAY);
    }

    public void setCustomColor(int color) {
        fill.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle fits the smaller side, less 1 pixel so the 2-pixel outline, which straddles
        // the edge, stays inside the view. For a 40 by 30 view the radius is 30 / 2 - 1 = 14.
        float r = Math.min(getWidth(), getHeight()) / 2f - 1;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, fill);
        // Drawn after the fill so the grey ring sits on top of the colour.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, outline);
    }
}

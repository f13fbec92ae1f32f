package com.selnotec.imageeditor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A colour swatch: its background (setBackgroundColor) is the colour, with a thin grey outline so
 * white and pale colours stay visible.
 */
public class ColorView extends View {

    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorView(Context context) {
        this(context, null);
    }

    /**
     * View draws the background colour before onDraw, so the outline always lands on top of the
     * swatch.
     */
    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(2);
        outline.setColor(Color.LTGRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset 1 px so the 2 px stroke, centred on the rectangle's edge, stays inside the view.
        canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, outline);
    }
}

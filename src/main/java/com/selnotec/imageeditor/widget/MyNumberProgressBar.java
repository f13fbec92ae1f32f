/*
 * Draws a horizontal progress bar: a thick reached line, then the percentage text, then a thin
 * unreached line. The height comes from the text size, and the width available to the bar excludes
 * the text and two gaps. Paint colours and sizes are fixed when the view is constructed.
 */
package com.selnotec.imageeditor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar (0-100) with its percentage drawn after the reached part.
 */
public class MyNumberProgressBar extends View {
    private int progress;
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyNumberProgressBar(Context context) {
        this(context, null);
    }

    public MyNumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        reachedPaint.setColor(0xff3498db);
        reachedPaint.setStrokeWidth(3 * density);
        unreachedPaint.setColor(0xffcccccc);
        unreachedPaint.setStrokeWidth(2 * density);
        textPaint.setColor(0xff3498db);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Values are clamped to 0..100, so setProgress(150) stores 100 and setProgress(-5) stores
        // 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is 1.6 times the text size plus vertical padding, and the parent's
        // measure spec may still override it.
        int h = (int) (textPaint.getTextSize() * 1.6f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float gap = textPaint.getTextSize() / 3;
        float left = getPaddingLeft();
        // The width left for both lines after reserving room for the text and a gap on each side
        // of it.
        float barWidth = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * gap;
        float cy = getHeight() / 2f;
        // For example, with left = 0, barWidth = 200 and progress 30, the reached line ends at 60.
        float reachedEnd = left + barWidth * progress / 100f;
        if (progress > 0) {
            canvas.drawLine(left, cy, reachedEnd, cy, reachedPaint);
        }
        // At 0 the text starts at the left padding with no gap in front of it, because there is no
        // reached line before it.
        float textX = progress > 0 ? reachedEnd + gap : left;
        // Shifting the baseline by half of ascent plus descent centres the glyphs vertically on
        // cy.
        canvas.drawText(text, textX, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float rest = textX + textWidth + gap;
        // At 100, textX is left + barWidth + gap, so rest equals the right-hand side exactly; the
        // test fails and no unreached line is drawn.
        if (rest < left + barWidth + textWidth + 2 * gap) {
            canvas.drawLine(rest, cy, getWidth() - getPaddingRight(), cy, unreachedPaint);
        }
    }
}

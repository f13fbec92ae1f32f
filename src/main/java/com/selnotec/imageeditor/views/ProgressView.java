/*
 * Draws a round progress indicator: a thin grey circle, a gradient arc that runs clockwise from
 * twelve o'clock in proportion to progress, and the percentage text centred. The paints are built
 * on the first onDraw, because the gradient's end points depend on the size measured in onMeasure.
 * setProgress caps the value at 100 and redraws.
 */
package com.selnotec.imageeditor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.selnotec.imageeditor.util.DisplayUtils;

public class ProgressView extends View {

    /**
     * 0-100
     */
    private int progress;
    /**
     * Width of the progress arc in pixels, 8 dp, set in initPaints.
     */
    private int strokeWidth;
    private Paint progressPaint;
    /**
     * Set by initPaints, so onDraw builds the paints only once.
     */
    private boolean initialized;
    private Paint trackPaint;
    private Paint textPaint;
    private int viewWidth;
    private int viewHeight;

    public ProgressView(Context context) {
        super(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The linear gradient runs along the diagonal from (strokeWidth/2, strokeWidth/2) to (w, h),
     * inset by half the stroke so its colours span the arc itself, and it mirrors beyond that.
     * Called before measuring, it would use a size of zero.
     */
    public void initPaints() {
        strokeWidth = DisplayUtils.dpToPx(8);
        initialized = true;
        progressPaint = new Paint();

        progressPaint.setAntiAlias(true);


        final int w = viewWidth - strokeWidth / 2;
        final int h = viewHeight - strokeWidth / 2;

        int[] colors = {0xffffe00e, 0xffffcc00, 0xfffeac1a, 0xffff8645};
        SweepGradient sweepGradient = new SweepGradient(viewWidth / 2, viewHeight / 2,
                colors, new float[]{0, 90f, 180f, 270f});

        LinearGradient linearGradient = new LinearGradient(strokeWidth / 2, strokeWidth / 2, w, h,
                colors, null, Shader.TileMode.MIRROR);

        progressPaint.setShader(linearGradient);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(0xffe7e9eb);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(DisplayUtils.dpToPx(1));

        textPaint = new Paint();
        textPaint.setColor(0xffff9632);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DisplayUtils.spToPx(16));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!initialized) {
            initPaints();
        }

        // Track radius is half the shorter side less 13 dp, so the grey circle sits inside the
        // arc.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, Math.min(viewWidth, viewHeight) / 2 - DisplayUtils.dpToPx(13), trackPaint);
        // The oval is inset by half the stroke so the stroke stays in the view. The sweep starts
        // at -90 degrees (top) and covers progress * 3.6 degrees, e.g. 50 gives 180; a non-square
        // view gives an ellipse.
        canvas.drawArc(new RectF(strokeWidth / 2, strokeWidth / 2, viewWidth - strokeWidth / 2, viewHeight - strokeWidth / 2), -90, (int) (progress * 3.6f), false, progressPaint);

        String progressText = progress + "%";
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float offsetX = textPaint.measureText(progressText, 0, progressText.length());
        // offsetX is the text width, used to centre horizontally; offsetY shifts the baseline so
        // the text's vertical middle sits at viewHeight / 2.
        float offsetY = (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent;
        canvas.drawText(progressText, (viewWidth - offsetX) / 2, viewHeight / 2 + offsetY, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }


    public void setProgress(int progress) {
        Log.d("ProgressView", "progress:" + progress);
        // Only the upper bound is applied; values below 0 are stored as given.
        this.progress = progress > 100 ? 100 : progress;
        invalidate();
    }


}

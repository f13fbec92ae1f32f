package com.selnotec.imageeditor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * HSV palette: a saturation (left to right) / value (top to bottom) square for the current hue and,
 * on the right, a hue bar (top 0° to bottom 360°). Touching either reports the colour.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * The current colour as hue 0..360 and saturation and value 0..1. It starts as white.
     */
    private final float[] hsv = {0f, 0f, 1f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener listener;
    /** The touch that went down on the hue bar keeps moving the hue. */
    private boolean onHueBar;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        marker.setStyle(Paint.Style.STROKE);
        marker.setStrokeWidth(4);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /** Moves the markers to the colour; the listener is not told. */
    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    private int getColor() {
        return Color.HSVToColor(hsv);
    }

    private float barWidth() {
        // For example, a 400 px wide view gives a 50 px bar, a 325 px square and a 25 px gap.
        return getWidth() / 8f;
    }

    /** Width of the saturation/value square; a gap of half a bar separates it from the hue bar. */
    private float squareWidth() {
        return getWidth() - barWidth() * 1.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float sw = squareWidth(), h = getHeight();
        // Nothing is drawn before layout gives a size, or when the view is too narrow for the
        // square.
        if (sw <= 0 || h <= 0) return;
        int hue = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        Shader value = new LinearGradient(0, 0, 0, h, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        Shader saturation = new LinearGradient(0, 0, sw, 0, Color.WHITE, hue, Shader.TileMode.CLAMP);
        // Multiplying the white-to-black value gradient by the white-to-hue saturation gradient
        // gives the whole saturation/value plane for this hue.
        paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(0, 0, sw, h, paint);

        // Seven stops at 0, 60, ..., 300 and 360 % 360 = 0, so the bar ends on the hue it starts
        // with.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f % 360f, 1f, 1f});
        }
        float left = getWidth() - barWidth();
        paint.setShader(new LinearGradient(0, 0, 0, h, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(left, 0, getWidth(), h, paint);
        paint.setShader(null);

        // The marker contrasts with the square: black over bright colours, white over dark ones.
        marker.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(hsv[1] * sw, (1f - hsv[2]) * h, 12, marker);
        marker.setColor(Color.BLACK);
        // Hue 180° lands halfway down the bar.
        float y = hsv[0] / 360f * h;
        canvas.drawRect(left, y - 3, getWidth(), y + 3, marker);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        float h = getHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The part is chosen once, on down, and the gap counts as bar. Later moves keep
                // editing that part even if the finger crosses over.
                onHueBar = x > squareWidth();
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Clamped so dragging outside the view stays at the top or bottom edge.
                float fy = Math.max(0f, Math.min(1f, y / h));
                if (onHueBar) {
                    // Kept below 360, since hue 360 is the same as 0. A drag to the bottom stays a
                    // valid hue.
                    hsv[0] = Math.min(fy * 360f, 359.9f);
                } else {
                    hsv[1] = Math.max(0f, Math.min(1f, x / squareWidth()));
                    hsv[2] = 1f - fy;
                }
                invalidate();
                if (listener != null) {
                    listener.onColorChanged(getColor());
                }
                return true;
            default:
                // Up, cancel and other actions are consumed as well, so the gesture stays with
                // this view.
                return true;
        }
    }
}

// Stand-in for com.xinlan.imageeditlibrary.editimage.view.TextStickerItem (image-edit library, not
// served): a text sticker on MixView, drawn from its TextStickerOptions each time (colour, font,
// bold, alignment, transparency, shadow blur, white/black stroke), so edits to the options show at once.
package com.xinlan.imageeditlibrary.editimage.view;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import com.xinlan.imageeditlibrary.dragon.StickerItem;
import com.xinlan.imageeditlibrary.dragon.TextStickerOptions;

public class TextStickerItem extends StickerItem {
    private final TextStickerOptions options;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public TextStickerItem(TextStickerOptions options, float textSizePx) {
        this.options = options;
        paint.setTextSize(textSizePx);
    }

    public TextStickerOptions getOptions() {
        return options;
    }

    @Override public int getType() {
        return 1;
    }

    private String[] lines() {
        String text = options.getText() == null ? "" : options.getText();
        return text.split("\n", -1);
    }

    private void applyStyle() {
        paint.setTypeface(options.getFontInfo() == null ? null : options.getFontInfo().typeface);
        paint.setFakeBoldText(options.isBold());
    }

    private float padding() {
        return options.getStrokeWidth() + options.getShadowRadius() + 4;
    }

    private float lineWidth(String line) {
        return paint.measureText(line);
    }

    @Override protected int getContentWidth() {
        applyStyle();
        float w = 0;
        for (String line : lines()) w = Math.max(w, lineWidth(line));
        return (int) Math.ceil(w + 2 * padding());
    }

    @Override protected int getContentHeight() {
        applyStyle();
        return (int) Math.ceil(lines().length * paint.getFontSpacing() + 2 * padding());
    }

    @Override protected void drawContent(Canvas canvas) {
        int width = getContentWidth();
        float pad = padding();
        Paint.FontMetrics fm = paint.getFontMetrics();
        String[] lines = lines();
        float blur = options.getShadowRadius();
        paint.setMaskFilter(blur > 0 ? new BlurMaskFilter(blur, BlurMaskFilter.Blur.SOLID) : null);
        for (int i = 0; i < lines.length; i++) {
            float w = lineWidth(lines[i]);
            float x = options.getAlign() == 1 ? pad : options.getAlign() == 2 ? width - pad - w : (width - w) / 2;
            float y = pad - fm.ascent + i * paint.getFontSpacing();
            if (options.getStrokeWidth() > 0 && (options.getStrokeType() == 1 || options.getStrokeType() == 2)) {
                paint.setColor(options.getStrokeType() == 1 ? Color.WHITE : Color.BLACK);
                paint.setAlpha(255 - options.getTransparency());
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setStrokeWidth(options.getStrokeWidth());
                canvas.drawText(lines[i], x, y, paint);
            }
            paint.setColor(options.getTextColor());
            paint.setAlpha(Color.alpha(options.getTextColor()) * (255 - options.getTransparency()) / 255);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            canvas.drawText(lines[i], x, y, paint);
        }
    }
}

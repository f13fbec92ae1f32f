// Stand-in for com.xinlan.imageeditlibrary.dragon.TextStickerOptions (image-edit library, not
// served): the look of a text sticker; every setter tells the change listener.
package com.xinlan.imageeditlibrary.dragon;

public class TextStickerOptions {
    public interface OnChangeListener {
        void onChange();
    }

    private String text;
    private int textColor;
    private boolean bold;
    /** 0 centre, 1 left, 2 right. */
    private int align;
    /** 0 opaque to 255 invisible. */
    private int transparency;
    private float shadowRadius;
    /** 0 none, 1 white, 2 black. */
    private int strokeType;
    private int strokeWidth;
    private FontInfo fontInfo;
    private OnChangeListener listener;

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    private void changed() {
        if (listener != null) listener.onChange();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        changed();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        changed();
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        changed();
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
        changed();
    }

    public int getTransparency() {
        return transparency;
    }

    public void setTransparency(int transparency) {
        this.transparency = transparency;
        changed();
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
        changed();
    }

    public int getStrokeType() {
        return strokeType;
    }

    public void setStrokeType(int strokeType) {
        this.strokeType = strokeType;
        changed();
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        changed();
    }

    public FontInfo getFontInfo() {
        return fontInfo;
    }

    public void setFontInfo(FontInfo fontInfo) {
        this.fontInfo = fontInfo;
        changed();
    }
}

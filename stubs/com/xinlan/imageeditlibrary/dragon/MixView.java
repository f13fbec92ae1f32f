// Stand-in for com.xinlan.imageeditlibrary.dragon.MixView (image-edit library, not served): the sticker
// layer over the photo. It holds image and text stickers (the bank), draws them, and by touch selects
// one (tap), moves it (one finger) or scales and turns it (two fingers); locked stickers only select.
// getMixStickerBitmap renders the layer at view size for saving.
package com.xinlan.imageeditlibrary.dragon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.xinlan.imageeditlibrary.editimage.view.ImageStickerItem;
import com.xinlan.imageeditlibrary.editimage.view.TextStickerItem;

import java.util.ArrayList;
import java.util.List;

public class MixView extends View {
    public interface OnItemClickListener {
        void onItemClick(StickerItem sticker);

        void onBlankClick();
    }

    private static final float TEXT_SIZE_SP = 32;
    private final List<StickerItem> bank = new ArrayList<>();
    private final List<StickerItem> unplaced = new ArrayList<>();
    private OnItemClickListener onItemClick;
    private StickerItem current;
    private float lastX, lastY, lastDistance, lastAngle;

    public MixView(Context context) {
        super(context);
    }

    public MixView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MixView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public List<StickerItem> getBank() {
        return bank;
    }

    public void setOnItemClick(OnItemClickListener listener) {
        this.onItemClick = listener;
    }

    /** Adds the bitmap as an image sticker in the middle, shrunk to at most half the view. */
    public void setMixBitmap(Bitmap bitmap) {
        if (bitmap == null) return;
        add(new ImageStickerItem(bitmap));
    }

    public void addTextSticker(TextStickerOptions options) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        add(new TextStickerItem(options, px));
    }

    private void add(StickerItem item) {
        for (StickerItem s : bank) s.setSelected(false);
        item.setSelected(true);
        bank.add(item);
        if (getWidth() > 0 && getHeight() > 0) place(item);
        else unplaced.add(item);
        invalidate();
    }

    private void place(StickerItem item) {
        item.setCenter(getWidth() / 2f, getHeight() / 2f);
        float fit = Math.min(getWidth() / 2f / item.getContentWidth(), getHeight() / 2f / item.getContentHeight());
        if (item.getType() == 0 && fit < 1) item.setScale(fit);
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            for (StickerItem item : unplaced) place(item);
            unplaced.clear();
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerItem item : bank) item.draw(canvas, true);
    }

    /** The stickers as shown, without selection frames, on a transparent view-sized bitmap. */
    public Bitmap getMixStickerBitmap() {
        Bitmap layer = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(layer);
        for (StickerItem item : bank) item.draw(canvas, false);
        return layer;
    }

    /** Frees the stickers' bitmaps and empties the bank. */
    public void release() {
        for (StickerItem item : bank) item.release();
        bank.clear();
        unplaced.clear();
        current = null;
    }

    private static float distance(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = null;
                for (int i = bank.size() - 1; i >= 0; i--) {
                    if (bank.get(i).contains(event.getX(), event.getY())) {
                        current = bank.get(i);
                        break;
                    }
                }
                for (StickerItem s : bank) s.setSelected(s == current);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                if (onItemClick != null) {
                    if (current != null) onItemClick.onItemClick(current);
                    else onItemClick.onBlankClick();
                }
                // a touch on no sticker goes on to the photo below
                return current != null;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastDistance = distance(event);
                    lastAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current == null || current.isLocked()) return true;
                if (event.getPointerCount() >= 2) {
                    float d = distance(event);
                    float a = angle(event);
                    if (lastDistance > 0) current.transform(d / lastDistance, a - lastAngle);
                    lastDistance = d;
                    lastAngle = a;
                } else {
                    current.move(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                int up = event.getActionIndex();
                int keep = up == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                lastDistance = 0;
                return true;
            default:
                return true;
        }
    }
}

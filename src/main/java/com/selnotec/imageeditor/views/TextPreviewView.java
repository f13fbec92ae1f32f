/*
 * Draws a text sticker preview line by line on its own canvas from a TextStickerOptions object
 * instead of through the TextView's text rendering. The options must be attached with
 * setTextStickerOptionBean before the view draws or refresh is called, and their change listener
 * then triggers a redraw. onMeasure caches the view size. onDraw splits the text on newlines,
 * measures the lines to center the block vertically and place each line by alignment, then paints
 * an optional white or black outline followed by the fill. refresh makes the TextView's own text
 * transparent, sets gravity from the alignment and schedules a redraw.
 */
package com.selnotec.imageeditor.views;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.selnotec.imageeditor.util.DisplayUtils;
import com.xinlan.imageeditlibrary.dragon.FontInfo;
import com.xinlan.imageeditlibrary.dragon.TextStickerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字预览View
 */
public class TextPreviewView extends AppCompatTextView {

    public static final String NEWLINE = "\n";//新行标识
    public static final int DEFAULT_TEXT_SIZE = 32;//默认文字大小 sp
    private Context context;
    /**
     * Set by setTextStickerOptionBean; onDraw and refresh dereference it, so it must be attached
     * before either runs.
     */
    private TextStickerOptions stickerOptions;
    /**
     * Rebuilt by initPaint at the start of each onDraw and refresh, so style set in one pass does
     * not carry into the next.
     */
    private Paint paint;
    /**
     * Cached in onMeasure and used by onDraw to place lines; both stay 0 until the first measure.
     */
    private int viewWidth, viewHeight;

    //每行文字数据
    private List<String> lines = new ArrayList<>();

    public TextPreviewView(Context context) {
        super(context);
        setContext(context);
    }

    public TextPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public TextPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * 初始化Paint
     */
    private void initPaint() {
        // Text size is 64sp here; refresh then replaces it with DEFAULT_TEXT_SIZE, while onDraw
        // keeps 64sp.
        paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTextSize(DisplayUtils.spToPx(64));
        paint.setDither(true);
    }

    /**
     * 返回最宽值与所有行的总高度
     */
    private int[] getTotalWidthAndHeight() {
        //计算出画布宽高
        int[] p = new int[]{0, 0};
        // Sums each line's tight bounds height, giving the stack height used to center the block
        // vertically; an empty list yields {0, 0}.
        for (String line : lines) {
            Rect rect = new Rect();
            paint.getTextBounds(line, 0, line.length(), rect);
            int w = rect.width();
            int h = rect.height();
            p[0] = Math.max(p[0], w);
            p[1] = p[1] + h;
        }
        return p;
    }

    /**
     * 返回最宽值与最高值
     */
    public int[] getMaxWidthAndHeight() {
        // Reuses one Rect; the tallest line height becomes the step between baselines in onDraw.
        Rect rect = new Rect();
        int[] p = new int[]{0, 0};
        for (String line : lines) {
            paint.getTextBounds(line, 0, line.length(), rect);
            int w = rect.width();
            int h = rect.height();
            p[0] = Math.max(p[0], w);
            p[1] = Math.max(p[1], h);
        }
        return p;
    }

    /**
     * 把文字按照新行分割
     */
    protected void splitLines(@NonNull String text) {
        lines.clear();
        // Reads the text from the options rather than the parameter; null or empty text leaves
        // lines empty.
        if (TextUtils.isEmpty(stickerOptions.getText())) return;
        // String.split drops trailing empty pieces, so text ending in newlines adds no trailing
        // lines, while blank lines in between are kept.
        String[] parts = stickerOptions.getText().split(NEWLINE);
        for (String line : parts) {
            lines.add(line);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A fresh paint on each pass means typeface, color and mask filter are all reapplied below
        // from the current options.
        initPaint();
        String text = stickerOptions.getText();
        if (TextUtils.isEmpty(text)) return;
        splitLines(text);

        paint.setColor(stickerOptions.getTextColor());
        // Transparency is subtracted from full opacity, so transparency 55 gives alpha 200.
        paint.setAlpha(255 - stickerOptions.getTransparency());
        paint.setFakeBoldText(stickerOptions.isBold());

        float blurRadius = stickerOptions.getShadowRadius();
        if (blurRadius > 0) {
            // SOLID blur keeps glyph interiors solid and adds a soft halo outside them, which
            // serves as the shadow.
            paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.SOLID));
        } else {
            paint.setMaskFilter(null);
        }

        FontInfo fontInfo = stickerOptions.getFontInfo();
        if (fontInfo != null) {
            paint.setTypeface(fontInfo.typeface);
        }

        float baselineY;//当前行文字的基线y坐标
        float max = getMaxWidthAndHeight()[1];
        int total = getTotalWidthAndHeight()[1];
        // Align 1 anchors lines at a tenth of the width, align 2 at nine tenths, anything else at
        // the middle; with integer division, width 1005 gives 100, 900 and 502.
        float x = (stickerOptions.getAlign() == 1) ?
            viewWidth / 10 : (stickerOptions.getAlign() == 2) ?
            viewWidth / 10 * 9 : viewWidth / 2;

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Full font height from top to bottom metrics; half of it is added so the first baseline
        // sits below the block's top edge.
        int fa = Math.abs(fm.top) + Math.abs(fm.bottom);
        float center = viewHeight / 2;
        for (int i = 0; i < lines.size(); i++) {
            // Lines are trimmed before measuring and drawing, so surrounding spaces do not shift
            // them.
            String line = lines.get(i).trim();
            Rect rect = new Rect();
            paint.getTextBounds(line, 0, line.length(), rect);
            int w = rect.width();
            float lineX;
            if (stickerOptions.getAlign() == 1) {
                baselineY = center - total / 2 + fa / 2 + i * max;
                lineX = x;
            } else if (stickerOptions.getAlign() == 2) {
                // Right alignment ends each line at x by starting it one line width earlier.
                lineX = x - w;
                baselineY = center - total / 2 + fa / 2 + i * max;
            } else {
                // Centering shifts the start back by half the width, using integer division.
                lineX = x - w / 2;
                baselineY = center - total / 2 + fa / 2 + i * max;
            }

            //绘制字体(包括描边)
            if (stickerOptions.getStrokeWidth() > 0 && (stickerOptions.getStrokeType() == 1 ||
                stickerOptions.getStrokeType() == 2)) {
                // Stroke type 1 draws a white outline and type 2 a black one; the outline goes
                // first so the fill pass paints over its inside.
                paint.setColor(Color.parseColor((stickerOptions.getStrokeType() == 1) ?
                    "#FFFFFFFF" : "#FF000000"));
                paint.setAlpha(255 - stickerOptions.getTransparency());
                paint.setStrokeWidth(stickerOptions.getStrokeWidth());
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setAntiAlias(true);
                canvas.drawText(line, lineX, baselineY, paint);
            }

            //绘制字体(不带描边)
            paint.setColor(stickerOptions.getTextColor());
            paint.setAlpha(255 - stickerOptions.getTransparency());
            // Stroke width is reset to 0 so the fill covers only the glyph, leaving the wider
            // outline visible around it.
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setAntiAlias(true);
            canvas.drawText(line, lineX, baselineY, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed, so events never pass to views behind this one.
        return true;
    }

    /**
     * 开始刷新
     */
    public void refresh() {
        initPaint();
        // The text view's own text stays invisible, since onDraw paints every line itself.
        setTextColor(Color.TRANSPARENT);
        setAlpha(255 - stickerOptions.getTransparency());
        paint.setTextSize(DisplayUtils.spToPx(DEFAULT_TEXT_SIZE));
        paint.setFakeBoldText(stickerOptions.isBold());

        float blurRadius = stickerOptions.getShadowRadius();
        if (blurRadius > 0) {
            paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.SOLID));
        } else {
            paint.setMaskFilter(null);
        }

        FontInfo fontInfo = stickerOptions.getFontInfo();
        if (fontInfo != null) {
            paint.setTypeface(fontInfo.typeface);
        }

        // Gravity follows the same alignment codes that onDraw uses for placing lines.
        if (stickerOptions.getAlign() == 1) {
            setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else if (stickerOptions.getAlign() == 2) {
            setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        } else {
            setGravity(Gravity.CENTER);
        }

        setText(stickerOptions.getText());
        invalidate();
    }

    /**
     * 设置TextStickerOptionBean
     */
    public void setTextStickerOptionBean(TextStickerOptions stickerOptions) {
        this.stickerOptions = stickerOptions;
        // Each later change to the options triggers a redraw, and onDraw rereads every setting, so
        // nothing is copied here.
        stickerOptions.setOnChangeListener(new TextStickerOptions.OnChangeListener() {
            @Override
            public void onChange() {
                invalidate();
            }
        });
    }
}

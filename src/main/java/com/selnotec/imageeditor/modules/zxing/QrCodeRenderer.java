/*
 * Turns a QR code message into a styled bitmap. generate encodes the text with ZXing, picks a
 * module size and offset that centre the matrix inside the padding, then clears a reused cache
 * bitmap. It then draws in a fixed order: gradient paint setup, background, modules, and finally
 * the logo image and caption. applyGradient leaves its shader or colour on fillPaint, and
 * drawMatrix and the finder drawer paint dark modules with it. drawDetectArea zeroes each finder
 * block in the matrix once drawn, so the rest of that block is skipped. The returned bitmap is the
 * instance's cache, so the next generate call on the same renderer draws over it.
 */
package com.selnotec.imageeditor.modules.zxing;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.HashMap;

/**
 * Not tied to one config: each call to generate reads everything from its QRCodeConfig, while the
 * paints and the cache bitmap carry over between calls.
 */
public class QrCodeRenderer {
    /**
     * A start angle of -180 degrees points the same way as 180, the left side, so arcs starting
     * here sweep from the left edge toward the top.
     */
    private static final float ARC_180 = -180;
    private static final float ARC_90 = 90;

    private final Paint bitmapPaint;
    private final Paint clearPaint;
    private final Paint fillPaint;
    /**
     * Given to the finder shape drawer only when the configured finder colours are not both black;
     * otherwise the gradient-carrying fillPaint is used.
     */
    private final Paint detectPaint;
    private final Paint logoPaint;
    private final Paint logoTextPaint;
    /**
     * cacheCanvas always wraps cacheBitmap; prepareCanvas replaces both together when the
     * requested size changes.
     */
    private Canvas cacheCanvas;
    private Bitmap cacheBitmap;
    /**
     * Low-alpha colour drawn as a full cell behind each dark module on non-white backgrounds, with
     * the module's smaller fill drawn on top.
     */
    private int lightColor = 0x203E3E3E;
    /**
     * Low-alpha white drawn over light cells on non-white backgrounds, so they stay lighter than
     * dark cells on a busy background.
     */
    private int darkColor = 0x30FFFFFF;
    private Paint shapePaint;

    public QrCodeRenderer() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        detectPaint = new Paint();
        detectPaint.setAntiAlias(true);

        logoTextPaint = new Paint();
        logoTextPaint.setStyle(Paint.Style.FILL);
        logoTextPaint.setAntiAlias(true);
        logoTextPaint.setFilterBitmap(true);


        logoPaint = new Paint();
        logoPaint.setAntiAlias(true);
        logoPaint.setFilterBitmap(true);
        logoPaint.setColor(Color.WHITE);

        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);

        shapePaint = new Paint();
        shapePaint.setAntiAlias(true);
        shapePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Scales the background bitmap to cover the whole canvas, keeping its aspect ratio and
     * centring the overflow off-canvas; with no bitmap it floods the canvas with bgColor.
     */
    private void drawBackground(Canvas canvas, QRCodeConfig config) {
        QRCodeConfig.QRCodeOption option = config.mQRCodeOption;
        Bitmap bgBitmap = option.bgBitmap;
        if (bgBitmap != null) {
            int bgBitmapWidth = bgBitmap.getWidth();
            int bgBitmapHeight = bgBitmap.getHeight();
            int cw = canvas.getWidth();
            int ch = canvas.getHeight();
            int bw, bh;
            float bgRatio = bgBitmapWidth * 1.0f / bgBitmapHeight;
            // Example: a 400x200 bitmap (ratio 2) on a 300x300 canvas (ratio 1) gives bw 600 and
            // bh 300, so left is -150 and 150 pixels are cut off each side.
            if (bgRatio > cw * 1.0f / ch) {
                bw = (int) (ch * bgRatio);
                bh = ch;
            } else {
                bh = (int) (cw / bgRatio);
                bw = cw;
            }
            int left = (cw - bw) / 2;
            int top = (ch - bh) / 2;
            RectF bgRect = new RectF(left, top, left + bw, top + bh);
            canvas.drawBitmap(bgBitmap, null, bgRect, null);
        } else {
            canvas.drawColor(option.bgColor);
        }
    }

    /**
     * Walks every cell row by row, starting at the top left (l, t) and stepping eachSize pixels
     * per cell. It dispatches on qrStyle: 0 squares, 1 circles, 2 smooth joined shapes, 3 a tile
     * bitmap. Finder cells are drawn as whole blocks by drawDetectArea.
     */
    private void drawMatrix(Canvas canvas, QRCodeConfig config, ByteMatrix matrix, int position,
                            int l, int t, int mw, int mh, float eachSize) {
        // Light and dark cells on non-white backgrounds use a centre mark half the cell wide;
        // quarter is the inset. Example: eachSize 18.4 gives an inset of 4.6.
        float quarter = eachSize / 4.0f;
        for (int y = 0; y < mh; y++) {
            for (int x = 0; x < mw; x++) {
                float cx = l + x * eachSize;
                float cy = t + y * eachSize;
                // Rounding the left/top corner and the next cell's corner (m, n) keeps plain
                // white-background squares edge to edge, with no gaps from fractional sizes.
                int matrixX = Math.round(cx);
                int matrixY = Math.round(cy);
                int m = Math.round(l + (x + 1) * eachSize);
                int n = Math.round(t + (y + 1) * eachSize);
                // Computed for every cell, because both light and dark branches must know whether
                // the cell belongs to a finder block.
                DetectLocation detectLocation = getDetectLocation(x, y, mw, mh, position);
                if (matrix.get(x, y) == 0) {
                    // Light finder cells are never drawn one by one; the finder shape drawn by
                    // drawDetectArea covers them.
                    if (detectLocation.detectedArea()) {
                        continue;
                    }
                    // A plain white background with no bitmap takes the transparent branch.
                    if (config.mQRCodeOption.bgBitmap != null || config.mQRCodeOption.bgColor != Color.WHITE) {
                        // Style 3 draws nothing for light cells here; only styles 0, 1 and 2 mark
                        // them.
                        if (config.mQRCodeOption.qrStyle == 0 || config.mQRCodeOption.qrStyle == 2) {
                            shapePaint.setColor(darkColor);
                            canvas.drawRect(matrixX, matrixY, matrixX + eachSize, matrixY + eachSize, shapePaint);
                            shapePaint.setColor(Color.WHITE);
                            canvas.drawRect(matrixX + quarter, matrixY + quarter, matrixX + 3 * quarter, matrixY + 3 * quarter, shapePaint);
                        } else if (config.mQRCodeOption.qrStyle == 1) {
                            float cCenterX = matrixX + eachSize / 2f;
                            float cCenterY = matrixY + eachSize / 2f;
                            shapePaint.setColor(Color.WHITE);
                            canvas.drawCircle(cCenterX, cCenterY, quarter, shapePaint);
                            shapePaint.setColor(darkColor);
                            canvas.drawCircle(cCenterX, cCenterY, eachSize / 2f, shapePaint);
                        }

                    } else {
                        clearPaint.setColor(Color.TRANSPARENT);
                        canvas.drawRect(matrixX, matrixY, matrixX + eachSize, matrixY + eachSize, clearPaint);
                    }

                    continue;
                }
                // The first dark cell met in a finder region triggers drawing of the whole block.
                // drawDetectArea then zeroes the block, so later cells in that region take the
                // light-cell path and are skipped.
                if (detectLocation.detectedArea()) {
                    // The monitor is the String class object, which every thread in the process
                    // shares, so concurrent finder drawing by any renderer instance runs one at a
                    // time.
                    synchronized (String.class) {
                        drawDetectArea(canvas, matrix, mw, mh, l, t, eachSize, position, x, y, config, detectLocation.getPosition());
                    }
                } else {
                    // On non-white backgrounds each dark module becomes a translucent full square
                    // with a solid half-size centre. On plain white it is a full square filled
                    // with fillPaint, so any gradient shows.
                    if (config.mQRCodeOption.qrStyle == 0) {
                        if (config.mQRCodeOption.bgBitmap != null || config.mQRCodeOption.bgColor != Color.WHITE) {
                            shapePaint.setColor(lightColor);
                            canvas.drawRect(matrixX, matrixY, matrixX + eachSize, matrixY + eachSize, shapePaint);
                            canvas.drawRect(matrixX + quarter, matrixY + quarter, matrixX + 3 * quarter, matrixY + 3 * quarter, fillPaint);
                        } else {
                            canvas.drawRect(matrixX, matrixY, m, n, fillPaint);
                        }
                    } else if (config.mQRCodeOption.qrStyle == 1) {
                        if (config.mQRCodeOption.bgBitmap != null || config.mQRCodeOption.bgColor != Color.WHITE) {
                            float cCenterX = matrixX + eachSize / 2f;
                            float cCenterY = matrixY + eachSize / 2f;
                            shapePaint.setColor(lightColor);
                            canvas.drawCircle(cCenterX, cCenterY, eachSize / 2f, shapePaint);
                            canvas.drawCircle(cCenterX, cCenterY, quarter, fillPaint);
                        } else {
                            canvas.drawCircle(matrixX + eachSize / 2f, matrixY + eachSize / 2f, eachSize / 2f, fillPaint);
                        }
                    } else if (config.mQRCodeOption.qrStyle == 2) {
                        // Reads neighbouring cells from the matrix, so finder blocks already
                        // zeroed by drawDetectArea count as light neighbours.
                        drawSmoothModule(canvas, fillPaint, x, y, l, t, eachSize, matrix);
                    } else if (config.mQRCodeOption.qrStyle == 3) {
                        // The tile bitmap is stretched into the rounded cell rectangle; when no
                        // tile is set, dark modules in style 3 are left blank.
                        if (config.mQRCodeOption.mQRBitmap != null) {
                            RectF contentRectf = new RectF(matrixX, matrixY, m, n);
                            canvas.drawBitmap(config.mQRCodeOption.mQRBitmap, null, contentRectf, null);
                        }
                    }
                }

            }
        }
    }

    /**
     * Draws one finder pattern as a single shape spanning position x position cells from cell (x,
     * y), then clears those cells so drawMatrix does not draw them again.
     */
    private void drawDetectArea(Canvas canvas, ByteMatrix matrix, int mw, int mh,
                                int l, int t, float eachSize, int position, int x, int y, QRCodeConfig config, int type) {
        float topLeft = l + x * eachSize;
        float topTop = t + y * eachSize;
        // Example: position 7 and eachSize 18.4 make the block 128.8 pixels on each side.
        float topRight = topLeft + eachSize * position;
        float topBottom = topTop + eachSize * position;

        // The same drawer object from config is reused, so its inner and outer shapes are set from
        // the current options before each drawing.
        QrCodeShapeDrawer drawer = config.mDetectOption.mQrcodeDetectShape;
        drawer.innerShape = config.mDetectOption.detectInnerShape;
        drawer.outerShape = config.mDetectOption.detectOuterShape;
        // The final flag tells the drawer whether it received the gradient fillPaint (true) or the
        // separate detectPaint for custom finder colours (false).
        if (config.mDetectOption.detectInnerColor != Color.BLACK || config.mDetectOption.detectOuterColor != Color.BLACK) {
            drawer.drawModule(canvas, detectPaint, config, eachSize, topLeft, topTop, topRight, topBottom, type, false);
        } else {
            drawer.drawModule(canvas, fillPaint, config, eachSize, topLeft, topTop, topRight, topBottom, type, true);
        }
        // Setting the cells to 0 is what makes later iterations over this block hit the light-cell
        // branch and continue.
        for (int m = 0; m < position; m++) {
            for (int n = 0; n < position; n++) {
                int fillX = x + m;
                int fillY = y + n;
                matrix.set(fillX, fillY, 0);
            }
        }
    }

    /**
     * Draws the logo centred on the canvas as a square logoWidth pixels wide, in one of three
     * styles; other logoStyle values draw nothing.
     */
    private void drawLogo(Canvas canvas, QRCodeConfig config) {
        if (config.mLogoOption.logoBitmap == null) return;
        int cw = canvas.getWidth();
        int ch = canvas.getHeight();

        // The logo is cropped to its centred square. For example, 300x200 gives min 200 and a source rect of (50, 0, 250, 200).
        float logoWidth = config.mLogoOption.logoBitmap.getWidth(), logoHeight = config.mLogoOption.logoBitmap.getHeight();
        float min = Math.min(logoWidth, logoHeight);
        float max = Math.max(logoWidth, logoHeight);
        int deltaX = (int) ((logoWidth - min) / 2);
        int deltaY = (int) ((logoHeight - min) / 2);
        int deltaW = (int) (deltaX + min);
        int deltaH = (int) (deltaY + min);
        Rect logoRect = new Rect(deltaX, deltaY, deltaW, deltaH);
        float logoBgLength = config.mLogoOption.logoWidth;
        // Factor that maps the cropped square onto the target square. Example: a 200-pixel crop
        // with logoWidth 80 gives 0.4.
        float logoScale = config.mLogoOption.logoWidth * 1.0f / min;

        RectF logoBgRectF = new RectF();
        logoBgRectF.left = (cw - config.mLogoOption.logoWidth) / 2;
        logoBgRectF.top = (ch - config.mLogoOption.logoWidth) / 2;
        logoBgRectF.right = logoBgRectF.left + logoBgLength;
        logoBgRectF.bottom = logoBgRectF.top + logoBgLength;
        if (config.mLogoOption.logoStyle == 1) {
            canvas.drawBitmap(config.mLogoOption.logoBitmap, logoRect, logoBgRectF, logoPaint);
        } else if (config.mLogoOption.logoStyle == 2) {
            // Style 2 draws a white square one pixel larger on each side, then the logo, which
            // leaves a one-pixel white frame.
            float borderSize = 1;
            RectF borderRect = new RectF(logoBgRectF.left - borderSize, logoBgRectF.top - borderSize, logoBgRectF.right + borderSize, logoBgRectF.bottom + borderSize);
            logoPaint.setColor(Color.WHITE);
            canvas.drawRect(borderRect, logoPaint);
            canvas.drawBitmap(config.mLogoOption.logoBitmap, logoRect, logoBgRectF, logoPaint);
        } else if (config.mLogoOption.logoStyle == 3) {
            int strokeWidth = 2;
            int cornerRadius = 3;

            // Style 3 first strokes a 2-pixel rounded outline in logoPaint's current colour, white
            // from the constructor or set earlier by style 2.
            logoPaint.setStyle(Paint.Style.STROKE);
            logoPaint.setStrokeWidth(strokeWidth);
            canvas.drawRoundRect(logoBgRectF, cornerRadius, cornerRadius, logoPaint);
            canvas.save();

            BitmapShader bitmapShader = new BitmapShader(config.mLogoOption.logoBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The shader translate moves the crop's top-left corner to the origin, and the scale
            // shrinks it to logoWidth. Example: crop offset (50, 0) and scale 0.4 put source x 250
            // at 80.
            Matrix matrix = new Matrix();
            matrix.postTranslate(-logoRect.left, -logoRect.top);
            matrix.postScale(logoScale, logoScale);
            bitmapShader.setLocalMatrix(matrix);
            logoPaint.setStyle(Paint.Style.FILL);
            logoPaint.setShader(bitmapShader);
            // Translating the canvas puts the shader's origin at the logo square's corner, so the
            // image fills the rounded rect instead of tiling from the canvas origin.
            canvas.translate(logoBgRectF.left, logoBgRectF.top);
            // The fill is inset one pixel inside the stroke; the shader is removed afterwards so
            // later logoPaint drawing is solid again.
            canvas.drawRoundRect(new RectF(1, 1, logoBgRectF.width() - 1, logoBgRectF.height() - 1), cornerRadius, cornerRadius, logoPaint);
            logoPaint.setShader(null);
            canvas.restore();
        }
    }


    /**
     * The logo goes first and the caption second, so the text stays readable over the logo.
     */
    private void drawOverlays(Canvas canvas, QRCodeConfig config) {
        drawLogo(canvas, config);
        drawLogoText(canvas, config);
    }

    /**
     * Draws the caption centred horizontally at one of three vertical spots; an empty or null
     * caption draws nothing.
     */
    private void drawLogoText(Canvas canvas, QRCodeConfig config) {
        String logoText = config.mLogoOption.logoText;
        if (TextUtils.isEmpty(logoText)) return;
        logoTextPaint.setTextSize(config.mLogoOption.textSize);
        Rect rect = new Rect();
        logoTextPaint.getTextBounds(logoText, 0, logoText.length(), rect);
        int logoTextWidth = rect.width();
        Paint.FontMetrics fontMetrics = logoTextPaint.getFontMetrics();
        float x = 0, y = 0;

        if (config.mLogoOption.postion == QRCodeConfig.POSTION_MIDDLE) {
            x = config.mQRCodeOption.w / 2 - logoTextWidth / 2;
            // The baseline offset centres the text's full height on the target line. Example:
            // ascent -30 and descent 8 give 38/2 - 8 = 11, so the baseline sits 11 pixels below
            // the centre.
            y = config.mQRCodeOption.h / 2 + (int) ((fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent);
        }

        // Top and bottom place the text in the middle of the top or bottom padding band. Positions
        // are taken from config width and height, not from the canvas size.
        if (config.mLogoOption.postion == QRCodeConfig.POSTION_TOP) {
            x = config.mQRCodeOption.w / 2 - logoTextWidth / 2;
            y = config.mQRCodeOption.padding / 2 + (int) ((fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent);
        }


        if (config.mLogoOption.postion == QRCodeConfig.POSTION_BOTTOM) {
            x = config.mQRCodeOption.w / 2 - logoTextWidth / 2;
            y = config.mQRCodeOption.h - config.mQRCodeOption.padding / 2 + (int) ((fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent);
        }


        // When a stroke is requested, a thicker white or black pass is drawn first. The normal
        // text drawn over it then shows as an outline of strokeWidth.
        if (config.mLogoOption.strokeWidth > 0 && (config.mLogoOption.textStroke == QRCodeConfig.STROKE_WHITE || config.mLogoOption.textStroke == QRCodeConfig.STROKE_BLACK)) {
            logoTextPaint.setColor(Color.parseColor((config.mLogoOption.textStroke == QRCodeConfig.STROKE_WHITE ? "#FFFFFFFF" : "#FF000000")));
            logoTextPaint.setStrokeWidth(config.mLogoOption.strokeWidth);
            logoTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            logoTextPaint.setAntiAlias(true);
            canvas.drawText(logoText, x, y, logoTextPaint);
        }

        // Stroke width 0 makes the second pass a plain fill in textColor, on top of any outline
        // pass.
        logoTextPaint.setColor(config.mLogoOption.textColor);
        logoTextPaint.setStrokeWidth(0);
        logoTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        logoTextPaint.setAntiAlias(true);
        canvas.drawText(logoText, x, y, logoTextPaint);
    }


    /**
     * Returns which of the three finder corners a cell falls in: top-left, left-bottom (LD) or
     * right-top (RT); the bottom-right corner is never a finder area. Example: mw 21, position 7,
     * cell (15, 3) is RT.
     */
    private static DetectLocation getDetectLocation(int x, int y, int mw, int mh, int position) {
        if (x < position && y < position) {
            return DetectLocation.LT;
        }
        if (x < position && y >= mh - position) {
            return DetectLocation.LD;
        }
        if (x >= mw - position && y < position) {
            return DetectLocation.RT;
        }
        return DetectLocation.NONE;
    }


    /**
     * True when x or y lies on any finder border line: 0, position-1, mw-position or mw-1, and the
     * same for y with mh. Example: mw 21 and position 7 give x in {0, 6, 14, 20}.
     */
    private static boolean isInFinderPattern(int x, int y, int mw, int mh, int position) {
        int posBottom = position - 1;
        if (!(x == 0 || x == posBottom || x == mw - 1 || x == mw - position
                || y == 0 || y == posBottom || y == mh - 1 || y == mh - position)) {
            return false;
        }
        return true;
    }

    /**
     * Gets a transparent ARGB_8888 canvas of the requested size.
     */
    private void prepareCanvas(int width, int height, QRCodeConfig config) {
        if (cacheBitmap == null) {
            // The bitmap and canvas are created on first use and then reused while the size stays.
            cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            cacheCanvas = new Canvas(cacheBitmap);
        }
        // On a size change the old bitmap is recycled, so a bitmap an earlier generate call
        // returned at another size can no longer be drawn.
        if (width != cacheBitmap.getWidth() || height != cacheBitmap.getHeight()) {
            cacheBitmap.recycle();
            cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
        }
        // CLEAR mode wipes every pixel to transparent, so drawing from the previous call does not
        // show through. The xfermode is reset at once so that fillPaint draws modules normally
        // again.
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        cacheCanvas.drawPaint(fillPaint);
        fillPaint.setXfermode(null);
        // The filter sets anti-alias and bitmap filtering on every paint used on this canvas,
        // including those passed to the shape drawer.
        cacheCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * Draws one cell for style 2. A dark cell becomes a square whose outer corners are rounded; a
     * light cell gets concave wedge fills at corners where two dark neighbours meet.
     */
    private void drawSmoothModule(Canvas canvas, Paint paint, int x, int y, int l, int t, float eachSize, ByteMatrix matrix) {
        int eachSizeInt = (int) eachSize;
        // The radius is about a quarter of the module, truncated twice. Example: eachSize 18.4
        // gives 18, then 9, then 4.
        int cornerRadius = (int) (eachSizeInt / 2f);
        cornerRadius = (int) (cornerRadius * 0.5f);

        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int top = y - 1;
        int bottom = y + 1;
        int left = x - 1;
        int right = x + 1;

        // Cell edges are truncated to whole pixels; right and bottom are the next cell's origin,
        // so the shape spans exactly one module.
        int leftCx = (int) (x * eachSize + l);
        int topCy = (int) (y * eachSize + t);
        int rightCx = (int) (right * eachSize + l);
        int bottomCy = (int) (bottom * eachSize + t);

        // Each flag is false for neighbours outside the matrix, so edge cells treat the outside as
        // light.
        boolean topFound = (top >= 0) && matrix.get(x, top) == 1;
        boolean leftFound = (left >= 0) && matrix.get(left, y) == 1;
        boolean rightFound = (right < matrixWidth) && matrix.get(right, y) == 1;
        boolean bottomFound = (bottom < matrixHeight) && matrix.get(x, bottom) == 1;

        if (matrix.get(x, y) == 1) {
            // dark module: a square whose corners without dark neighbours are rounded
            boolean isInTopLeft = !topFound && !leftFound;
            // A corner is rounded only if the diagonal cell is also light; otherwise a dark
            // diagonal neighbour would leave a notch where the two shapes touch.
            if (isInTopLeft && (left >= 0 && top >= 0)) {
                isInTopLeft = matrix.get(left, top) != 1;
            }

            boolean isInTopRight = !topFound && !rightFound;
            if (isInTopRight && (right < matrixWidth && top >= 0)) {
                isInTopRight = matrix.get(right, top) != 1;
            }
            boolean isInBottomRight = !bottomFound && !rightFound;
            if (isInBottomRight && (right < matrixWidth && bottom < matrixHeight)) {
                isInBottomRight = matrix.get(right, bottom) != 1;
            }

            boolean isInBottomLeft = !bottomFound && !leftFound;
            if (isInBottomLeft && (left >= 0 && bottom < matrixHeight)) {
                isInBottomLeft = matrix.get(left, bottom) != 1;
            }

            // The outline runs clockwise from the top-left corner, with a straight corner point or
            // a quarter arc at each of the four corners.
            Path path = new Path();

            if (!isInTopLeft) {
                path.moveTo(leftCx, topCy);
            } else {
                path.moveTo(leftCx, topCy + cornerRadius);
                path.arcTo(new RectF(leftCx, topCy, leftCx
                                + 2 * cornerRadius, topCy + 2 * cornerRadius),
                        ARC_180, 90, false);
            }

            if (!isInTopRight) {
                path.lineTo(rightCx, topCy);
            } else {
                path.lineTo(rightCx - cornerRadius, topCy);
                path.arcTo(new RectF(rightCx - 2 * cornerRadius, topCy,
                        rightCx, topCy + 2 * cornerRadius), -ARC_90, ARC_90, false);
            }

            if (!isInBottomRight) {
                path.lineTo(rightCx, bottomCy);
            } else {
                path.lineTo(rightCx, bottomCy - cornerRadius);
                path.arcTo(new RectF(rightCx - 2 * cornerRadius, bottomCy - 2
                        * cornerRadius, rightCx, bottomCy), 0, ARC_90, false);
            }

            if (!isInBottomLeft) {
                path.lineTo(leftCx, bottomCy);
            } else {
                path.lineTo(leftCx + cornerRadius, bottomCy);
                path.arcTo(new RectF(leftCx, bottomCy - 2 * cornerRadius,
                        leftCx + 2 * cornerRadius, bottomCy), ARC_90, ARC_90, false);
            }

            path.close();
            canvas.drawPath(path, paint);
            return;
        } else if (leftFound && topFound) {
            // light module: fill the inner corner between two dark neighbours
            Path path = new Path();
            path.moveTo(leftCx, topCy + cornerRadius);
            path.lineTo(leftCx, topCy);
            // Each wedge is the corner square of side cornerRadius minus a quarter circle. It
            // fills the inner corner between two dark neighbours so the joins look curved.
            path.lineTo(leftCx + cornerRadius, topCy);
            path.arcTo(new RectF(leftCx, topCy, leftCx + 2 * cornerRadius,
                    topCy + 2 * cornerRadius), -90, -90, false);
            path.close();
            canvas.drawPath(path, paint);
        }

        if (topFound && rightFound) {
            Path path = new Path();
            path.moveTo(rightCx - cornerRadius, topCy);
            path.lineTo(rightCx, topCy);
            path.lineTo(rightCx, topCy + cornerRadius);
            path.arcTo(new RectF(rightCx - 2 * cornerRadius, topCy, rightCx, topCy
                    + 2 * cornerRadius), 0, -90, false);
            path.close();
            canvas.drawPath(path, paint);
        }

        if (bottomFound && rightFound) {
            Path path = new Path();
            path.moveTo(rightCx, bottomCy - cornerRadius);
            path.lineTo(rightCx, bottomCy);
            path.lineTo(rightCx - cornerRadius, bottomCy);
            path.arcTo(new RectF(rightCx - 2 * cornerRadius,
                    bottomCy - 2 * cornerRadius, rightCx, bottomCy), 90, -90, false);
            path.close();
            canvas.drawPath(path, paint);
        }

        if (leftFound && bottomFound) {
            Path path = new Path();
            path.moveTo(leftCx + cornerRadius, bottomCy);
            path.lineTo(leftCx, bottomCy);
            path.lineTo(leftCx, bottomCy - cornerRadius);
            path.arcTo(new RectF(leftCx, bottomCy - 2 * cornerRadius, leftCx
                    + 2 * cornerRadius, bottomCy), 180, -90, false);
            path.close();
            canvas.drawPath(path, paint);
        }

    }

    /**
     * Configures fillPaint before any module is drawn. When both colours are equal, or style is 0,
     * it uses a solid qrColor; styles 1 to 5 use a gradient spanning the canvas. Any other style
     * leaves fillPaint as an earlier call set it.
     */
    private void applyGradient(QRCodeConfig config, Canvas canvas) {
        if (config.mQRCodeOption.gradientColor == config.mQRCodeOption.qrColor) {
            fillPaint.setShader(null);
            fillPaint.setColor(config.mQRCodeOption.qrColor);
            return;
        }

        if (config.mQRCodeOption.gradientStyle == 0) {
            fillPaint.setShader(null);
            fillPaint.setColor(config.mQRCodeOption.qrColor);
        } else if (config.mQRCodeOption.gradientStyle == 1) {
            // Radial gradient centred on the canvas, with a radius of half the width; CLAMP keeps
            // gradientColor beyond that radius.
            RadialGradient gradient = new RadialGradient(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2, new int[]{config.mQRCodeOption.qrColor, config.mQRCodeOption.gradientColor}, null, Shader.TileMode.CLAMP);
            fillPaint.setShader(gradient);
        } else if (config.mQRCodeOption.gradientStyle == 2) {
            // Styles 2 to 5 run left to right, top to bottom, top-left to bottom-right, and
            // top-right to bottom-left; MIRROR reflects the ramp past its ends.
            LinearGradient gradient = new LinearGradient(0, canvas.getHeight() / 2, canvas.getWidth(), canvas.getHeight() / 2, config.mQRCodeOption.qrColor, config.mQRCodeOption.gradientColor, Shader.TileMode.MIRROR);
            fillPaint.setShader(gradient);
        } else if (config.mQRCodeOption.gradientStyle == 3) {
            LinearGradient gradient = new LinearGradient(canvas.getWidth() / 2, 0, canvas.getWidth() / 2, canvas.getHeight(), config.mQRCodeOption.qrColor, config.mQRCodeOption.gradientColor, Shader.TileMode.MIRROR);
            fillPaint.setShader(gradient);
        } else if (config.mQRCodeOption.gradientStyle == 4) {
            LinearGradient gradient = new LinearGradient(0, 0, canvas.getWidth(), canvas.getHeight(), config.mQRCodeOption.qrColor, config.mQRCodeOption.gradientColor, Shader.TileMode.MIRROR);
            fillPaint.setShader(gradient);
        } else if (config.mQRCodeOption.gradientStyle == 5) {
            LinearGradient gradient = new LinearGradient(canvas.getWidth(), 0, 0, canvas.getHeight(), config.mQRCodeOption.qrColor, config.mQRCodeOption.gradientColor, Shader.TileMode.MIRROR);
            fillPaint.setShader(gradient);
        }
    }


    /**
     * Renders the whole code for config and returns the renderer's shared cache bitmap, which is
     * at least one pixel per module in each direction.
     */
    public Bitmap generate(QRCodeConfig config) {
        HashMap<EncodeHintType, Object> hintType = new HashMap<>();
        hintType.put(EncodeHintType.CHARACTER_SET, "utf-8");
        //生成二维码矩阵信息

        QRCode qrCode = null;
        try {
            // If encoding throws WriterException, the trace is printed and qrCode stays null, so
            // getMatrix below throws NullPointerException.
            qrCode = Encoder.encode(config.mQRCodeOption.msg, config.mQRCodeOption.errorGrade, hintType);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        ByteMatrix matrix = qrCode.getMatrix();
        int mw = matrix.getWidth();
        int mh = matrix.getHeight();

        // module size: fit the matrix into the bitmap minus the padding on both sides
        int qrCodeWidth = Math.max(mw, config.mQRCodeOption.w);
        int qrCodeHeight = Math.max(mh, config.mQRCodeOption.h);
        int calcWidth = qrCodeWidth - 2 * config.mQRCodeOption.padding;
        int calcHeight = qrCodeHeight - 2 * config.mQRCodeOption.padding;
        float sizeByWidth = calcWidth / (float) mw;
        float sizeByHeight = calcHeight / (float) mh;
        // Using the smaller of the two sizes keeps square modules and fits the matrix in both
        // directions.
        float eachSize = sizeByWidth > sizeByHeight ? sizeByHeight : sizeByWidth;
        //移位到居中绘制位置
        int cy = (int) ((qrCodeHeight - eachSize * mh) / 2);
        int cx = (int) ((qrCodeWidth - eachSize * mw) / 2);
        // 生成缓存，生成画布，画布大小和二维码一样，这就是要生成的图片
        prepareCanvas(qrCodeWidth, qrCodeHeight, config);

        //定位点形状大小
        int position = matrix.get(0, 5) == 1 ? 7 : 5;

        //理论上每个点的左上角都具有起止坐标(x,y)=(l+x*eachSize,t+y*eachSize)
        applyGradient(config, cacheCanvas);
        //生成背景
        drawBackground(cacheCanvas, config);
        // The background is drawn before the modules so the modules cover it; the overlays come
        // last so they sit above the modules.
        drawMatrix(cacheCanvas, config, matrix, position, cx, cy, mw, mh, eachSize);
        drawOverlays(cacheCanvas, config);
        return cacheBitmap;
    }

}

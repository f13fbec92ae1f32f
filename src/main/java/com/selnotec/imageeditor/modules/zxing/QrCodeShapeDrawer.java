/*
 * Draws one QR finder pattern as an outer ring plus a separate centre shape. outerShape and
 * innerShape each pick one of six outlines. drawModule opens a canvas layer covering the whole
 * output and fills the outer outline in the detect outer colour. It then redraws that outline,
 * shrunk by ringWidth, with a CLEAR transfer mode to cut out the middle, and fills the centre,
 * shrunk by twice ringWidth, in the detect inner colour before restoring the layer. The outline
 * helpers take a box and, for the uneven outlines, a corner code of 0, 1 or 2 that picks the
 * rounded corners; they build each path afresh and keep no state. The caller's fill paint is
 * changed in place: its colour may be replaced, and its transfer mode is set and cleared within
 * each call.
 */
package com.selnotec.imageeditor.modules.zxing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class QrCodeShapeDrawer {

    /**
     * Opaque yellow anti-aliased fill owned by this drawer; it paints a backing copy of the outer
     * outline when the output has a background bitmap or a background colour other than white.
     */
    private Paint paint;

    /**
     * Shape codes shared by outerShape and innerShape; a value outside 0 to 5 matches no switch
     * case, so that part of the pattern is not drawn at all.
     */
    public static final int SHAPE_RECT = 0;
    public static final int SHAPE_CIRCLE = 1;
    public static final int SHAPE_ROUND_RECT = 2;
    public static final int SHAPE_ARC_CORNER = 3;
    public static final int SHAPE_ARC_SIDE = 4;

    public static final int SHAPE_ARC_HALF = 5;

    /**
     * Public and read on every drawModule call, so changing either field alters the next pattern
     * drawn.
     */
    public int outerShape;
    public int innerShape;

    private int color = Color.YELLOW;

    /**
     * @param outerShape 外形 - 0矩形，1圆形，2圆角矩形，3四角折叠，4四边折叠，5半圆
     * @param innerShape 内形 - 0矩形，1圆形，2圆角矩形，3四角折叠，4四边折叠，5半圆
     */
    public QrCodeShapeDrawer(int outerShape, int innerShape) {
        this.outerShape = outerShape;
        this.innerShape = innerShape;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * ringWidth is the stroke width: the ring is ringWidth thick, and the centre starts
     * 2 * ringWidth in from each edge, so a 70 px box with ringWidth 10 gives a ring 10 px wide, a
     * 10 px gap and a 30 px centre.
     */
    public void drawModule(Canvas canvas, Paint fillPaint, QRCodeConfig qrCodeConfig,
                           float ringWidth, float left, float top, float right, float bottom,
                           int corner, boolean paintTransparent) {
        // Worked numbers: left 100, right 170 and ringWidth 10 give radius 35 and centre x 135, so
        // the cut-out has radius 25 and the inner circle radius 15; the radius comes from the
        // width alone, so circles assume a square box.
        float doubleRingWidth = ringWidth * 2;
        float radius = (right - left) / 2f;
        float cx = radius + left;
        float cy = (bottom - top) / 2f + top;
        // With paintTransparent set, the caller's paint keeps whatever colour it already has for
        // both the ring and the centre.
        if (!paintTransparent) {
            fillPaint.setColor(qrCodeConfig.mDetectOption.detectOuterColor);
        }
        QRCodeConfig.QRCodeOption option = qrCodeConfig.mQRCodeOption;
        // The CLEAR draws below wipe pixels only in this offscreen layer, so once the layer is
        // restored the cut-out shows what was drawn beneath it; the layer spans the whole option.w
        // by option.h area.
        int count = canvas.saveLayer(0, 0, option.w.intValue(), option.h.intValue(), null);
        switch (outerShape) {
            case SHAPE_RECT:
                // The backing copy goes under the same outline first; the CLEAR pass below removes
                // it from the hole too, so it survives only in the ring area.
                if (option.bgBitmap != null || option.bgColor != Color.WHITE)
                    drawSquare(canvas, this.paint, left, top, right, bottom);
                drawSquare(canvas, fillPaint, left, top, right, bottom);
                // CLEAR zeroes every layer pixel the next shape covers, cutting the middle out of
                // both the backing copy and the fill.
                fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                // The hole is the same outline inset by ringWidth on each side, so the ring is
                // ringWidth thick all round; helpers recompute corner radii from the smaller
                // width.
                float newLeft = left + ringWidth;
                float newTop = top + ringWidth;
                float newRight = right - ringWidth;
                float newBottom = bottom - ringWidth;
                drawSquare(canvas, fillPaint, newLeft, newTop, newRight, newBottom);
                // Resetting to null is required: the centre switch below reuses fillPaint, and a
                // leftover CLEAR mode would erase the centre instead of filling it.
                fillPaint.setXfermode(null);
                break;
            case SHAPE_CIRCLE:
                if (option.bgBitmap != null || option.bgColor != Color.WHITE)
                    drawCircle(canvas, this.paint, cx, cy, radius);
                drawCircle(canvas, fillPaint, cx, cy, radius);
                fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                // The same centre with a radius shrunk by ringWidth gives a ring exactly ringWidth
                // wide.
                drawCircle(canvas, fillPaint, cx, cy, radius - ringWidth);
                fillPaint.setXfermode(null);
                break;
            case SHAPE_ROUND_RECT:
                if (option.bgBitmap != null || option.bgColor != Color.WHITE)
                    drawRoundRect(canvas, this.paint, left, top, right, bottom);
                drawRoundRect(canvas, fillPaint, left, top, right, bottom);
                fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                newLeft = left + ringWidth;
                newTop = top + ringWidth;
                newRight = right - ringWidth;
                newBottom = bottom - ringWidth;
                drawRoundRect(canvas, fillPaint, newLeft, newTop, newRight, newBottom);
                fillPaint.setXfermode(null);
                break;
            // corner is passed unchanged to all three draws, so the hole and the centre round the
            // same corners as the outer outline.
            case SHAPE_ARC_CORNER:
                if (option.bgBitmap != null || option.bgColor != Color.WHITE)
                    drawArcCorner(canvas, this.paint, left, top, right, bottom, corner);
                drawArcCorner(canvas, fillPaint, left, top, right, bottom, corner);
                fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                newLeft = left + ringWidth;
                newTop = top + ringWidth;
                newRight = right - ringWidth;
                newBottom = bottom - ringWidth;
                drawArcCorner(canvas, fillPaint, newLeft, newTop, newRight, newBottom, corner);
                fillPaint.setXfermode(null);
                break;
            case SHAPE_ARC_SIDE:
                if (option.bgBitmap != null || option.bgColor != Color.WHITE)
                    drawCornerRect(canvas, this.paint, left, top, right, bottom, corner);
                drawCornerRect(canvas, fillPaint, left, top, right, bottom, corner);
                fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                newLeft = left + ringWidth;
                newTop = top + ringWidth;
                newRight = right - ringWidth;
                newBottom = bottom - ringWidth;
                drawCornerRect(canvas, fillPaint, newLeft, newTop, newRight, newBottom, corner);
                fillPaint.setXfermode(null);
                break;
            case SHAPE_ARC_HALF:
                if (option.bgBitmap != null || option.bgColor != Color.WHITE)
                    drawHalfRound(canvas, this.paint, left, top, right, bottom, corner);
                drawHalfRound(canvas, fillPaint, left, top, right, bottom, corner);
                fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                newLeft = left + ringWidth;
                newTop = top + ringWidth;
                newRight = right - ringWidth;
                newBottom = bottom - ringWidth;
                drawHalfRound(canvas, fillPaint, newLeft, newTop, newRight, newBottom, corner);
                fillPaint.setXfermode(null);
                break;
        }

        // The ring and the centre share fillPaint; only the colour changes here, and the transfer
        // mode was already reset in the outer switch.
        if (!paintTransparent) {
            fillPaint.setColor(qrCodeConfig.mDetectOption.detectInnerColor);
        }

        // Inner shapes sit 2 * ringWidth in from the outer edge, or have radius
        // radius - 2 * ringWidth for circles, which leaves a ringWidth-wide gap between the centre
        // and the ring.
        float r = radius - doubleRingWidth;
        float innerLeft = left + ringWidth * 2;
        float innerTop = top + ringWidth * 2;
        float innerRight = right - ringWidth * 2;
        float innerBottom = bottom - ringWidth * 2;
        // The centre is drawn whether or not an outer case matched; a circle centre uses cx, cy
        // and r instead of the inset box.
        switch (innerShape) {
            case SHAPE_RECT:
                drawSquare(canvas, fillPaint, innerLeft, innerTop, innerRight, innerBottom);
                break;
            case SHAPE_CIRCLE:
                drawCircle(canvas, fillPaint, cx, cy, r);
                break;
            case SHAPE_ROUND_RECT:
                drawRoundRect(canvas, fillPaint, innerLeft, innerTop, innerRight, innerBottom);
                break;
            case SHAPE_ARC_CORNER:
                drawArcCorner(canvas, fillPaint, innerLeft, innerTop, innerRight, innerBottom, corner);
                break;
            case SHAPE_ARC_SIDE:
                drawCornerRect(canvas, fillPaint, innerLeft, innerTop, innerRight, innerBottom, corner);
                break;
            case SHAPE_ARC_HALF:
                drawHalfRound(canvas, fillPaint, innerLeft, innerTop, innerRight, innerBottom, corner);
                break;
        }
        // Restoring to the saved count composites the layer, ring and centre together, onto the
        // canvas beneath.
        canvas.restoreToCount(count);
    }

    /**
     * Fills the box with three corners rounded, each by a radius of one tenth of the width (a 50
     * px box gives 5 px). Corner 0 leaves the bottom-right corner square, corner 1 the bottom-left
     * and corner 2 the top-right. Each branch walks clockwise from just below the top-left arc,
     * and arcTo with forceMoveTo false joins each arc to the line before it. Any other corner
     * value leaves the path empty, so nothing is drawn.
     */
    public void drawCornerRect(Canvas canvas, Paint paint, float left, float top, float right, float bottom, int corner) {
        float b = (right - left) / 10;
        Path p = new Path();
        RectF oval;
        if (corner == 0) {
            p.moveTo(left, top + b);
            oval = new RectF(left, top, left + b * 2, top + b * 2);
            p.arcTo(oval, 180, 90, false);
            p.lineTo(right - b, top);
            oval = new RectF(right - b * 2, top, right, top + b * 2);
            p.arcTo(oval, 270, 90, false);
            p.lineTo(right, bottom);
            p.lineTo(left + b, bottom);
            oval = new RectF(left, bottom - b * 2, left + b * 2, bottom);
            p.arcTo(oval, 90, 90, false);
            p.lineTo(left, top + b);
        } else if (corner == 1) {
            p.moveTo(left, top + b);
            oval = new RectF(left, top, left + b * 2, top + b * 2);
            p.arcTo(oval, 180, 90, false);
            p.lineTo(right - b, top);
            oval = new RectF(right - b * 2, top, right, top + b * 2);
            p.arcTo(oval, 270, 90, false);
            p.lineTo(right, bottom - b);
            oval = new RectF(right - b * 2, bottom - b * 2, right, bottom);
            p.arcTo(oval, 0, 90, false);
            p.lineTo(left, bottom);
            p.lineTo(left, top + b);
        } else if (corner == 2) {
            p.moveTo(left, top + b);
            oval = new RectF(left, top, left + b * 2, top + b * 2);
            p.arcTo(oval, 180, 90, false);
            p.lineTo(right, top);
            p.lineTo(right, bottom - b);
            oval = new RectF(right - b * 2, bottom - b * 2, right, bottom);
            p.arcTo(oval, 0, 90, false);
            p.lineTo(left + b, bottom);
            oval = new RectF(left, bottom - b * 2, left + b * 2, bottom);
            p.arcTo(oval, 90, 90, false);
            p.lineTo(left, top + b);
        }
        p.close();
        canvas.drawPath(p, paint);
    }

    /**
     * Fills the box with two opposite corners rounded by one tenth of the width: corner 0 rounds
     * the top-left and bottom-right corners, while corner 1 and corner 2 both round the top-right
     * and bottom-left. addArc starts a new contour each time, so the path has two pieces that the
     * fill closes separately; they meet along the line joining the two arcs and together cover the
     * box.
     */
    public void drawArcCorner(Canvas canvas, Paint paint, float left, float top, float right, float bottom, int corner) {
        float b = (right - left) / 10;
        Path p = null;
        if (corner == 0) {
            p = new Path();
            p.moveTo(left, top + b);
            p.addArc(new RectF(left, top, left + b * 2, top + b * 2), 180, 90);
            p.lineTo(right, top);
            p.lineTo(right, bottom - b);
            p.addArc(new RectF(right - b * 2, bottom - b * 2, right, bottom), 0, 90);
            p.lineTo(left, bottom);
            p.lineTo(left, top + b);
        } else if (corner == 1 || corner == 2) {
            p = new Path();
            p.moveTo(right - b, top);
            p.addArc(new RectF(right - b * 2, top, right, top + b * 2), 270, 90);
            p.lineTo(right, top + b);
            p.lineTo(right, bottom);
            p.lineTo(left + b, bottom);
            p.addArc(new RectF(left, bottom - b * 2, left + b * 2, bottom), 90, 90);
            p.lineTo(left, top);
            p.lineTo(right - b, top);
        }
        canvas.drawPath(p, paint);
    }

    public void drawCircle(Canvas canvas, Paint paint, float cx, float cy, float radius) {
        canvas.drawCircle(cx, cy, radius, paint);
    }

    /**
     * Fills the box with one corner rounded by a quarter of the box-sized oval, a radius of half
     * the side: corner 0 rounds the bottom-right, corner 1 the bottom-left and corner 2 the
     * top-right. The straight edges reach the arc at top + halfWidth, which lies on the oval only
     * when height equals width, so the box must be square. Any other corner value draws nothing.
     */
    public void drawHalfRound(Canvas canvas, Paint paint, float left, float top, float right, float bottom, int corner) {
        Path p = new Path();
        float halfWidth = (right - left) / 2;
        if (corner == 0) {
            p.moveTo(left, top);
            p.lineTo(right, top);
            p.lineTo(right, halfWidth + top);
            p.arcTo(new RectF(left, top, right, bottom), 0, 90, false);
            p.lineTo(left, bottom);
            p.lineTo(left, top);
        } else if (corner == 1) {
            p.moveTo(left, top);
            p.lineTo(right, top);
            p.lineTo(right, bottom);
            p.lineTo(right - halfWidth, bottom);
            p.arcTo(new RectF(left, top, right, bottom), 90, 90, false);
            p.lineTo(left, halfWidth + top);
            p.lineTo(left, top);
        } else if (corner == 2) {
            p.moveTo(left, top);
            p.lineTo(left + halfWidth, top);
            p.arcTo(new RectF(left, top, right, bottom), 270, 90, false);
            p.lineTo(right, halfWidth + top);
            p.lineTo(right, bottom);
            p.lineTo(left, bottom);
            p.lineTo(left, top);
        }
        canvas.drawPath(p, paint);
    }

    public void drawSquare(Canvas canvas, Paint paint, float left, float top, float right, float bottom) {
        canvas.drawRect(left, top, right, bottom, paint);
    }

    /**
     * The corner radius is one tenth of the width actually passed, so the inset hole and the
     * centre get smaller radii than the outer outline: a 70 px outer box gives 7, and its 50 px
     * hole gives 5.
     */
    public void drawRoundRect(Canvas canvas, Paint paint, float left, float top, float right, float bottom) {
        float radius = (right - left) / 10;
        canvas.drawRoundRect(new RectF(left, top, right, bottom), radius, radius, paint);
    }

}

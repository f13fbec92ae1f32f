/*
 * Draws a styled QR code onto a caller-supplied Canvas. generate encodes the message with ZXing
 * and sizes square modules to fit the w×h view minus padding. It then runs four steps in a fixed
 * order: set qrPaint's color or gradient, paint the background, draw every module, and overlay the
 * logo and its caption. The Paint fields are shared by all steps and reconfigured on each call.
 * drawDetectArea zeroes the ByteMatrix while drawModules is still scanning it, which is how each
 * finder pattern is drawn once as a whole block. Other dark modules follow qrStyle: 0 square, 1
 * circle, 2 rounded, 3 image.
 */
package com.selnotec.imageeditor.modules.zxing;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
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

public class QrCodeDrawer {
    /**
     * Holds the Canvas given to the latest generate call; every draw step of that call receives
     * it.
     */
    private Canvas canvas;
    /**
     * generate returns this field; the pixels themselves go to the canvas the caller passes in.
     */
    private Bitmap bitmap;

    // Paint
    private Paint qrPaint;
    /**
     * Handed to the detect shape when either finder color is not black; this class sets only
     * anti-aliasing on it, never a color.
     */
    private Paint detectPaint;
    private Paint textPaint;
    private Paint logoPaint;
    private Paint bgModulePaint;
    private Paint filterPaint;
    private Paint shapePaint; // To draw square and round module shapes
    private Paint backgroundPaint;

    // 自定义参数
    private int fillColor = 0x30ffffff; // 填充色
    /**
     * Low-alpha ARGB colors: fillColor (above) tints light modules and this one backs dark
     * modules, both only when a background image or a non-white background color is set.
     */
    private int accentColor = 0x203e3e3e; // 装饰色

    /**
     * Paints are configured once here; drawLogo and drawLogoText later change the style, stroke,
     * shader and color of their own paints.
     */
    public QrCodeDrawer(){
        // New Paint
        qrPaint = new Paint();
        // FILL_AND_STROKE with width 1 makes every shape drawn with qrPaint reach half a pixel
        // past its geometry on each side.
        qrPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        qrPaint.setAntiAlias(true);
        qrPaint.setStrokeWidth(1);

        // 定位点
        detectPaint = new Paint();
        detectPaint.setAntiAlias(true);

        // 文字
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(true);

        // 绘制logo
        logoPaint = new Paint();
        logoPaint.setAntiAlias(true);
        logoPaint.setFilterBitmap(true);
        logoPaint.setColor(Color.WHITE);

        // 绘制背景模块
        bgModulePaint = new Paint();
        bgModulePaint.setColor(Color.TRANSPARENT); // 透明色

        filterPaint = new Paint();
        filterPaint.setAntiAlias(true);
        filterPaint.setFilterBitmap(true);

        shapePaint = new Paint();
        shapePaint.setAntiAlias(true);
        shapePaint.setStyle(Paint.Style.FILL);

        // 背景画笔
        backgroundPaint = new Paint();
        backgroundPaint.setDither(true);
    }

    /**
     * 绘制背景
     */
    private void drawBackground(Canvas canvas, QRCodeConfig qrCodeConfig) {
        // With no background bitmap, the whole w×h area is filled with bgColor and nothing else is
        // drawn.
        QRCodeConfig.QRCodeOption option = qrCodeConfig.mQRCodeOption;
        Bitmap background = option.bgBitmap;
        if(null == background) {
            backgroundPaint.setColor(option.bgColor);
            Rect r = new Rect(0, 0, qrCodeConfig.mQRCodeOption.w, qrCodeConfig.mQRCodeOption.h);
            canvas.drawRect(new RectF(r), backgroundPaint);
            return;
        }

        int bitmapWidth = background.getWidth();
        int bitmapHeight = background.getHeight();
        int canvasWidth = qrCodeConfig.mQRCodeOption.w;
        int canvasHeight = qrCodeConfig.mQRCodeOption.h;

        float sourceAspectRatio = bitmapWidth * 1.0f / bitmapHeight;
        float targetAspectRatio = canvasWidth * 1.0f / canvasHeight;

        int scaledWidth;
        int scaledHeight;

        // 计算图片缩放后的尺寸
        if (sourceAspectRatio > targetAspectRatio) {
            // Both branches give about the full canvas size: canvasHeight*targetAspectRatio equals
            // canvasWidth up to int truncation, and canvasWidth/targetAspectRatio equals
            // canvasHeight, so left and top stay at or near zero.
            scaledWidth = (int) (canvasHeight * targetAspectRatio);
            scaledHeight = canvasHeight;
        } else {
            scaledHeight = (int) (canvasWidth / targetAspectRatio);
            scaledWidth = canvasWidth;
        }

        // 计算图片在画布中的位置
        int left = (canvasWidth - scaledWidth) / 2;
        int top = (canvasHeight - scaledHeight) / 2;

        // 计算截取区域的位置和大小
        int edgeLength = Math.min(bitmapWidth, bitmapHeight); // 获取图片宽高中的最小值作为正方形边长
        // A centered square is cut from the image. For example, 800×600 gives an edge of 600 and a
        // source rect of (100,0,700,600), which then fills a 400×400 canvas.
        int sourceLeft = (bitmapWidth - edgeLength) / 2;
        int sourceTop = (bitmapHeight - edgeLength) / 2;
        int sourceRight = sourceLeft + edgeLength;
        int sourceBottom = sourceTop + edgeLength;

        // 裁剪并居中绘制为正方形图片
        Rect sourceRect = new Rect(sourceLeft, sourceTop, sourceRight, sourceBottom);
        RectF destRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        // The square crop is scaled to destRect, so on a non-square canvas it is stretched rather
        // than letterboxed.
        canvas.drawBitmap(background, sourceRect, destRect, null);
    }

    /**
     * Scans every module row by row in matrix coordinates and places each one at offset +
     * index*blockSize. Light modules outside the finder corners get a tint only on non-default
     * backgrounds. Dark modules in a finder corner trigger one whole-finder draw. Any other dark
     * module is drawn in the qrStyle shape, using qrPaint as applyGradient left it.
     */
    private void drawModules(Canvas canvas, QRCodeConfig qrCodeConfig, ByteMatrix byteMatrix, int finderWidth,
                             int offsetX, int offsetY, int width, int height, float blockSize) {
        // A quarter of a module. The core squares are inset by it on each side, which leaves a
        // core of half the module size.
        float quarter = blockSize / 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Rounding both this cell's start and the next cell's start makes neighbouring
                // cells share exact pixel edges when xPos2/yPos2 are used.
                float xPos = Math.round((x * blockSize) + offsetX);
                float yPos = Math.round((y * blockSize) + offsetY);
                float xPos2 = Math.round(((x + 1) * blockSize) + offsetX);
                float yPos2 = Math.round(((y + 1) * blockSize) + offsetY);
                // The finder width decides which corner blocks count as detect areas; the
                // bottom-right corner never does.
                DetectLocation location = detectLocation(x, y, width, height, finderWidth);

                // Light modules inside a finder block are skipped, because the finder shape draws
                // the whole block.
                if(byteMatrix.get(x, y) == 0){
                    // 绘制空白区域
                    if (!location.detectedArea()) {
                        QRCodeConfig.QRCodeOption qrCodeOption = qrCodeConfig.mQRCodeOption;
                        // The default look, no image and a pure white background, leaves light
                        // modules untouched; any other background gets the tinted treatment below.
                        boolean anyEnable = qrCodeOption.bgBitmap != null || qrCodeOption.bgColor != Color.WHITE;
                        if (anyEnable){
                            switch (qrCodeOption.qrStyle) {
                                // Full-cell fillColor square, then a white core inset by a quarter
                                // on each side. For example, blockSize 12 gives a 6×6 white core
                                // from xPos+3 to xPos+9.
                                case 0:
                                case 2:{
                                    // 方形
                                    shapePaint.setColor(fillColor);
                                    canvas.drawRect(xPos, yPos, xPos + blockSize, yPos + blockSize, shapePaint);
                                    shapePaint.setColor(Color.WHITE);
                                    float xCenterPos = xPos + quarter;
                                    float yCenterPos = yPos + quarter;
                                    canvas.drawRect(xCenterPos, yCenterPos, xCenterPos + quarter + quarter, yCenterPos + quarter + quarter, shapePaint);
                                } break;
                                // The small white dot is drawn first, so the larger translucent
                                // fillColor disc drawn over it tints it too.
                                case 1:{
                                    // 圆形
                                    shapePaint.setColor(Color.WHITE);
                                    canvas.drawCircle(xPos + (blockSize / 2), yPos + (blockSize / 2), quarter, shapePaint);
                                    shapePaint.setColor(fillColor);
                                    canvas.drawCircle(xPos + (blockSize / 2), yPos + (blockSize / 2), (blockSize / 2), shapePaint);
                                } break;
                            }
                        } else {
                            // A fully transparent color under the default SRC_OVER blending leaves
                            // the pixels as they were.
                            bgModulePaint.setColor(Color.TRANSPARENT);
                            canvas.drawRect(xPos, yPos, xPos + blockSize, yPos + blockSize, bgModulePaint);
                        }
                    }
                } else if(location.detectedArea()) {
                    //左上，左下，右上
                    synchronized (String.class) {
                        // Holds the lock on String.class, so finder drawing is serialized with any
                        // other code in the process that locks that same object.
                        drawDetectArea(canvas, byteMatrix, offsetX, offsetY, blockSize, finderWidth, x, y, qrCodeConfig, location.getPosition());
                    }
                } else {
                    // 绘制二维码填充区块
                    QRCodeConfig.QRCodeOption qrCodeOption = qrCodeConfig.mQRCodeOption;

                    switch (qrCodeOption.qrStyle) {
                        // 方形
                        case 0:
                            // On the default background the module fills its rounded pixel cell,
                            // so adjacent dark modules join without gaps.
                            if (qrCodeOption.bgBitmap == null && qrCodeOption.bgColor == Color.WHITE) {
                                canvas.drawRect(xPos, yPos, xPos2, yPos2, qrPaint);
                            } else {
                                // Accent square across the whole cell, then a half-size core in
                                // qrPaint, mirroring the light-module pattern.
                                shapePaint.setColor(accentColor);
                                canvas.drawRect(xPos, yPos, xPos + blockSize, yPos + blockSize, shapePaint);
                                float xCenterPos = xPos + quarter;
                                float yCenterPos = yPos + quarter;
                                canvas.drawRect(xCenterPos, yCenterPos, xCenterPos + quarter + quarter, yCenterPos + quarter + quarter, qrPaint);
                            }
                            break;
                        // 圆形
                        case 1: {
                            if (qrCodeOption.bgBitmap == null && qrCodeOption.bgColor == Color.WHITE) {
                                canvas.drawCircle(xPos + (blockSize / 2), yPos + (blockSize / 2), blockSize / 2, qrPaint);
                            } else {
                                // Accent disc of radius blockSize/2 under a qrPaint dot of radius
                                // quarter.
                                float xCenterPos = xPos + (blockSize / 2);
                                float yCenterPos = yPos + (blockSize / 2);
                                shapePaint.setColor(accentColor);
                                canvas.drawCircle(xCenterPos, yCenterPos, blockSize / 2, shapePaint);
                                canvas.drawCircle(xCenterPos, yCenterPos, quarter, qrPaint);
                            }
                        } break;
                        // 圆角
                        case 2: {
                            // Rounded style shapes each module from its four neighbours and
                            // diagonals in byteMatrix.
                            drawRoundedModule(canvas, qrPaint, x, y, offsetX, offsetY, blockSize, byteMatrix);
                        } break;
                        case 3:
                            // 图片填充
                            Bitmap imgFill = qrCodeOption.mQRBitmap;
                            // With no mQRBitmap set, style 3 leaves dark modules blank; the image
                            // is stretched into each cell whatever its aspect ratio.
                            if (imgFill != null) {
                                RectF dstRectf = new RectF(xPos, yPos, xPos2, yPos2);
                                canvas.drawBitmap(imgFill, null, dstRectf, null);
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Draws the whole finder pattern with its top-left corner at the first dark module met in the
     * block, then clears that block in the matrix.
     */
    private void drawDetectArea(Canvas canvas, ByteMatrix byteMatrix, float offsetX, float offsetY, float blockSize, int finderWidth, int x, int y, QRCodeConfig qrCodeConfig, int position) {
        // The finder covers finderWidth×finderWidth modules; for example, finderWidth 7 and
        // blockSize 10 give a 70×70 box.
        float xPos = offsetX + x * blockSize;
        float yPos = offsetY + y * blockSize;
        float xPos2 = xPos + finderWidth * blockSize;
        float yPos2 = yPos + finderWidth * blockSize;
        QRCodeConfig.DetectOption detectOption = qrCodeConfig.mDetectOption;
        // The chosen inner and outer shapes are copied into the shape object on every call, so
        // config changes apply without rebuilding it.
        detectOption.mQrcodeDetectShape.innerShape = detectOption.detectInnerShape;
        detectOption.mQrcodeDetectShape.outerShape = detectOption.detectOuterShape;
        // All-black finders use qrPaint, so they share its gradient; otherwise detectPaint and a
        // false flag are passed to drawModule.
        if (detectOption.detectInnerColor == Color.BLACK && detectOption.detectOuterColor == Color.BLACK) {
            // 原样绘制
            detectOption.mQrcodeDetectShape.drawModule(canvas, qrPaint, qrCodeConfig, blockSize, xPos, yPos, xPos2, yPos2, position, true);
        } else {
            // 定制化颜色样式
            detectOption.mQrcodeDetectShape.drawModule(canvas, detectPaint, qrCodeConfig, blockSize, xPos, yPos, xPos2, yPos2, position, false);
        }
        // Zeroing the block makes later cells of the same finder read as light and be skipped.
        // drawRoundedModule calls made afterwards also see these cells as empty.
        for (int i = 0; i < finderWidth; i++) {
            for (int j = 0; j < finderWidth; j++) {
                byteMatrix.set(x + i, y + j, 0);
            }
        }
    }

    /**
     * Returns at once without a logo bitmap. Otherwise a centered square crop of the logo is drawn
     * into a logoWidth square centered on the canvas.
     */
    private void drawLogo(Canvas canvas, QRCodeConfig qrCodeConfig) {
        // Draw LOGO.
        Bitmap logoBitmap = qrCodeConfig.mLogoOption.logoBitmap;
        if (null == logoBitmap) {
            return;
        }

        int canvasWidth = qrCodeConfig.mQRCodeOption.w;
        int canvasHeight = qrCodeConfig.mQRCodeOption.h;

        float bitmapWidth = logoBitmap.getWidth();
        float bitmapHeight = logoBitmap.getHeight();

        // The crop edge is the shorter side, so a non-square logo loses equal strips from both
        // ends of its longer side.
        float length = Math.min(bitmapWidth, bitmapHeight);
        float max = Math.max(bitmapWidth, bitmapHeight);
        int srcLeft = (int) ((bitmapWidth - length) / 2);
        int srcTop = (int) ((bitmapHeight - length) / 2);
        int srcRight = (int) (srcLeft + length); // 截取区域右坐标
        int srcBottom = (int) (srcTop + length); // 截取区域下坐标
        Rect src = new Rect(srcLeft, srcTop, srcRight, srcBottom); // 截取区域

        // For example, a 300×200 logo with logoWidth 100 gives length 200, src (50,0,250,200) and
        // scale 0.5.
        float scale = qrCodeConfig.mLogoOption.logoWidth * 1.0f / length;
        RectF dst = new RectF();
        // Centered on the whole w×h view, so padding does not shift the logo.
        dst.left = (canvasWidth - qrCodeConfig.mLogoOption.logoWidth) / 2;
        dst.top = (canvasHeight - qrCodeConfig.mLogoOption.logoWidth) / 2;
        dst.right = dst.left + qrCodeConfig.mLogoOption.logoWidth;
        dst.bottom = dst.top + qrCodeConfig.mLogoOption.logoWidth;

        // Any logoStyle other than 1, 2 or 3 draws no logo.
        switch (qrCodeConfig.mLogoOption.logoStyle) {
            case 1:
                // 原图
                canvas.drawBitmap(logoBitmap, src, dst, logoPaint);
                break;
            case 2:
                // 白色描边
                RectF strokeRect = new RectF(dst.left - 1, dst.top - 1, dst.right + 1, dst.bottom + 1);
                // A white square one pixel larger on each side sits under the image and shows as a
                // thin white frame.
                logoPaint.setColor(Color.WHITE);
                canvas.drawRect(strokeRect, logoPaint);
                canvas.drawBitmap(logoBitmap, src, dst, logoPaint);
                break;
            case 3:
                // 圆角
                logoPaint.setStyle(Paint.Style.STROKE);
                // Outlines the rounded box with a 2-pixel stroke of logoPaint's white color, with
                // corner radius 3.
                logoPaint.setStrokeWidth(2);
                canvas.drawRoundRect(dst, 3, 3, logoPaint);

                // save/restore scopes the translate below, so later drawing is not shifted.
                canvas.save();
                Shader bitmapShader = new BitmapShader(logoBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Matrix shaderMatrix = new Matrix();
                // Translate then scale maps the crop's top-left to the origin and shrinks or
                // enlarges the crop to logoWidth, matching the translated canvas below.
                shaderMatrix.postTranslate(-src.left, -src.top);
                shaderMatrix.postScale(scale, scale);
                bitmapShader.setLocalMatrix(shaderMatrix);

                logoPaint.setStyle(Paint.Style.FILL);
                logoPaint.setShader(bitmapShader);

                // Once the canvas is moved to dst's corner, the shader's origin lines up with the
                // logo box. The fill is inset 1 pixel so the stroke stays visible.
                canvas.translate(dst.left, dst.top);
                canvas.drawRoundRect(new RectF(1, 1, dst.width() - 1, dst.height() - 1), 3, 3, logoPaint);
                // The shader is cleared so later uses of logoPaint draw solid white again; the
                // FILL style set above stays.
                logoPaint.setShader(null);
                canvas.restore();
                break;
        }
    }

    /**
     * The caption is drawn after the logo, so overlapping text sits on top.
     */
    private void drawLogoAndText(Canvas canvas, QRCodeConfig qrCodeConfig) {
        drawLogo(canvas, qrCodeConfig);
        drawLogoText(canvas, qrCodeConfig);
    }

    /**
     * Skips null or empty text. Otherwise the text is centered horizontally and its vertical
     * middle is placed on a line chosen by postion, with an optional outline pass first.
     */
    private void drawLogoText(Canvas canvas, QRCodeConfig qrCodeConfig) {
        // Draw logo text.
        String text = qrCodeConfig.mLogoOption.logoText;
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // Bounds and metrics are read after setting the size, so the width and baseline offset
        // match the drawn text.
        textPaint.setTextSize(qrCodeConfig.mLogoOption.textSize);
        Rect textRect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textRect);
        int textWidth = textRect.width();
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

        float textX = 0;
        float textY = 0;

        // The baseline offset (descent-ascent)/2-descent puts the text's vertical middle on the
        // target line. For example, ascent -20 and descent 5 give an offset of 12.5-5 = 7.5, cast
        // to 7.
        if (qrCodeConfig.mLogoOption.postion == QRCodeConfig.POSTION_MIDDLE) {
            // MIDDLE
            textX = qrCodeConfig.mQRCodeOption.w / 2 - textWidth / 2;
            textY = qrCodeConfig.mQRCodeOption.h / 2 + (int) ((fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent);
        }

        if (qrCodeConfig.mLogoOption.postion == QRCodeConfig.POSTION_TOP) {
            // TOP
            textX = qrCodeConfig.mQRCodeOption.w / 2 - textWidth / 2;
            // TOP centers the text inside the top padding band, and BOTTOM does the same inside
            // the bottom band.
            textY = qrCodeConfig.mQRCodeOption.padding / 2 + (int) ((fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent);
        }

        if (qrCodeConfig.mLogoOption.postion == QRCodeConfig.POSTION_BOTTOM) {
            // BOTTOM
            textX = qrCodeConfig.mQRCodeOption.w / 2 - textWidth / 2;
            textY = qrCodeConfig.mQRCodeOption.h - qrCodeConfig.mQRCodeOption.padding / 2 + (int) ((fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent);
        }

        // The outline pass runs only with a positive strokeWidth and a white or black textStroke.
        // It draws a wider stroked copy that the fill pass then covers, leaving a border.
        if (qrCodeConfig.mLogoOption.strokeWidth > 0) {
            // 1: 白色描边, 2: 黑色描边
            if (qrCodeConfig.mLogoOption.textStroke == QRCodeConfig.STROKE_WHITE || qrCodeConfig.mLogoOption.textStroke == QRCodeConfig.STROKE_BLACK) {
                textPaint.setColor(Color.parseColor(qrCodeConfig.mLogoOption.textStroke == QRCodeConfig.STROKE_WHITE ? "#FFFFFFFF" : "#FF000000"));
                textPaint.setStrokeWidth(qrCodeConfig.mLogoOption.strokeWidth);
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                textPaint.setAntiAlias(true);
                canvas.drawText(text, textX, textY, textPaint);
            }
        }

        // Stroke width 0 gives the fill pass hairline strokes, so the colored text sits inside the
        // outline drawn before it. With a postion matching no case, both passes draw at (0,0).
        textPaint.setColor(qrCodeConfig.mLogoOption.textColor);
        textPaint.setStrokeWidth(0);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
        canvas.drawText(text, textX, textY, textPaint);
    }

    /**
     * 判断区域位置
     */
    private static DetectLocation detectLocation(int x, int y, int width, int height, int finderWidth) {
        // For example, width 25 and finderWidth 7 give LT for x,y in 0..6, RT for x in 18..24 with
        // y in 0..6, and LD for x in 0..6 with y in 18..24.
        if(x < finderWidth && y < finderWidth) {
            // LEFT TOP
            return DetectLocation.LT;
        } else if(x < finderWidth && y >= (height - finderWidth)) {
            // LEFT BOTTOM
            return DetectLocation.LD;
        } else if(x >= (width - finderWidth) && y < finderWidth) {
            // RIGHT TOP
            return DetectLocation.RT;
        } else {
            // The bottom-right corner falls here, so it is drawn as ordinary modules.
            return DetectLocation.NONE;
        }
    }

    /**
     * True when x or y lies on the outer border or on the inner edge line of a finder band. The
     * clauses are all joined by ||, so the parentheses do not change the result.
     */
    private static boolean isEdgeModule(int x, int y, int width, int height, int finderWidth) {
        return
                (x == 0 || x == finderWidth - 1 || x == width - 1 || x == width - finderWidth)
                        ||
                        y == 0 || y == finderWidth - 1 || y == height - 1 || y == height - finderWidth;
    }

    /**
     * Builds a module outline whose corners are rounded only where nothing dark touches that
     * corner. For a light cell it instead fills the concave corners between two dark neighbours.
     */
    private void drawRoundedModule(Canvas canvas, Paint paint, int x, int y, int offsetX, int offsetY, float blockSize, ByteMatrix byteMatrix) {
        // The corner radius is a quarter of the module. For example, a blockSize of 12 gives a
        // roundedLevel of 6 and a radius of 3, so two arcs on one edge never overlap.
        int roundedLevel = (int) (blockSize / 2);
        // A blockSize under 4 yields rounded 0, so arcs collapse and modules stay square.
        int rounded = (int) (roundedLevel * 0.5); // 当前最大圆角支持 50%

        int width = byteMatrix.getWidth();
        int height = byteMatrix.getHeight();
        int left = x - 1;
        int right = x + 1;
        int top = y - 1;
        int bottom = y + 1;
        // Borders are truncated, not rounded as in drawModules. For example, offsetX 20, blockSize
        // 12 and x 2 give leftBorder 44 and rightBorder 56.
        int leftBorder = (int) (offsetX + x * blockSize);
        int topBorder = (int) (offsetY + y * blockSize);
        int rightBorder = (int) (offsetX + right * blockSize);
        int bottomBorder = (int) (offsetY + bottom * blockSize);

        // 检查上下左右四个相邻模块
        boolean hasTop = (top >= 0 && byteMatrix.get(x, top) == 1);
        // Neighbours outside the matrix count as empty, so edge modules can round their outer
        // corners.
        boolean hasBottom = (bottom < height && byteMatrix.get(x, bottom) == 1);
        boolean hasLeft = (left >= 0 && byteMatrix.get(left, y) == 1);
        boolean hasRight = (right < width && byteMatrix.get(right, y) == 1);

        // Only the value 1 counts as dark here.
        if(byteMatrix.get(x, y) == 1) {
            // 判断当前模块周围是否有相邻模块
            boolean topLeft = !hasTop && !hasLeft;
            // A corner starts as rounded when both of its edge neighbours are empty.
            boolean topRight = !hasTop && !hasRight;
            boolean bottomRight = !hasBottom && !hasRight;
            boolean bottomLeft = !hasBottom && !hasLeft;

            // Where the diagonal cell exists, a dark diagonal also keeps the corner square, so
            // diagonally touching modules meet at a sharp point.
            if (left >= 0 && top >= 0) {
                topLeft = !hasTop && !hasLeft && byteMatrix.get(left, top) != 1; // 左上角判断模块
            }

            if (right < width && top >= 0) {
                topRight = !hasTop && !hasRight && byteMatrix.get(right, top) != 1; // 右上角判断模块
            }

            if (right < width && bottom < height) {
                bottomRight = !hasBottom && !hasRight && byteMatrix.get(right, bottom) != 1; // 右下角判断模块
            }

            if (left >= 0 && bottom < height) {
                bottomLeft = !hasBottom && !hasLeft && byteMatrix.get(left, bottom) != 1; // 左下角判断模块
            }

            // 绘制带有圆角的矩形
            float r = rounded;
            int l = leftBorder;
            int t = topBorder;
            int rs = rightBorder;
            int b = bottomBorder;
            // The path runs clockwise from the left edge. Each arc spans 90° in a 2r oval tucked
            // into its corner, and forceMoveTo false joins it to the preceding line.
            Path path = new Path();

            if(topLeft){
                path.moveTo(l, t + r);
                path.arcTo(new RectF(l, t, l + 2 * rounded, t + 2 * rounded), -180, 90, false);
            } else {
                path.moveTo(l, t);
            }

            if(topRight) {
                path.lineTo(rs - rounded, t);
                path.arcTo(new RectF(rs - 2 * rounded, t, rs, t + 2 * rounded), -90, 90, false);
            } else {
                path.lineTo(rs, t);
            }

            if(bottomRight) {
                path.lineTo(rs, b - rounded);
                path.arcTo(new RectF(rs - 2 * rounded, b - 2 * rounded, rs, b), 0, 90, false);
            } else {
                path.lineTo(rs, b);
            }

            if(bottomLeft) {
                path.lineTo(l + rounded, b);
                path.arcTo(new RectF(l, b - 2 * rounded, l + 2 * rounded, b), 90, 90, false);

            } else {
                path.lineTo(l, b);
            }

            // Closing adds the last edge back up the left side to the start point.
            path.close(); // 闭合路径
            canvas.drawPath(path, paint);
        } else {
            // 绘制圆辅助模块拼接
            if(hasTop && hasLeft) {
                // A wedge between the cell corner and a quarter arc bulging inward. It fills the
                // inner corner where the top and left dark neighbours meet, so their rounded edges
                // join smoothly.
                Path path = new Path();
                path.moveTo(leftBorder, topBorder + rounded);
                path.lineTo(leftBorder, topBorder);
                path.lineTo(leftBorder + rounded, topBorder);
                path.arcTo(new RectF(leftBorder, topBorder, leftBorder + 2 * rounded, topBorder + 2 * rounded), -90, -90, false);
                path.close();
                canvas.drawPath(path, paint);
            }

            if(hasTop && hasRight) {
                Path path = new Path();
                path.moveTo(rightBorder - rounded, topBorder);
                path.lineTo(rightBorder, topBorder);
                path.lineTo(rightBorder, topBorder + rounded);
                path.arcTo(new RectF(rightBorder - 2 * rounded, topBorder, rightBorder, topBorder + 2 * rounded), 0.0f, -90, false);
                path.close();
                canvas.drawPath(path, paint);
            }

            if(hasBottom && hasRight) {
                Path path = new Path();
                path.moveTo(rightBorder, bottomBorder - rounded);
                path.lineTo(rightBorder, bottomBorder);
                path.lineTo(rightBorder - rounded, bottomBorder);
                path.arcTo(new RectF(rightBorder - 2 * rounded, bottomBorder - 2 * rounded, rightBorder, bottomBorder), 90.0f, -90, false);
                path.close();
                canvas.drawPath(path, paint);
            }

            if(hasBottom && hasLeft) {
                Path path = new Path();
                path.moveTo(leftBorder + rounded, bottomBorder);
                path.lineTo(leftBorder, bottomBorder);
                path.lineTo(leftBorder, bottomBorder - rounded);
                path.arcTo(new RectF(leftBorder, bottomBorder - 2 * rounded, leftBorder + 2 * rounded, bottomBorder), 180, -90, false);
                path.close();
                canvas.drawPath(path, paint);
            }
        }
    }

    /**
     * Sets qrPaint's color or shader from qrColor and gradientColor. Gradient coordinates span the
     * whole w×h view, not just the code area.
     */
    private void applyGradient(QRCodeConfig qrCodeConfig, Canvas canvas) {
        QRCodeConfig.QRCodeOption option = qrCodeConfig.mQRCodeOption;
        // Equal colors need no gradient, so the shader is dropped and a solid color is used.
        if (option.gradientColor == option.qrColor) {
            qrPaint.setShader(null);
            qrPaint.setColor(qrCodeConfig.mQRCodeOption.qrColor);
            return;
        }
        // Any gradientStyle outside 0..5 leaves qrPaint as the previous call set it.
        switch (option.gradientStyle) {
            case 0:
                // 无渐变
                qrPaint.setShader(null);
                qrPaint.setColor(qrCodeConfig.mQRCodeOption.qrColor);
                break;
            case 1:
                // 径向渐变
                float cx = qrCodeConfig.mQRCodeOption.w / 2;
                // Centered on the view with radius h/2; CLAMP paints gradientColor beyond that
                // radius, so a wide view's sides are solid gradientColor.
                float cy = qrCodeConfig.mQRCodeOption.h / 2;
                float radius = qrCodeConfig.mQRCodeOption.h / 2;
                RadialGradient radialGradient = new RadialGradient(cx, cy, radius, new int[]{qrCodeConfig.mQRCodeOption.qrColor, qrCodeConfig.mQRCodeOption.gradientColor}, null, Shader.TileMode.CLAMP);
                qrPaint.setShader(radialGradient);
                break;
            case 2:
                // 水平渐变
                float x1 = 0;
                float y1 = qrCodeConfig.mQRCodeOption.h / 2;
                float x2 = qrCodeConfig.mQRCodeOption.w;
                float y2 = qrCodeConfig.mQRCodeOption.h / 2;
                // MIRROR only matters beyond the endpoints. They sit at the view edges, so inside
                // the view the blend goes once from qrColor to gradientColor.
                LinearGradient linearGradientHorizontal = new LinearGradient(x1, y1, x2, y2, qrCodeConfig.mQRCodeOption.qrColor, qrCodeConfig.mQRCodeOption.gradientColor, Shader.TileMode.MIRROR);
                qrPaint.setShader(linearGradientHorizontal);
                break;
            case 3:
                // 垂直渐变
                float x1Vertical = qrCodeConfig.mQRCodeOption.w / 2;
                float x2Vertical = qrCodeConfig.mQRCodeOption.w / 2;
                float y2Vertical = qrCodeConfig.mQRCodeOption.h;
                LinearGradient linearGradientVertical = new LinearGradient(x1Vertical, 0, x2Vertical, y2Vertical, qrCodeConfig.mQRCodeOption.qrColor, qrCodeConfig.mQRCodeOption.gradientColor, Shader.TileMode.MIRROR);
                qrPaint.setShader(linearGradientVertical);
                break;
            case 4:
                // 左上到右下
                float x2Diag = qrCodeConfig.mQRCodeOption.w;
                float y2Diag = qrCodeConfig.mQRCodeOption.h;
                LinearGradient linearGradientDiagonallyA = new LinearGradient(0, 0, x2Diag, y2Diag, qrCodeConfig.mQRCodeOption.qrColor, qrCodeConfig.mQRCodeOption.gradientColor, Shader.TileMode.MIRROR);
                qrPaint.setShader(linearGradientDiagonallyA);
                break;
            case 5:
                // 右上到左下
                float x1DiagB = qrCodeConfig.mQRCodeOption.w;
                float y1DiagB = qrCodeConfig.mQRCodeOption.h;
                LinearGradient linearGradientDiagonallyB = new LinearGradient(x1DiagB, 0, 0, y1DiagB, qrCodeConfig.mQRCodeOption.qrColor, qrCodeConfig.mQRCodeOption.gradientColor, Shader.TileMode.MIRROR);
                qrPaint.setShader(linearGradientDiagonallyB);
                break;
        }
    }

    /**
     * Encodes with the utf-8 hint, computes the module size and offsets, then runs gradient,
     * background, modules and logo in that order. The gradient must precede the modules, which
     * read qrPaint, and the logo comes last so it covers modules.
     */
    public Bitmap generate(QRCodeConfig config, Canvas canvas) {
        HashMap<EncodeHintType, String> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        QRCode code = null;
        try {
            // On WriterException the trace is printed and code stays null when getMatrix is
            // reached.
            code = Encoder.encode(config.mQRCodeOption.msg, config.mQRCodeOption.errorGrade, hints);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        float viewWidth = config.mQRCodeOption.w;
        float viewHeight = config.mQRCodeOption.h;

        ByteMatrix result = code.getMatrix();
        int width = result.getWidth();
        int height = result.getHeight();
        // A view smaller than the matrix is treated as one pixel per module before padding is
        // subtracted.
        float width2 = Math.max(width, viewWidth);
        float height2 = Math.max(height, viewHeight);
        float doublePadding = config.mQRCodeOption.padding * 2.0F;
        float w = (width2 - doublePadding) / width;
        float h = (height2 - doublePadding) / height;
        // The smaller fit keeps modules square. For example, a 500×500 view, padding 20 and a
        // 25×25 matrix give (500-40)/25 = 18.4 for both axes.
        float blockSize = w > h ? h : w;
        // Centers the code: with the example above, (500-25*18.4)/2 = 20 on each axis.
        int offsetX = (int) ((width2 - (width * blockSize)) / 2);
        int offsetY = (int) ((height2 - (height * blockSize)) / 2);

        this.canvas = canvas;
        // 定位点边长
        int finderWidth = 5;
        // Reads the module at column 0, row 5: if it is dark the finder block is 7 wide, otherwise
        // it stays 5.
        if (result.get(0, 5) == 1) {
            finderWidth = 7;
        }

        /**
         * 渐变
         */
        applyGradient(config, this.canvas);

        /**
         * 背景
         */
        drawBackground(this.canvas, config);

        /**
         * 绘制二维码
         */
        drawModules(this.canvas, config, result, finderWidth, offsetX, offsetY, width, height, blockSize);

        /**
         * LOGO
         */
        drawLogoAndText(this.canvas, config);

        // Returns the bitmap field; the caller reads the result from the canvas it passed in.
        return bitmap;
    }
}

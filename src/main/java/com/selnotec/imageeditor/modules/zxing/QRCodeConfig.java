/*
 * Bundles the settings for a styled QR code into three serializable groups (overall code options,
 * logo options and finder-pattern options), each built with defaults when the config is created.
 * The integer style and position fields take the constants declared at the end.
 */
package com.selnotec.imageeditor.modules.zxing;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.Serializable;

public class QRCodeConfig implements Serializable {
    public static class QRCodeOption implements Serializable {
        public Bitmap bgBitmap;
        public int padding = 22;
        /**
         * h copies w's value while w is already 400, so both start at 400, and later changes to w
         * leave h unchanged.
         */
        public Integer w = 400, h = w;
        public int qrColor = Color.BLACK;
        public int qrBlankColor = Color.TRANSPARENT;
        public int bgColor = Color.WHITE;
        public String msg;
        public ErrorCorrectionLevel errorGrade = ErrorCorrectionLevel.H;
        public int gradientColor = Color.BLACK;
        public int gradientStyle = 0;
        public int qrStyle = 0;
        public Bitmap mQRBitmap;
    }

    /**
     * 自定义logo相关参数
     */
    public static class LogoOption implements Serializable {

        public Bitmap logoBitmap;
        public int logoWidth = 50;
        public int logoStyle;
        public String logoText;
        public int textColor = Color.BLACK;
        public int textSize = 16;
        public int textStroke = STROKE_NO;
        public int strokeWidth;
        public int postion = POSTION_MIDDLE;
    }

    /**
     *  自定义节点样式相关参数
     */
    public static class DetectOption implements Serializable {

        public int detectInnerColor = Color.BLACK;
        public int detectOuterColor = Color.BLACK;
        public int detectInnerShape = 0;
        public int detectOuterShape = 0;
        /**
         * Built during field initialisation from the shape fields' starting values, 0 and 0, so
         * changing detectOuterShape or detectInnerShape afterwards does not update this drawer.
         */
        public QrCodeShapeDrawer mQrcodeDetectShape = new QrCodeShapeDrawer(detectOuterShape, detectInnerShape);
    }

    public QRCodeOption mQRCodeOption = new QRCodeOption();
    public LogoOption mLogoOption = new LogoOption();
    public DetectOption mDetectOption = new DetectOption();

    // 样式常量
    public static final int STROKE_NO = 0;
    public static final int STROKE_WHITE = 1;
    public static final int STROKE_BLACK = 2;

    public static final int POSTION_MIDDLE = 0;
    public static final int POSTION_TOP = 1;
    public static final int POSTION_BOTTOM = 2;

}

/*
 * Draws a QR code through QrCodeDrawer into an offscreen bitmap the size of the view, then copies
 * that bitmap to the screen. Each draw clears the bitmap, scales the drawer's output from the
 * config's option width to the view's shorter side, and centres it. Nothing shows until
 * setQrCodeConfig has been called and the view has been drawn again.
 */
package com.selnotec.imageeditor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import com.selnotec.imageeditor.modules.zxing.QRCodeConfig;
import com.selnotec.imageeditor.modules.zxing.QrCodeDrawer;

public class QrcodeView extends View {

    private QRCodeConfig qrCodeConfig;
    private QrCodeDrawer drawer;
    /**
     * Offscreen canvas over bitmap; onMeasure recreates both together.
     */
    private Canvas canvas;
    private Bitmap bitmap;
    private int viewWidth;
    private int viewHeight;

    public QrcodeView(Context context) {
        super(context);
    }

    public QrcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QrcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (qrCodeConfig == null) {
            return;
        }
        // The bitmap keeps its pixels between draws, so CLEAR first wipes the previous frame to
        // transparent.
        this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // 以控件中较短的边作为二维码的边长
        int edge = Math.min(viewWidth, viewHeight);
        // For example, an edge of 600 and an option width of 300 give a scale of 2.
        float scale = 1f * edge / qrCodeConfig.mQRCodeOption.w;
        // 获取偏移量，让二维码始终居中于控件
        int offsetX = (viewWidth - edge) / 2;
        int offsetY = (viewHeight - edge) / 2;
        // save and restore stop the translate and scale from piling up on this long-lived canvas
        // across draws.
        this.canvas.save();
        this.canvas.translate(offsetX, offsetY);
        this.canvas.scale(scale, scale);
        drawer.generate(qrCodeConfig, this.canvas);
        this.canvas.restore();

        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // A new bitmap is made on every measure pass; createBitmap throws if either measured side
        // is 0.
        bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

    }

    /**
     * No invalidate here, so the code appears on the next draw pass.
     */
    public void setQrCodeConfig(QRCodeConfig qrCodeConfig) {
        this.qrCodeConfig = qrCodeConfig;
        drawer = new QrCodeDrawer();
    }
}

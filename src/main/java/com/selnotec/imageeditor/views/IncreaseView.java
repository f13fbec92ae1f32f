/*
 * Shows a bitmap fitted into the view and adjusts its brightness, saturation and contrast with a
 * colour-matrix filter on the shared paint. Each setter turns a slider-style value into its own
 * matrix. It then rebuilds resultMatrix as brightness, then saturation, then contrast, and
 * installs it on paint, so each adjustment keeps its own setting. applyColorFilter draws a bitmap
 * through the same paint to make an adjusted copy at full size. drawRect is computed lazily in
 * onDraw from the sizes captured in onLayout.
 */
package com.selnotec.imageeditor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 饱和度，亮度，对比度调整控件
 */
public class IncreaseView extends View {
	private Paint paint;

	private ColorMatrix brightnessMatrix;
	private ColorMatrix saturationMatrix;
	private ColorMatrix contrastMatrix;
	// 最终变化矩阵
	private ColorMatrix resultMatrix;

	/**
	 * Set in onLayout; computeDrawRect needs them, so it is only meaningful after a layout pass.
	 */
	private int viewWidth;
	private int viewHeight;
	private int drawWidth;
	private int drawHeight;
	private Rect drawRect;

	private Bitmap bitmap;

	// 亮度
	private float brightness = 1;

	// 饱和度
	private float saturation = 0;

	// 对比度
	private float contrast = 0;

	public IncreaseView(Context context) {
		super(context);
		init(context);
	}

	public IncreaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public IncreaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 计算绘制矩形
	 */
	private void computeDrawRect() {
		if (bitmap == null) {
			return;
		}
		// Example: a 400x300 bitmap (rate 1.33) in a 600x600 view (rate 1.0) gives drawWidth 600
		// and drawHeight 450, centred with top 75.
		float bitmapRate = (bitmap.getWidth() * 1.0f)
				/ (bitmap.getHeight() * 1.0f);
		float viewRate = (viewWidth * 1.0f) / (viewHeight * 1.0f);
		drawRect = new Rect();
		if (bitmapRate > viewRate) {
			drawWidth = viewWidth;
			drawHeight = (int) (drawWidth / bitmapRate);
			int top = (viewHeight - drawHeight) / 2;
			drawRect.set(0, top, drawWidth, top + drawHeight);
		} else if (bitmapRate < viewRate) {
			drawHeight = viewHeight;
			drawWidth = (int) (drawHeight * bitmapRate);
			int left = (viewWidth - drawWidth) / 2;
			drawRect.set(left, 0, left + drawWidth, drawHeight);
		} else {
			// With equal ratios the bitmap fills the whole view; only drawRect is used for
			// drawing.
			drawWidth = Math.min(viewWidth, viewHeight);
			drawHeight = Math.min(viewWidth, viewHeight);
			drawRect.set(0, 0, viewWidth, viewHeight);
		}
	}

	/**
	 * 初始化各参数
	 */
	private void init(Context context) {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		brightnessMatrix = new ColorMatrix();
		saturationMatrix = new ColorMatrix();
		contrastMatrix = new ColorMatrix();
		resultMatrix = new ColorMatrix();
	}

	/**
	 * 应用当前颜色滤镜
	 * 
	 * @param bitmap
	 * @return
	 */
	public Bitmap applyColorFilter(Bitmap bitmap) {
		// The copy matches the source bitmap's pixel size, not the view's, and the filter on paint
		// is applied while drawing into it.
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		canvas.save();
		return result;
	}

	/**
	 * The getters return converted values rather than slider input. For example, brightness is
	 * input divided by 127, so setting 127 and reading it back gives 1.
	 */
	public float getBrightness_value() {
		return brightness;
	}

	public float getContrast_valus() {
		return contrast;
	}

	public float getSaturation_value() {
		return saturation;
	}

	/**
	 * 绘制
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The rectangle is computed once per bitmap and size; setBitmap and onLayout clear it.
		if (drawRect == null) {
			computeDrawRect();
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			// paint carries the combined colour filter, so the adjustments show only in this
			// drawing and in applyColorFilter.
			canvas.drawBitmap(bitmap, null, drawRect, paint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
		// Clearing the rectangle makes the next onDraw recompute it for the new size.
		drawRect = null;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// No invalidate here; the new bitmap appears at the next draw.
		drawRect = null;
	}

	/**
	 * 设置亮度值
	 * 
	 * @param valus
	 */
	public void setBrightness_value(float valus) {
		// 127 leaves the colours unchanged (scale 1), 254 doubles red, green and blue, and 0 turns
		// them black; alpha always keeps a scale of 1.
		this.brightness = valus * 1.0f / 127;
		brightnessMatrix.setScale(brightness, brightness, brightness, 1);
		resultMatrix.reset();
		resultMatrix.postConcat(brightnessMatrix);
		resultMatrix.postConcat(saturationMatrix);
		resultMatrix.postConcat(contrastMatrix);
		paint.setColorFilter(new ColorMatrixColorFilter(resultMatrix));
		invalidate();
	}

	/**
	 * 设置对比度
	 * 
	 * @param valus
	 */
	public void setContrast_valus(float valus) {
		// Maps 127 to 0 degrees of colour rotation, 255 to about 90.4 and 0 to about -89.6.
		this.contrast = (valus - 127.0f) * 1.0f / 255 * 180;
		contrastMatrix.setRotate(0, contrast);
		contrastMatrix.setRotate(1, contrast);
		contrastMatrix.setRotate(2, contrast);
		resultMatrix.reset();
		resultMatrix.postConcat(brightnessMatrix);
		resultMatrix.postConcat(saturationMatrix);
		resultMatrix.postConcat(contrastMatrix);
		paint.setColorFilter(new ColorMatrixColorFilter(resultMatrix));
		invalidate();
	}

	/**
	 * 设置饱和度
	 * 
	 * @param valus
	 */
	public void setSaturation_value(float valus) {
		// 127 gives saturation 1 (unchanged) and 0 gives grayscale; larger inputs oversaturate.
		this.saturation = valus * 1.0f / 127;
		saturationMatrix.setSaturation(saturation);
		resultMatrix.reset();
		resultMatrix.postConcat(brightnessMatrix);
		resultMatrix.postConcat(saturationMatrix);
		resultMatrix.postConcat(contrastMatrix);
		paint.setColorFilter(new ColorMatrixColorFilter(resultMatrix));
		invalidate();
	}
}

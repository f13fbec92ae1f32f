/*
 * Draws one crop-ratio button. A ratio of -1 shows a "free ratio" icon bitmap. Any other ratio
 * shows a rounded rectangle of that width-to-height shape, centred with a padding margin, yellow
 * when selected and white otherwise. setRatio and setSelected store their value and invalidate so
 * the button redraws.
 */
package com.selnotec.imageeditor.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.selnotec.imageeditor.R;

/**
 * 比例按钮
 */
public class CropRatioView extends View {
	private Paint paint;
	// 画布边缘空余
	private int padding = 5;
	private Context context;
	private float ratio = 1.0f;
	private boolean selected;

	public CropRatioView(Context context) {
		super(context);
		init(context);
	}

	public CropRatioView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CropRatioView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void init(Context context) {
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = canvas.getWidth();
		float height = canvas.getHeight();
		// -1 is the sentinel for a free ratio; every other value is taken as width divided by
		// height.
		if (ratio == -1) {
			//自由比例
			RectF rect = new RectF(padding, padding, width - padding, height - padding);
			if(selected){
				// The icon is decoded from resources each time onDraw runs and is stretched into
				// the padded rectangle.
				canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_gif_clip_random_selected), null, rect, paint);
			}else{
				canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_gif_clip_random_normal), null, rect, paint);
			}
		} else {
			// 画一个居中的比例矩形
			float rectWidth, rectHeight;
			// For wide ratios the width fills the padded space and the height follows. Example: a
			// 100x60 view with ratio 16/9 gives rectWidth 90 and rectHeight about 50.6, placed at
			// left 5 and top about 4.7.
			if (ratio >= 1) {
				// 宽大于高
				rectWidth = width - padding * 2;
				rectHeight = rectWidth / ratio;
			} else {
				// 高大于宽
				rectHeight = height - padding * 2;
				rectWidth = rectHeight * ratio;
			}
			float rectLeft, rectTop;
			rectLeft = (width - rectWidth) / 2;
			rectTop = (height - rectHeight) / 2;
			RectF rectF = new RectF(rectLeft, rectTop, rectLeft + rectWidth,
					rectTop + rectHeight);
			if (selected) {
				// #FFD300
				paint.setColor(Color.rgb(0xff, 0xd3, 0x00));
			} else {
				paint.setColor(Color.WHITE);
			}
			// Corners are rounded with a radius of 10 pixels in both directions, drawn as a
			// 3-pixel stroke.
			canvas.drawRoundRect(rectF, 10, 10, paint);
		}
	}

	/**
	 * 设置比例
	 * 
	 * @param ratio
	 */
	public void setRatio(float ratio) {
		this.ratio = ratio;
		invalidate();
	}

	/**
	 * 设置选择状态
	 * 
	 * @param selected
	 */
	@Override
	public void setSelected(boolean selected) {
		// onDraw reads only this field to choose the colour or icon.
		this.selected = selected;
		invalidate();
	}
}

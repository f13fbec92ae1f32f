/*
 * Greys out everything outside a crop rectangle by painting four strips of the gray_mask colour
 * around it. setRect stores the rectangle by reference and asks for a redraw, and onDraw paints
 * nothing until a rectangle has been set.
 */
package com.selnotec.imageeditor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.selnotec.imageeditor.R;

public class CropMaskView extends View {
	private Paint paint;
	
	
	private Context context;
	
	/**
	 * 剪裁区域
	 */
	private RectF rect;

	public CropMaskView(Context context) {
		super(context);
		init(context);
	}

	public CropMaskView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public CropMaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(context.getResources().getColor(R.color.gray_mask));
	}


	/**
	 * 绘制
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The top and bottom strips span the full width, while the left and right strips only
		// cover the crop's own height, so the corner areas are painted once. Example: in a 100x100
		// view with crop (20,30,80,70), top is (0,0,100,30), left is (0,30,20,70), right is
		// (80,30,100,70) and bottom is (0,70,100,100).
		if(rect!=null){
			//上区域
			RectF top = new RectF(0,0,getWidth(),rect.top);
			//左区域
			RectF left = new RectF(0,rect.top,rect.left,rect.bottom);
			//右区域
			RectF right = new RectF(rect.right,rect.top,getWidth(),rect.bottom);
			//下区域
			RectF bottom = new RectF(0,rect.bottom,getWidth(),getHeight()); 
			//渲染
			canvas.drawRect(top, paint);
			canvas.drawRect(left, paint);
			canvas.drawRect(right, paint);
			canvas.drawRect(bottom, paint);
		}
	}
	
	/**
	 * 设置剪裁区域
	 */
	public void setRect(RectF rect) {
		// The caller's RectF is kept as is, so a later change to it shows only when the view next
		// redraws.
		this.rect = rect;
		invalidate();
	}
	
}

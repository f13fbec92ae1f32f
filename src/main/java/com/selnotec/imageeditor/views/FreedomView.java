/*
 * Shows a bitmap fitted and centred in the view, with a background bitmap beneath it filling the
 * same rectangle. One finger pans the image and two fingers pinch-zoom it. fitBitmap works out the
 * fitted rectangle (bounds) once, on the first draw after measuring or after a reset. matrix
 * collects every pan and zoom, and onDraw maps bounds through it to get the on-screen rectangle.
 * getMatrix and getRectF hand out copies of that geometry.
 */
package com.selnotec.imageeditor.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.selnotec.imageeditor.R;

/**
 * 自由缩放控件
 */
public class FreedomView extends View {
	private Paint paint;
	/**
	 * 操作模式
	 */
	private int mode = 0;
	/**
	 * 最大放大倍数
	 */
	private float maxScale = 8f;
	/**
	 * 最小放大倍数
	 */
	private float minScale = 0.3f;
	// 触摸前参数
	private float downX = 0f;
	private float downY = 0f;
	// 上次触摸点
	private float lastX = 0f;
	private float lastY = 0f;
	/**
	 * Holds the pan and zoom applied on top of bounds; reset replaces it with an identity matrix.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * 图片边界
	 */
	private RectF bounds = new RectF();

	/**
	 * 边界映射矩形
	 */
	private RectF mappedRect = new RectF();

	/**
	 * 需要调整大小位置
	 */
	private boolean needsFit = true;

	/**
	 * 图片
	 */
	private Bitmap bitmap;

	private Bitmap backBitmap;

	private Context context;

	private Rect srcRect;

	/**
	 * 缩放尺寸
	 */
	private float scale = 1f;
	
	/**
	 * 手指触控距离
	 */
	private float lastSpread;
	
	/**
	 * 是否可以接受触屏操作
	 */
	private boolean canTouch=true;
	
	public FreedomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	

	public FreedomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}



	public FreedomView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 计算两点之间的长度
	 * 
	 * @param event
	 * @return
	 */
	private float spacing(MotionEvent event) {
		float x;
		float y;
		// Returns 0 unless exactly two pointers are down; onTouchEvent treats a previous spread of
		// 0 or less as unusable.
		if (event.getPointerCount() == 2) {
			x = event.getX(0) - event.getX(1);
			y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		} else {
			return 0;
		}
	}

	/**
	 * 适应图片大小
	 */
	private void fitBitmap() {
		// Uses the measured size, so it has to run after measure; that is why onDraw calls it.
		// Example: a 1000x800 view (rate 1.25) and a 2000x1000 bitmap (rate 2) give a 1000x500
		// display, so bounds become (0,150,1000,650).
		if (needsFit && bitmap != null) {
			float viewWidth = getMeasuredWidth();
			float viewHeight = getMeasuredHeight();

			float viewRate = (viewWidth * 1.0f) / (viewHeight * 1.0f);
			float bitmapRate = (bitmap.getWidth() * 1.0f)
					/ (bitmap.getHeight() * 1.0f);
			float displayWidth;
			float displayHeight;
			if (bitmapRate > viewRate) {
				displayWidth = viewWidth;
				displayHeight = viewWidth / bitmapRate;
			} else if (bitmapRate < viewRate) {
				displayHeight = viewHeight;
				displayWidth = viewHeight * bitmapRate;
			} else {
				displayWidth = viewWidth;
				displayHeight = viewHeight;
			}
			float left = (viewWidth - displayWidth) / 2f;
			float top = (viewHeight - displayHeight) / 2f;
			float right = left + displayWidth;
			float bottom = top + displayHeight;
			Log.e("FreedomView", "left:" + left + "  top:" + top + " right:"
					+ right + "  bottom:" + bottom);
			bounds.set(left, top, right, bottom);
			// 不需要再适应尺寸了
			needsFit = false;
		}
	}

	/**
	 * 初始化各参数
	 */
	private void init(Context context) {
		this.context = context;
		Resources res = context.getResources();
		// The cast requires icon_photo_back to resolve to a BitmapDrawable.
		backBitmap = ((BitmapDrawable) res.getDrawable(R.drawable.icon_photo_back))
				.getBitmap();
		srcRect = new Rect();

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	// 重新设置
	private void reset() {
		// Does not invalidate; the re-fit and identity matrix take effect on the next draw.
		scale = 1;
		needsFit = true;
		matrix = new Matrix();
		bounds.set(0, 0, 0, 0);
	}

	// 平移
	private void translate(float xTranslation, float yTranslation) {
		matrix.postTranslate(xTranslation, yTranslation);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public Matrix getMatrix() {
		// Returns a copy, so callers cannot change the pan and zoom. This override replaces
		// View.getMatrix for anyone calling it on this view.
		Matrix matrix = new Matrix();
		matrix.set(this.matrix);
		return matrix;
	}

	public RectF getRectF() {
		return new RectF(bounds);
	}

	/**
	 * 绘制
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		fitBitmap();
		if (bitmap != null && !bitmap.isRecycled()) {
			// 映射矩形
			matrix.mapRect(mappedRect, bounds);
			//如果背景图尺寸大于预期尺寸，那就进行裁剪，如果不大于，直接绘制
			if (backBitmap.getWidth() > (int) mappedRect.width()
					&& backBitmap.getHeight() > mappedRect.height()) {
				srcRect.set(0, 0, (int) (mappedRect.width()),(int)(mappedRect.height()));
				canvas.drawBitmap(backBitmap, srcRect, mappedRect, null);
			} else {
				canvas.drawBitmap(backBitmap, null,mappedRect, null);
			}
			canvas.drawBitmap(bitmap, null, mappedRect, null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canTouch) {
			// Returning false consumes nothing, so this view receives no further events of the
			// gesture.
			return false;
		}
		// 当前触摸点
		float x = event.getX();
		float y = event.getY();
		// 移动的偏移量
		float xTranslation = 0f, yTranslation = 0f;
		// Masking removes the pointer index bits so ACTION_POINTER_DOWN matches whichever finger
		// was added.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mode = 1;
			downX = x;
			downY = y;
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				// 双指按下事件
				lastSpread = spacing(event);
				mode = 2;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == 1) {
				// Offsets are taken from the previous move event, so each move adds a small step
				// to the matrix.
				xTranslation = (x - lastX);
				yTranslation = (y - lastY);
				lastX = x;
				lastY = y;
				// 平移
				translate(xTranslation, yTranslation);
			} else if (mode == 2) {
				float spread = spacing(event);
				// Skips scaling when no valid starting spread exists, for example when spacing
				// returned 0.
				if (lastSpread <= 0) {
					return true;
				}
				// 放大缩小比率
				float rate = (spread - lastSpread) / lastSpread;
				// 防止被除以0的情况
				if (rate == -1) {
					// rate is -1 only when the new spread is 0.
					return true;
				}
				rate = rate + 1;
				scale = scale * rate;
				// scale is the running zoom total, and a step that would leave the range (0.3, 8)
				// is undone. Example: scale 7.5 times 1.1 gives 8.25, so scale is set back to 7.5
				// and the matrix is left unchanged.
				if (scale > minScale && scale < maxScale) {
					// 缩放到超过一定尺寸后就不再缩放
					setScale(rate);
				} else {
					// 如果继续放大或者缩小则不放大了
					scale = (scale / rate);
				}
				// 记录当前距离
				lastSpread = spread;
			}
			break;
		}
		// Redraws after every event, including action types no case handles.
		invalidate();
		return true;
	}

	public void setBitmap(Bitmap bitmap) {
		// needsFit is not set here, so a new bitmap reuses the earlier bounds unless setReset is
		// called.
		this.bitmap = bitmap;
		invalidate();
	}

	public void setCanTouch(boolean canTouch) {
		this.canTouch = canTouch;
	}

	public void setReset(boolean reset) {
		// The argument is ignored; any call resets.
		reset();
	}

	public void setScale(float rate) {
		// 按图片中心点缩放: the centre of the image as shown, after any pan
		matrix.mapRect(mappedRect, bounds);
		matrix.postScale(rate, rate, mappedRect.centerX(), mappedRect.centerY());
	}

}

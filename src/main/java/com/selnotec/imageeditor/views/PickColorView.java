/*
 * Shows a bitmap fitted and centred in the view and lets the user drag a marker over it; each move
 * samples the pixel under the finger from the full bitmap and reports it to an optional listener.
 * A round magnifier in a top corner shows the displayed image enlarged scaleFactor times around
 * the touch point. It is an oval ShapeDrawable whose BitmapShader is shifted by shaderMatrix.
 * setBitmap posts its layout maths so that width and height already hold the measured size; until
 * that task runs, onDraw draws nothing and touches change nothing. releaseBitmaps recycles every
 * bitmap the view holds.
 */
package com.selnotec.imageeditor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.util.DisplayUtils;

public class PickColorView extends View {


      /**
       * Anti-aliased paint that onDraw uses for both the fitted image and the marker icon.
       */
      private Paint bitmapPaint;
      private Bitmap indicatorBitmap;

      /**
       * Marker bounds, a rectSize square that moveIndicator re-centres on each move.
       */
      private RectF indicatorRect = new RectF();
      private Bitmap bitmap;
      /**
       * Where the image is drawn: the largest rectangle with the bitmap's aspect ratio, centred in
       * the view.
       */
      private RectF bitmapRect = new RectF();
      private int width;
      private int height;
      private int rectSize;
      private int pickedColor = Color.WHITE;
      private OnColorChangeListener listener;
      /**
       * Half the magnifier's side: the oval is indicatorSize * 2 square, so indicatorSize is also
       * the distance from its corner to its centre.
       */
      private static final int indicatorSize = DisplayUtils.dpToPx(40);
      /**
       * Magnification of the loupe relative to the image as it is displayed, not to the full
       * bitmap.
       */
      private static final int scaleFactor = 3;
      // 圆形放大镜
      private Bitmap scaledBitmap;


      /**
       * Centre of scaledBitmap, used only for the first shader placement in setBitmap.
       */
      private int shaderCenterX;
      private int shaderCenterY;
      private final Matrix shaderMatrix = new Matrix();

      private Paint textPaint;
      private float offsetX;
      private float offsetY;
      private ShapeDrawable indicatorDrawable;
      /**
       * Bitmap pixels per displayed pixel, set in setBitmap.
       */
      private float scale = 1f;
      private int lastX = 0;
      private int lastY = 0;


      /**
       * 0 puts the magnifier at the top-left, 1 at the top-right; onTouchEvent picks the corner
       * away from the finger.
       */
      private int indicatorCorner = 0;

      /**
       * Draws the magnifier, then a "+" at its centre. Half the glyph width is subtracted
       * horizontally; offset moves the baseline so the text's vertical middle sits at
       * indicatorSize, e.g. ascent -15 and descent 4 give offset 4 - 9.5 = -5.5 and a baseline at
       * indicatorSize + 5.5.
       */
      private void drawCrosshair(Canvas canvas) {
            indicatorDrawable.draw(canvas);
            Rect bounds = new Rect();
            textPaint.getTextBounds("+", 0, 1, bounds);
            int wd = bounds.width();
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float offset = fm.descent - (fm.descent - fm.ascent) / 2;

            if (indicatorCorner == 0) {
                  canvas.drawText("+", indicatorSize - wd / 2, indicatorSize - offset,
                          textPaint);
            } else {
                  // The right-hand oval's centre is width - indicatorSize, matching the bounds
                  // that onTouchEvent sets for corner 1.
                  canvas.drawText("+", width - indicatorSize - wd / 2, indicatorSize - offset, textPaint);
            }
      }

      public PickColorView(Context context) {
            super(context);
            init(context);
      }

      public PickColorView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
      }

      public PickColorView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
      }

      /**
       * Only the paints, marker icon and marker size are made here; the magnifier needs the bitmap
       * and is built in setBitmap.
       */
      private void init(Context context) {
            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            textPaint = new Paint();
            textPaint.setTextSize(DisplayUtils.spToPx(16));
            textPaint.setColor(Color.BLACK);
            indicatorBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_color_indicator);
            rectSize = DisplayUtils.dpToPx(25);

      }


      private void moveIndicator(float x, float y) {

            // Keeps the marker's size and moves it so its centre lands on (x, y).
            indicatorRect.offsetTo(x - indicatorRect.width() / 2f, y - indicatorRect.height() / 2f);
      }

      /**
       * Worked fit: view 1000x800 (ratio 1.25) and bitmap 2000x1000 (ratio 2) give realHeight 500,
       * offsetY 150, bitmapRect (0,150,1000,650) and scale 2. The argument must be non-null, since
       * its size is read inside the task.
       */
      public void setBitmap(final Bitmap bitmap) {
            post(new Runnable() {
                  @Override
                  public void run() {
                        PickColorView.this.bitmap = bitmap;
                        // The marker starts centred in the view, not on the image.
                        indicatorRect.left = width / 2 - rectSize / 2;
                        indicatorRect.top = height / 2 - rectSize / 2;
                        indicatorRect.right = indicatorRect.left + rectSize;
                        indicatorRect.bottom = indicatorRect.top + rectSize;

                        // 原图宽高比例
                        float bitmapRatio = bitmap.getWidth() * 1f / bitmap.getHeight();
                        // 容器宽高比例
                        float containerRatio = width * 1f / height;
                        float realWidth = width;
                        float realHeight = height;
                        // A bitmap wider than the container fills its width, a taller one fills
                        // its height, and an equal ratio fills both.
                        if (bitmapRatio > containerRatio) {
                              realHeight = realWidth / bitmapRatio;
                        } else if (bitmapRatio < containerRatio) {
                              realWidth = realHeight * bitmapRatio;
                        }
                        offsetX = (width - realWidth) / 2f;
                        offsetY = (height - realHeight) / 2f;
                        // Starting fallback for drags that begin outside the image, so the first
                        // move snaps to the image's top-left corner; rounded up, a fractional
                        // offset keeps the point inside the image.
                        lastX = (int) Math.ceil(offsetX);
                        lastY = (int) Math.ceil(offsetY);

                        bitmapRect.left = (width - realWidth) / 2f;
                        bitmapRect.top = (height - realHeight) / 2f;
                        bitmapRect.right = bitmapRect.left + realWidth;
                        bitmapRect.bottom = bitmapRect.top + realHeight;
                        // 获取缩放比例
                        scale = bitmap.getWidth() * 1f / bitmapRect.width();
                        // 生成圆形放大镜: the shown image at scaleFactor times, not the full bitmap
                        scaledBitmap = Bitmap.createScaledBitmap(PickColorView.this.bitmap, (int) (realWidth * scaleFactor), (int) (realHeight * scaleFactor), true);
                        BitmapShader shader = new BitmapShader(scaledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        indicatorDrawable = new ShapeDrawable(new OvalShape());
                        indicatorDrawable.getPaint().setShader(shader);
                        // The oval starts in the top-left corner, matching indicatorCorner 0.
                        indicatorDrawable.setBounds(0, 0, indicatorSize * 2, indicatorSize * 2);
                        shaderCenterX = scaledBitmap.getWidth() / 2;
                        shaderCenterY = scaledBitmap.getHeight() / 2;
                        // Places the scaled bitmap's centre at the oval's centre, so the magnifier
                        // first shows the middle of the image.
                        shaderMatrix.setTranslate(indicatorSize - shaderCenterX, indicatorSize - shaderCenterY);
                        indicatorDrawable.getPaint().getShader().setLocalMatrix(shaderMatrix);
                        invalidate();
                  }
            });
      }


      /**
       * Removes the letterbox margin, then multiplies by bitmap pixels per view pixel; one ratio
       * serves both axes because the fit keeps the aspect ratio. With the example from setBitmap,
       * touch (500, 400) becomes (500, 250) and then pixel (1000, 500).
       */
      private void pickColor(float x, float y) {
            float widthRatio = 1f * bitmap.getWidth() / bitmapRect.width();
            // bitmapRect.left相对于容器位置的偏移
            x = x - (width - bitmapRect.width()) / 2f;
            y = y - (height - bitmapRect.height()) / 2f;

            pickedColor = bitmap.getPixel((int) (x * widthRatio), (int) (y * widthRatio));
            // The listener is optional and gets the ARGB int from getPixel.
            if (listener != null) {
                  listener.onColorChanged(pickedColor);
            }
      }

      public void setColorChangeListener(OnColorChangeListener listener) {
            this.listener = listener;
      }

      @Override
      protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Nothing is drawn until the task posted by setBitmap has set the bitmap.
            if (bitmap == null) {
                  return;
            }
            // Order matters: image first, then the marker, then the magnifier and crosshair on
            // top.
            canvas.drawBitmap(bitmap, null, bitmapRect, bitmapPaint);
            canvas.drawBitmap(indicatorBitmap, null, indicatorRect, bitmapPaint);
            drawCrosshair(canvas);
      }

      @Override
      protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // setBitmap reads these cached sizes when its posted task runs.
            width = getMeasuredWidth();
            height = getMeasuredHeight();

      }

      public interface OnColorChangeListener {
            void onColorChanged(int color);
      }

      @Override
      public boolean onTouchEvent(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Only ACTION_MOVE updates the pick, and only once setBitmap's task has run; a tap
            // without movement changes nothing, though every event is consumed and redrawn.
            if (event.getAction() == MotionEvent.ACTION_MOVE && bitmap != null) {
                  // A point outside the image is swapped for the last point used, so the pick and
                  // the magnifier stay on the image.
                  if (!bitmapRect.contains(x, y)) {
                        x = lastX;
                        y = lastY;
                  }
                  // Converts the touch to scaled-bitmap pixels: (x - offsetX) is the point on the
                  // shown image, times scaleFactor gives magnified pixels, then shifts that point to
                  // the oval center.
                  shaderMatrix.setTranslate(indicatorSize - (x - offsetX) * scaleFactor, indicatorSize - (y - offsetY) * scaleFactor);
                  indicatorDrawable.getPaint().getShader().setLocalMatrix(shaderMatrix);
                  moveIndicator(x, y);
                  pickColor(x, y);
                  // 检测是否需要更换放大镜放置的角落位置
                  if (x < width / 2 && y < height / 2) {
                        indicatorCorner = 1;
                        indicatorDrawable
                                .setBounds(width - indicatorSize * 2, 0, width, indicatorSize * 2);
                  } else {
                        indicatorCorner = 0;
                        indicatorDrawable.setBounds(0, 0, indicatorSize * 2, indicatorSize * 2);
                  }
                  lastX = x;
                  lastY = y;
            }
            invalidate();
            return true;
      }

      /**
       * Recycles each held bitmap that is not already recycled, including the one passed to
       * setBitmap, so the caller must not draw or read that bitmap afterwards.
       */
      public void releaseBitmaps() {
            if (indicatorBitmap != null && !indicatorBitmap.isRecycled()) {
                  indicatorBitmap.recycle();
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                  bitmap.recycle();
            }
            if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                  scaledBitmap.recycle();
            }
      }


}

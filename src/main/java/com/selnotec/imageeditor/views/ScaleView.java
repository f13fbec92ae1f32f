/*
 * Draws a ruler of maxValue + 1 ticks around the view's centre plus an indicator line, and turns
 * horizontal drags into a scroll position. Drag deltas go to a Scroller and computeScroll animates
 * the view's scroll toward it. Each onDraw reads the scroller's final X, rounds it to whole tick
 * spacings and, when the tick changes, reports it to an optional listener as an offset from the
 * middle tick. On release the final X snaps to the current tick, and resetScroll sends it back to
 * the middle once until the next touch.
 */
package com.selnotec.imageeditor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.util.DisplayUtils;

/**
 * 缩放指示标尺view
 */

public class ScaleView extends View {
      private Paint tickPaint, indicatorPaint;
      private Context context;
      /**
       * Number of tick intervals, 90 by default; tick maxValue / 2 is the red middle mark.
       */
      private int maxValue;
      private int tickColor;
      private int lineColor;
      /**
       * Pixel gap between ticks, 10 dp by default.
       */
      private int tickSpacing;
      private int startOffset = 0;
      /**
       * 总长度
       */
      private int viewWidth;
      private int viewHeight;
      /**
       * 中间位置
       */
      private int halfWidth;
      /**
       * 开始触摸的位置
       */
      private int lastTouchX;
      protected Scroller scroller;
      /**
       * scroller滚动的最终位置
       */
      private int scrollX;
      /**
       * 当前指示指向的刻度标尺
       */
      private int currentValue;
      private OnScaleChangeListener listener;
      /**
       * Set by resetScroll and cleared by any touch, so repeated resets between touches do
       * nothing.
       */
      private boolean scrollReset;

      public interface OnScaleChangeListener {
            void onScaleChanged(int value);
      }

      /**
       * A ruler made in code takes the attributes' default values.
       */
      public ScaleView(Context context) {
            super(context);
            initAttributes(context, null);
      }

      public ScaleView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initAttributes(context, attrs);
      }

      public ScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initAttributes(context, attrs);
      }

      private void initAttributes(Context context, AttributeSet attrs) {
            this.context = context;
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScaleView);
            // Attributes are read by index in the styleable array: 0 maxValue, 1 lineColor, 2
            // tickSpacing, 3 tickColor.
            maxValue = array.getInt(0, 90);
            lineColor = array.getColor(1, Color.parseColor("#FFFFFF00"));
            tickColor = array.getColor(3, Color.parseColor("#FF000000"));
            tickSpacing = (int) array.getDimension(2, DisplayUtils.dpToPx(10));
            array.recycle();
            scroller = new Scroller(getContext());
            tickPaint = new Paint();
            tickPaint.setAntiAlias(true);
            tickPaint.setDither(true);
            tickPaint.setStyle(Paint.Style.STROKE);
            tickPaint.setStrokeWidth(DisplayUtils.dpToPx(2));
            tickPaint.setColor(tickColor);
            tickPaint.setStrokeCap(Paint.Cap.ROUND);

            indicatorPaint = new Paint();
            indicatorPaint.setAntiAlias(true);
            indicatorPaint.setColor(Color.YELLOW);
            indicatorPaint.setDither(true);
            indicatorPaint.setStrokeWidth(DisplayUtils.dpToPx(4));
            indicatorPaint.setStrokeCap(Paint.Cap.ROUND);
      }

      @Override
      public void computeScroll() {
            super.computeScroll();
            // While the scroll is running, moves the view to the scroller's current position and
            // asks for another frame; this repeats until computeScrollOffset returns false.
            if (scroller.computeScrollOffset()) {
                  scrollTo(scroller.getCurrX(), scroller.getCurrY());
                  invalidate();
            }
      }

      public void resetScroll() {
            if (!scrollReset) {
                  // Moves the scroll target to 0, the middle tick; drawIndicator reads getFinalX,
                  // so the next draw reports that value.
                  scroller.setFinalX(0);
                  postInvalidate();
            }
            scrollReset = true;
      }

      // 基于上次滚动的距离继续滚动
      public void smoothScrollBy(int dx, int dy) {
            // Starts from the previous target, not the current position, so quick moves add up: a
            // final X of 40 and dx 10 give a target of 50.
            scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, dy);
      }

      public void smoothScrollToValue(float value) {
            // value is a target in pixels of scroll, not a tick count; the delta is its distance
            // from the current final X.
            scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), (int) (value - scroller.getFinalX()), 0);
      }

      /**
       * 绘制刻度
       *
       * @param canvas
       */
      private void drawTicks(Canvas canvas) {
            // Centres the ruler: width 1000, maxValue 90 and spacing 10 give start 50, with ticks
            // from 50 to 950.
            int start = viewWidth / 2 - maxValue * tickSpacing / 2;
            int y = viewHeight / 2;
            for (int i = 0; i <= maxValue; i++) {
                  // The outer quarters fade: with maxValue 90, maxValue / 4 is 22, so tick 0 gets
                  // alpha (1/22)*255 = 11 and tick 21 gets 255; the right side mirrors this.
                  if (i < maxValue / 4) {
                        tickPaint.setAlpha((int) ((i + 1f) / (maxValue / 4) * 255));
                  } else if (i > maxValue * 3 / 4) {
                        tickPaint.setAlpha((int) ((maxValue - i + 1f) / (maxValue / 4) * 255));
                  } else {
                        tickPaint.setAlpha(255);
                  }
                  // The middle tick is red and taller (8 dp against 5 dp); the colour is reset for
                  // every other tick because the paint is shared.
                  if (i == maxValue / 2) {
                        tickPaint.setColor(Color.RED);
                        canvas.drawLine(start + i * tickSpacing, y - DisplayUtils.dpToPx(8), start + i * tickSpacing, y + DisplayUtils.dpToPx(8), tickPaint);
                  } else {
                        tickPaint.setColor(tickColor);
                        canvas.drawLine(start + i * tickSpacing, y - DisplayUtils.dpToPx(5), start + i * tickSpacing, y + DisplayUtils.dpToPx(5), tickPaint);
                  }
            }
      }

      /**
       * 绘制指示
       *
       * @param canvas
       */
      private void drawIndicator(Canvas canvas) {
            int start = viewWidth / 2;
            scrollX = scroller.getFinalX();
            // With spacing 30, a final X of 44 rounds to value 1, giving tickIndex 46 when
            // maxValue is 90; the index is clamped to 0..maxValue, but the listener gets the
            // unclamped offset value, and only when the clamped index changes.
            int value = (int) Math.rint(scrollX * 1d / tickSpacing);
            int tickIndex = Math.max(Math.min(maxValue / 2 + value, maxValue), 0);
            if (currentValue != tickIndex) {
                  currentValue = tickIndex;
                  if (listener != null) {
                        listener.onScaleChanged(value);
                  }
            }
            int y = viewHeight / 2;
            // Drawn at the centre plus scrollX in content coordinates, which the view's own scroll
            // offsets.
            canvas.drawLine(start + scrollX, y - DisplayUtils.dpToPx(10), start + scrollX, y + DisplayUtils.dpToPx(10), indicatorPaint);
      }

      @Override
      protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            drawTicks(canvas);
            drawIndicator(canvas);
      }

      @Override
      protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            viewHeight = getMeasuredHeight();
            viewWidth = getMeasuredWidth();
            halfWidth = viewWidth / 2;
            startOffset = halfWidth - maxValue / 2 * tickSpacing;
      }

      /**
       * 目前是否允许滚动
       *
       * @param dx
       * @return
       */
      private boolean canScroll(int dx) {
            //当指示器在中间位置左侧
            if (currentValue < maxValue / 2) {
                  // Drags are blocked only at an end and only outward: dx <= 0 at tick 0 and dx >=
                  // 0 at tick maxValue, where dx = lastTouchX - x.
                  if (currentValue <= 0 && dx <= 0) {
                        return false;
                  }
            } else {
                  if (currentValue >= maxValue && dx >= 0) {
                        return false;
                  }
            }
            return true;
      }

      @Override
      public boolean onTouchEvent(MotionEvent event) {
            int x = (int) event.getX();
            // Any touch lets the next resetScroll take effect again.
            scrollReset = false;
            switch (event.getAction()) {
                  case MotionEvent.ACTION_DOWN:
                        // Stops any scroll still running, so the drag starts where the ruler is
                        // now.
                        if (scroller != null && !scroller.isFinished()) {
                              scroller.abortAnimation();
                        }
                        lastTouchX = x;
                        return true;
                  case MotionEvent.ACTION_MOVE:
                        //当前滑动的增量
                        int dX = lastTouchX - x;
                        lastTouchX = x;
                        if (canScroll(dX)) {
                              smoothScrollBy(dX, 0);
                        }
                        postInvalidate();
                        return true;
                  case MotionEvent.ACTION_UP:
                        // 未滑动前/滑动非极限定格到指定刻度
                        if (currentValue < 0) {
                              currentValue = 0;
                        }
                        if (currentValue > maxValue) {
                              currentValue = maxValue;
                        }
                        // Snaps the target to the exact tick position: currentValue 46 with
                        // maxValue 90 and spacing 30 gives 120.
                        scroller.setFinalX((currentValue - maxValue / 2) * tickSpacing);
                        postInvalidate();
                        return true;
            }
            // Other actions, such as cancel, go to the default handling.
            return super.onTouchEvent(event);
      }

      public void setOnScaleChangeListener(OnScaleChangeListener listener) {
            this.listener = listener;
      }

}

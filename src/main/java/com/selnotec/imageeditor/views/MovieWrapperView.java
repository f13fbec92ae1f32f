/*
 * A RelativeLayout whose layout pass ignores RelativeLayout placement rules and centres every
 * child at its measured size. Measuring is still done by RelativeLayout.
 */
package com.selnotec.imageeditor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class MovieWrapperView extends RelativeLayout{

    public MovieWrapperView(Context context) {
        super(context);
    }

    public MovieWrapperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MovieWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Coordinates are relative to this view. A child larger than the view gets a negative
        // offset and overflows equally on both sides. Example: a 500-wide child in a 300-wide
        // parent is placed at left -100.
        final int parentRight = getMeasuredWidth();
        final int parentBottom = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            int width = v.getMeasuredWidth();
            int height = v.getMeasuredHeight();
            //居中到父组件
            int leftMargin = (parentRight - width) / 2;
            int topMargin = (parentBottom - height) / 2;
            v.layout(leftMargin, topMargin, leftMargin + width, topMargin + height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured by RelativeLayout's usual rules; only their positions change.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

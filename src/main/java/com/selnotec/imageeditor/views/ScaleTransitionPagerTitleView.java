/*
 * Pager tab title that, on top of the parent's colour transition, scales between minScale and full
 * size as its page is entered or left.
 */
package com.selnotec.imageeditor.views;

import android.content.Context;

import com.selnotec.imageeditor.widget.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {
    private float minScale = 0.8f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {  // 进入
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // Linear from minScale at enterPercent 0 to 1 at enterPercent 1; with minScale 0.8, a
        // value of 0.5 gives 0.9.
        setScaleX(minScale + (1.0f - minScale) * enterPercent);
        setScaleY(minScale + (1.0f - minScale) * enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {   // 离开
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // The reverse of onEnter: full size at leavePercent 0, minScale at 1.
        setScaleX(1.0f + (minScale - 1.0f) * leavePercent);
        setScaleY(1.0f + (minScale - 1.0f) * leavePercent);
    }


    public float getMinScale() {
        return minScale;
    }

    /**
     * Only later onEnter and onLeave calls use the new value; the current scale stays as it is.
     */
    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }
}

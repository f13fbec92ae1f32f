/*
 * Frame that hosts one CommonNavigator and forwards page scroll and selection to it. Before
 * setNavigator is called, the forwarding calls do nothing.
 */
package com.selnotec.imageeditor.widget.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selnotec.imageeditor.widget.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * Tab strip container: holds a navigator and passes the pager's scroll and selection to it.
 */
public class MagicIndicator extends FrameLayout {
    /**
     * Stays null until setNavigator, which is why each forwarding call checks it first.
     */
    private CommonNavigator navigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(CommonNavigator navigator) {
        this.navigator = navigator;
        // Any earlier navigator is removed, so the frame holds at most one navigator child.
        removeAllViews();
        addView(navigator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void onPageScrolled(int position, float positionOffset) {
        // Only the position and the fractional offset are forwarded.
        if (navigator != null) navigator.onPageScrolled(position, positionOffset);
    }

    public void onPageSelected(int position) {
        if (navigator != null) navigator.onPageSelected(position);
    }
}

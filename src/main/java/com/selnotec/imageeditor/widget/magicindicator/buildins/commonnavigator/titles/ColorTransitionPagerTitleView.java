/*
 * Centred single-line tab title whose text colour is interpolated between a normal and a selected
 * colour. The navigator drives the interpolation through onEnter and onLeave with a fraction from
 * 0 to 1.
 */
package com.selnotec.imageeditor.widget.magicindicator.buildins.commonnavigator.titles;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import navigator.NavigatorTitleView;

/**
 * Tab title whose text colour blends from the normal to the selected colour as its page enters.
 */
public class ColorTransitionPagerTitleView extends TextView implements NavigatorTitleView {
    /**
     * A single evaluator shared by all instances, which works because ArgbEvaluator keeps no
     * per-call state.
     */
    private static final ArgbEvaluator EVALUATOR = new ArgbEvaluator();
    private int normalColor;
    private int selectedColor;

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        // Applied at once, so the title shows the normal colour until it is first entered.
        setTextColor(normalColor);
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        // A fraction of 0 gives the normal colour and 1 gives the selected colour; 0.5 blends the
        // two channel by channel.
        setTextColor((Integer) EVALUATOR.evaluate(enterPercent, normalColor, selectedColor));
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // The reverse blend: a fraction of 0 keeps the selected colour and 1 gives the normal
        // colour.
        setTextColor((Integer) EVALUATOR.evaluate(leavePercent, selectedColor, normalColor));
    }
}

/*
 * Horizontally scrolling row of title views, one per adapter item, that recolours the titles as
 * pages scroll. setAdjustMode must be called before setAdapter, because the layout params chosen
 * in setAdapter depend on it. On selection, a scrollable row smoothly centres the chosen title.
 */
package com.selnotec.imageeditor.widget.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import navigator.NavigatorAdapter;
import navigator.NavigatorTitleView;

/**
 * A row of title views from a NavigatorAdapter; the page being left fades out as the next fades in.
 * In adjust mode the titles share the full width, otherwise the row scrolls.
 */
public class CommonNavigator extends HorizontalScrollView {
    private LinearLayout titleContainer;
    private boolean adjustMode;
    /**
     * Cached from the adapter in setAdapter and used as the loop bound for title updates, so the
     * adapter's count must not change without calling setAdapter again.
     */
    private int count;

    public CommonNavigator(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        titleContainer = new LinearLayout(context);
        addView(titleContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
        // fillViewport stretches the container to the scroll view's width so the weighted titles
        // can share it.
        setFillViewport(adjustMode);
    }

    public void setAdapter(NavigatorAdapter adapter) {
        titleContainer.removeAllViews();
        count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Each title view the adapter returns must be a View and must also implement
            // NavigatorTitleView, because onPageScrolled casts it back.
            View title = (View) adapter.getTitleView(getContext(), i);
            // In adjust mode each title gets width 0 and weight 1, so all titles share the width
            // equally; otherwise each title takes its natural width.
            LinearLayout.LayoutParams lp = adjustMode
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            titleContainer.addView(title, lp);
        }
        // Marks the first page as selected as soon as the titles exist.
        onPageSelected(0);
    }

    /**
     * The page at position is leaving and the next page is entering by the same offset. For
     * example, with position 0 and offset 0.3, title 0 leaves by 0.3 and title 1 enters by 0.3.
     */
    public void onPageScrolled(int position, float positionOffset) {
        for (int i = 0; i < count; i++) {
            NavigatorTitleView title = (NavigatorTitleView) titleContainer.getChildAt(i);
            if (i == position) {
                title.onLeave(i, count, positionOffset, true);
            } else if (i == position + 1) {
                title.onEnter(i, count, positionOffset, true);
            } else {
                // Every other title is fully left, so it shows the normal state.
                title.onLeave(i, count, 1f, true);
            }
        }
    }

    public void onPageSelected(int position) {
        // Reuses the scroll path with offset 0, so the selected title is fully selected and all
        // others are fully left.
        onPageScrolled(position, 0f);
        View selected = titleContainer.getChildAt(position);
        if (selected != null && !adjustMode) {
            // Scrolls so the title is centred. For example, a title at left 500 and width 100 in a
            // 300-wide view scrolls to 500 - 100 = 400.
            smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
        }
    }
}

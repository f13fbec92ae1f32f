/*
 * Throttles clicks: a subclass supplies onThrottledClick, and onClick forwards a click only when
 * more than intervalMillis have passed since the last forwarded one, so dropped clicks don't
 * restart the wait.
 */
package com.selnotec.imageeditor.util;

import android.view.View;

import java.util.Calendar;

public abstract class ClickListener implements View.OnClickListener {

    // 间隔的毫秒数默认为600ms
    private int intervalMillis = 600;
    //上次点击的时间
    private long lastClickTime = 0;

    /**
     * 执行实际的点击事件回调
     *
     * @param v 控件对象
     */
    protected abstract void onThrottledClick(View v);

    public ClickListener() {
    }

    /**
     * 限制连续触发同个点击事件的间隔
     *
     * @param intervalMillis 间隔毫秒数
     */
    public ClickListener(int intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    /**
     * 点击事件回调
     *
     * @param v 控件对象
     */
    @Override
    public void onClick(View v) {
        // 检测两次点击的时间间隔
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // The comparison is strictly greater: with 600 ms, clicks at 1000, 1500 and 1700 forward
        // the first and third, and a click exactly 600 ms after a forwarded one is dropped.
        if (currentTime - lastClickTime > intervalMillis) {
            lastClickTime = currentTime;
            // 超过间隔时间才能进入
            onThrottledClick(v);
        }
    }
}

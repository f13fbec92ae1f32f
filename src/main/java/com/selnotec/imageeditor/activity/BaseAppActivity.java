package com.selnotec.imageeditor.activity;

import android.os.Bundle;

import event.EventTracker;

/**
 * Superclass of the screens that take part in app events: receives what EventTracker posts
 * while the screen is alive.
 */
public class BaseAppActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy. Subclasses overriding either method must call
        // super to keep the pair.
        EventTracker.register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so nothing is posted to a screen that is being torn
        // down.
        EventTracker.unregister(this);
        super.onDestroy();
    }

    public void initViews() {
    }

    public void initData() {
    }

    public void handleEvent(int action, Object obj) {
    }
}

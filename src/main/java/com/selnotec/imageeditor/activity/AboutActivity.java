/*
 * Shows the about screen. start() opens it from any activity, and onCreate fills the shared title
 * bar, makes its back arrow close the screen and writes the version name read through
 * AppVersionUtils.
 */
package com.selnotec.imageeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.util.AppVersionUtils;
import com.selnotec.imageeditor.util.ClickListener;

/**
 * About screen: the app's icon, name and version.
 */
public class AboutActivity extends BaseActivity {

    /**
     * Launches with a bare intent, because the screen reads no extras; any activity can open it
     * without preparing data.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.about_title);
        findViewById(R.id.img_return).setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_activity_about_version)).setText("版本号：V" + AppVersionUtils.getVersionName(this));
    }
}

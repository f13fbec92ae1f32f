/*
 * Shows a web page under a toolbar title, for links opened from the splash consent dialog. start
 * puts the title and URL into intent extras, and onCreate reads them back. initToolbar then sets
 * the title and back navigation, and initWebView loads the page and keeps further navigation
 * inside the WebView.
 */
package com.selnotec.imageeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.selnotec.imageeditor.R;

public class YinsiActivity extends BaseActivity {
    /**
     * Extra keys shared by start and onCreate; both sides must use these same constants.
     */
    public static final String EXTRA_TITLE = "DATA_TITLE";
    public static final String EXTRA_URL = "DATA_URL";
    public WebView webView;
    public TextView titleView;
    public String url = "";
    private Toolbar toolbar;
    private ActionBar actionBar;
    private String title = "";

    /**
     * Loads url, then enables JavaScript and turns off file access for this WebView.
     */
    private void initWebView() {
        //加载地址
        webView.loadUrl(url);
        WebSettings webSettings = webView.getSettings();
        //支持js
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);

        //防止调用系统自带浏览器
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this view rather
                // than passing the link to another app.
                view.loadUrl(url);
                return true;
            }
        });

    }

    /**
     * The action bar's own title is hidden, so the title text appears through the toolbar's title
     * view; the navigation icon acts as back.
     */
    private void initToolbar() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.actionbar_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(title);
        titleView.setText(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 调用方法
     *
     * @param context 调用的activity
     * @param title   页面标题
     * @param url     链接的url
     */
    public static void start(Activity context, String title, String url) {

        Intent intent = new Intent(context, YinsiActivity.class);
        // Nothing starts when url is null or empty; the title may still be empty.
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra(EXTRA_TITLE, title);
            intent.putExtra(EXTRA_URL, url);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yinsi);

        // The views must be found before initToolbar and initWebView use them.
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.toolbar_title);
        webView = findViewById(R.id.content);

        // Extras written by start replace the empty-string defaults.
        url = getIntent().getStringExtra(EXTRA_URL);
        title = getIntent().getStringExtra(EXTRA_TITLE);

        initToolbar();
        initWebView();
    }

}

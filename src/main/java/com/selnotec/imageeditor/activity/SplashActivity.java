/*
 * Runs the launch screen and decides whether a splash ad appears before MainActivity opens. On
 * first start it checks the network, then either shows the consent dialog or fetches a remote
 * switch config. The config text is stored through AdConfigStore and decides whether the ad SDKs
 * start and which splash path runs. A CSJ splash ad is tried first, with a GDT ad as a fallback
 * when the stored config allows it. Ad close, dismissal and failure callbacks call navigateToMain,
 * which starts MainActivity and finishes this activity.
 */
package com.selnotec.imageeditor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.util.AdConfigStore;
import com.selnotec.imageeditor.util.AdSdkInitializer;
import com.selnotec.imageeditor.util.AdSwitchApi;
import com.selnotec.imageeditor.util.AppVersionUtils;
import com.selnotec.imageeditor.util.BackgroundTask;
import com.selnotec.imageeditor.util.ClickListener;
import com.selnotec.imageeditor.util.CommonUtils;
import com.selnotec.imageeditor.util.HttpClientUtils;
import com.selnotec.imageeditor.util.NetworkUtil;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;
import com.umeng.commonsdk.UMConfigure;

public class SplashActivity extends BaseActivity {
    /**
     * Host view for both the CSJ and GDT splash views. It is looked up in setupViews and posted to
     * in onStart, so it must be set before onStart runs.
     */
    private FrameLayout splashContainer;
    /**
     * Built but not shown by showPrivacyDialog; startSplashFlow shows it and the agree button
     * dismisses it.
     */
    private AlertDialog privacyDialog;
    /**
     * Set by fetchGdtSplashAd before the fetch and read in onADLoaded to show the ad, so GDT
     * fetches must go through that method.
     */
    private SplashAD gdtSplashAd;
    private TTAdNative csjAdNative;
    /**
     * Holds the rendered ad that the close listener is attached to.
     */
    private CSJSplashAd csjSplashAd;
    /**
     * Guards onStart so the flow is posted once per activity instance.
     */
    private boolean splashFlowStarted;

    /**
     * Starts the GDT, CSJ (through AdSdkInitializer) and Umeng SDKs. It is called only from
     * loadRemoteConfig when the reply contains the kaiping key, so without that key none of these
     * SDKs start.
     */
    private void initSdks() {
        // Turns off install-status collection before the GDT SDK is initialized.
        GlobalSetting.setEnableCollectAppInstallStatus(false);
        GDTAdSdk.initWithoutStart(getApplicationContext(), getString(R.string.gdt_appid));
        // Start results are ignored; the splash flow does not wait for this callback.
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
            }

            @Override
            public void onStartFailed(Exception e) {
            }
        });

        AdSdkInitializer.init(getApplicationContext());

        UMConfigure.init(getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    /**
     * Picks a splash ad or goes straight to MainActivity based on stored flags. Example: ad shown
     * is true, needsUpdate is false, the cache has not expired and isSelfUpdateVendor is true,
     * which gives navigateToMain. If needsUpdate or isCacheExpired is true, the CSJ ad loads
     * whatever the vendor flag says.
     */
    private void decideSplashFlow() {
        // This flag is saved by loadRemoteConfig; false means the reply had no kaiping key, so no
        // ad is shown.
        if (!AdConfigStore.getInstance(this).isAdShown()) {
            navigateToMain();
        } else {
            if (AdConfigStore.getInstance(this).needsUpdate() || AdConfigStore.getInstance(this).isCacheExpired()) {
                loadCsjSplashAd();
            } else {
                if (!AdConfigStore.getInstance(this).isSelfUpdateVendor()) {
                    loadCsjSplashAd();
                } else {
                    navigateToMain();
                }
            }
        }
    }

    /**
     * Takes the ad manager from AdSdkInitializer, so initSdks must have run before this.
     */
    private void loadCsjSplashAd() {
        csjAdNative = AdSdkInitializer.getAdManager().createAdNative(this);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(getResources().getString(R.string.csj_kaiping))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        // Timeout in milliseconds passed to loadSplashAd; it bounds how long the splash waits for
        // CSJ.
        final int AD_TIME_OUT = 4000;
        csjAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            // Nothing is shown here; display waits for onSplashRenderSuccess.
            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                // Falls back to GDT only when the stored config text contains kaiping=CSJ-Y;
                // otherwise the app moves on with no ad.
                if(AdConfigStore.getInstance(SplashActivity.this).adConfigContains("kaiping=CSJ-Y")) {
                    loadGdtSplashAd();
                } else {
                    navigateToMain();
                }
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                // A render failure skips the GDT fallback and goes straight to MainActivity.
                navigateToMain();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                // A null ad leaves the screen as it is, without navigating.
                if (ad == null) {
                    return;
                }
                csjSplashAd = ad;
                // Clears the container first so an earlier view cannot stay under the new ad.
                splashContainer.removeAllViews();
                csjSplashAd.showSplashView(splashContainer);
                csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd ad) {
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd ad) {
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                        // Any close ends the splash, whatever closeType holds.
                        navigateToMain();
                    }
                });
            }
        }, AD_TIME_OUT);
    }

    private void loadGdtSplashAd() {
        // Fetches the ad without showing it and shows it once it has loaded. The final argument 0
        // is passed as fetchDelay to the SplashAD constructor.
        fetchGdtSplashAd(this, getResources().getString(R.string.gdt_kaiping), new SplashADListener() {
            @Override
            public void onADPresent() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADTick(long l) {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADDismissed() {
                // Dismissal and a missing ad both lead to MainActivity.
                navigateToMain();
            }

            @Override
            public void onNoAD(AdError adError) {
                navigateToMain();
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                // fetchAdOnly only loads the ad, so it is displayed here in the same container the
                // CSJ ad uses.
                gdtSplashAd.showAd(splashContainer);
            }
        }, 0);
    }

    /**
     * Blocking dialog for a missing network. Cancel finishes the activity. Retry reruns
     * startSplashFlow, which checks the network again and can show this dialog again.
     */
    private void showNetworkErrorDialog() {
        final androidx.appcompat.app.AlertDialog networkDialog = new androidx.appcompat.app.AlertDialog.Builder(SplashActivity.this)
                .setTitle("网络异常")
                .setMessage("网络连接异常将影响您的使用，请检查网络后再次重试！")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startSplashFlow(SplashActivity.this);
                    }
                })
                .setCancelable(false)
                .create();

        // Together with setCancelable(false), this leaves the two buttons as the only way to close
        // the dialog.
        networkDialog.setCanceledOnTouchOutside(false);
        networkDialog.show();

        // The buttons are available only after show(), so styling comes after it.
        networkDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
        networkDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.blue_dark));

        networkDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(18);
        networkDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
    }

    /**
     * Fetches the ad switch config for the current version code and stores it; the kaiping key in
     * the reply decides whether ads run.
     */
    private void loadRemoteConfig() {
        // The network is checked again because the agree button also reaches this method.
        if (!NetworkUtil.isNetworkAvailable(SplashActivity.this)) {
            showNetworkErrorDialog();
        } else {
            new BackgroundTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    // The request URL is built from the app's version code, passed through
                    // CommonUtils.trimToEmpty.
                    String url = AdSwitchApi.getAdSwitchConfig(CommonUtils.trimToEmpty(AppVersionUtils.getVersionCode(SplashActivity.this)));
                    return HttpClientUtils.getText(url);
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // The reply is stored before the check, so later adConfigContains calls, such
                    // as the CSJ fallback test, read this reply.
                    AdConfigStore.getInstance(SplashActivity.this).saveAdOpenConfig(CommonUtils.trimToEmpty(result));
                    // A reply containing kaiping= turns ads on: the SDKs start, the shown flag is
                    // saved as true and decideSplashFlow picks the path. Any other reply saves
                    // false and opens MainActivity.
                    if (CommonUtils.contains(result, "kaiping=")) {
                        initSdks();
                        AdConfigStore.getInstance(SplashActivity.this).saveAdShown(true);
                        decideSplashFlow();
                    } else {
                        AdConfigStore.getInstance(SplashActivity.this).saveAdShown(false);
                        navigateToMain();
                    }
                }
            }.execute();
        }
    }

    /**
     * Stores the SplashAD in gdtSplashAd before fetching, because onADLoaded shows the ad through
     * that field.
     */
    private void fetchGdtSplashAd(Activity activity, String posId, SplashADListener adListener, int fetchDelay) {
        gdtSplashAd = new SplashAD(activity, posId, adListener, fetchDelay);
        gdtSplashAd.fetchAdOnly();
    }

    /**
     * Builds the consent dialog without showing it; links in its text open in-app pages.
     */
    private void showPrivacyDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_window_yinsi, null);
        TextView tv_see = view.findViewById(R.id.tv_see);

        {
            // HTML text with two agreement links; Html.fromHtml turns each anchor into a URLSpan.
            StringBuffer sb = new StringBuffer("&nbsp;&nbsp;&nbsp;&nbsp;")
                    .append("1.我们会遵循本APP隐私政策收集使用信息，但不会仅因同意本APP隐私政策而采取强制捆绑的方式收集信息。<br/>")
                    .append("&nbsp;&nbsp;&nbsp;&nbsp;2.相机，相册，文件读写权限均不会默认开启，只有经过明示授权才会在为实现功能或服务时使用，不会在功能服务不需要时而通过您授权的权限收集信息。<br/><br/>")
                    .append("详看<a href='").append(CommonUtils.getUserAgreementUrl(this)).append("'>《用户协议》</a>和")
                    .append("<a href='").append(CommonUtils.getPrivacyPolicyUrl(this)).append("'>《隐私政策》</a>");

            Spanned spannedText = Html.fromHtml(sb.toString());

            tv_see.setText(spannedText);
        }

        tv_see.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = tv_see.getText();
        // Each URLSpan is replaced by a PrivacyLinkSpan over the same range. A tap then opens
        // YinsiActivity with a title instead of using the default link handling.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) tv_see.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();// should clear old spans
            for (URLSpan url : urls) {
                // The title is derived from the link's file name; any other URL gets an empty
                // title.
                PrivacyLinkSpan myURLSpan = new PrivacyLinkSpan(getAgreementTitle(url.getURL()), url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tv_see.setText(style);
        }

        view.findViewById(R.id.btn_agree).setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Without a network the dialog stays open and only a toast appears.
                if (!NetworkUtil.isNetworkAvailable(SplashActivity.this)) {
                    Toast.makeText(SplashActivity.this, "无网络，请检查手机能否上网", Toast.LENGTH_SHORT).show();
                } else {
                    // Agreeing stores false in the privacy flag. startSplashFlow shows this dialog
                    // only while that flag reads true.
                    AdConfigStore.getInstance(SplashActivity.this).savePrivacyAccepted(false);
                    privacyDialog.dismiss();
                    loadRemoteConfig();
                }
            }
        });

        TextView tv_notagree = view.findViewById(R.id.btn_notagree);
        tv_notagree.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //下划线
        // Declining closes the activity without loading the config or any ads.
        view.findViewById(R.id.btn_notagree).setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                finish();
            }
        });

        // The dialog is not cancelable, so only its two buttons close it.
        privacyDialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create();

        // A transparent window background lets the inflated layout supply the dialog's look.
        privacyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Link span that checks the network, then opens its URL in YinsiActivity under its title.
     */
    private class PrivacyLinkSpan extends ClickableSpan {
        private String url;
        private String title;

        public PrivacyLinkSpan(String title, String url) {
            this.url = url;
            this.title = title;
        }

        @Override
        public void onClick(View widget) {
            if (!NetworkUtil.isNetworkAvailable(SplashActivity.this)) {
                Toast.makeText(SplashActivity.this, "无网络，请检查手机能否上网", Toast.LENGTH_SHORT).show();
            } else {
                YinsiActivity.start(SplashActivity.this, title, url);
            }
        }
    }

    /**
     * Maps a link to its title by file suffix: yhxy.html gives the user agreement title, ystk.html
     * gives the privacy policy title, and any other URL gives an empty string.
     */
    private String getAgreementTitle(String url) {
        String title = "";

        if (url.endsWith("yhxy.html")) {
            title = "用户协议";
        }

        if (url.endsWith("ystk.html")) {
            title = "隐私政策";
        }

        return title;
    }

    /**
     * Called from onCreate after setContentView. It builds the dialog and caches the container
     * that onStart posts to.
     */
    public void setupViews() {
        showPrivacyDialog();
        splashContainer =  findViewById(R.id.splash_container);
    }

    /**
     * Finishing after the start keeps the splash out of the back stack; the slide animations
     * replace the default transition.
     */
    protected void navigateToMain() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // When a launcher intent reaches an activity that is not the root of its task, the app is
        // already running. Finishing here returns the user to the existing task instead of showing
        // a second splash.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        // Reached only on a fresh launch; setupViews needs this layout to find splashContainer.
        setContentView(R.layout.activity_splash);

        setupViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home key events are consumed here and are not passed on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Posting defers the flow until the view is attached. It runs on the first onStart only,
        // so a return from YinsiActivity, an ad's page or Home does not start it again.
        if (splashFlowStarted) {
            return;
        }
        splashFlowStarted = true;
        splashContainer.post(new Runnable() {
            @Override
            public void run() {
                startSplashFlow(SplashActivity.this);
            }
        });
    }

    /**
     * Entry point from onStart and the Retry button. Without a network it shows the error dialog;
     * otherwise the privacy flag chooses between the consent dialog and loading the remote config.
     */
    public void startSplashFlow(Activity activity) {
        if (!NetworkUtil.isNetworkAvailable(SplashActivity.this)) {
            showNetworkErrorDialog();
        } else {
            // While the flag reads true, a timestamp is saved and the consent dialog is shown; the
            // agree button then stores false and calls loadRemoteConfig.
            if (AdConfigStore.getInstance(SplashActivity.this).isPrivacyAccepted()) {
                AdConfigStore.getInstance(SplashActivity.this).saveTimecode(
                        CommonUtils.currentTimestamp());
                privacyDialog.show();
            } else {
                loadRemoteConfig();
            }
        }
    }
}

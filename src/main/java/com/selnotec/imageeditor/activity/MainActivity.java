/*
 * Hosts the app's three tabs in a ViewPager kept in step with a RadioGroup. Shortly after creation
 * it runs an update check that either opens an update dialog or loads a full-screen ad. The update
 * path runs from the dialog's confirm button through an install-permission check to binding
 * DownloadService, whose progress callbacks drive the dialog, and ends by installing the
 * downloaded APK. The two ad loaders fall back to each other on failure when the remote ad config
 * holds the matching key. One Handler from ContextHandler runs the delayed work, and onDestroy
 * releases it and unbinds the service if it is still bound.
 */
package com.selnotec.imageeditor.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.fragment.HomeFragment;
import com.selnotec.imageeditor.fragment.SettingFragment;
import com.selnotec.imageeditor.fragment.WorksFragment;
import com.selnotec.imageeditor.util.AdConfigStore;
import com.selnotec.imageeditor.util.AdSdkInitializer;
import com.selnotec.imageeditor.util.AppDirectory;
import com.selnotec.imageeditor.util.AppVersionUtils;
import com.selnotec.imageeditor.util.CacheUtil;
import com.selnotec.imageeditor.util.ClickListener;
import com.selnotec.imageeditor.util.CommonUtils;
import com.selnotec.imageeditor.util.ContextHandler;
import com.selnotec.imageeditor.util.DownloadService;
import com.selnotec.imageeditor.util.NetworkUtil;
import com.selnotec.imageeditor.widget.MyNumberProgressBar;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.io.File;

/**
 * The fragments array and the three typed fragment fields must refer to the same instances; the
 * pager adapter keeps them aligned after a recreation.
 */
public class MainActivity extends BaseAppActivity {

    /**
     * Assigned in initViews, so it is null before onCreate reaches that call and again after
     * onDestroy.
     */
    private Handler handler;

    private AlertDialog updateDialog;

    /**
     * These views exist only after showUpdateDialog has set the dialog's content; startApkDownload
     * and the download listener use them, so neither may run before the dialog is built.
     */
    private TextView cancelButton;
    private TextView sureButton;
    private TextView contentText;
    private MyNumberProgressBar progressBar;

    /**
     * Taken from bindService's return value and cleared when the download fails, completes or the
     * activity is destroyed; it guards the completion branch and the unbind in onDestroy.
     */
    private boolean isBound;
    /**
     * Set when the download reports 100 percent; from then on the confirm button installs instead
     * of downloading.
     */
    private boolean apkReady = false;

    private HomeFragment homeFragment = new HomeFragment();

    private WorksFragment worksFragment = new WorksFragment();

    private SettingFragment settingFragment = new SettingFragment();

    private TTAdNative adNative;
    private UnifiedInterstitialAD interstitialAd;

    /**
     * Page order is tab order: index 0 home, 1 works, 2 setting, matching the radio buttons and
     * both switch statements in initViews.
     */
    public Fragment[] fragments = {homeFragment, worksFragment, settingFragment};
    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private RadioButton homeRadio;
    private RadioButton worksRadio;
    private RadioButton settingRadio;

    /**
     * Starting at 0 means the first back press always shows the exit toast, because the current
     * time minus 0 is far above 2000 ms.
     */
    private long lastBackPressTime = 0;

    /**
     * Set by the ad's download listener while an app download is active and cleared when it goes
     * idle.
     */
    private boolean adDownloading = false;

    /**
     * Posted 10 ms after onCreate. The dialog opens only when the config holds both canUpdate=Y
     * and tipsUpdate=Y; otherwise checkUpdate decides about the ad, so one run of this task never
     * leads to both.
     */
    private Runnable updateCheckTask = new Runnable() {

        @Override
        public void run() {

            if (AdConfigStore.getInstance(MainActivity.this).adConfigContains("canUpdate=Y")
                    && AdConfigStore.getInstance(MainActivity.this).adConfigContains("tipsUpdate=Y")) {
                showUpdateDialog();
            } else {
                checkUpdate();
            }
        }
    };

    /**
     * Posted with a 10 ms delay rather than run inline, so the cache directory is cleared once the
     * handler processes its queue instead of during onCreate.
     */
    private void scheduleCacheCleanup() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                CacheUtil.clearCache(new File(AppDirectory.getInstance().getCacheDir()));
            }
        }, 10);
    }

    /**
     * Returns false at the first PERMISSION_DENIED; for example {GRANTED, DENIED} gives false and
     * {GRANTED} gives true.
     */
    private boolean allGranted(int[] grantResults) {

        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        // An interrupted request gives no results, which is no grant.
        return grantResults.length > 0;
    }

    /**
     * From API 26 installing an APK needs the install-unknown-apps permission; when it is missing
     * a request with code 1023 is made and the answer arrives in onRequestPermissionsResult,
     * otherwise the download starts at once. Below API 26 the download starts without a check.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestInstallPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (!this.getPackageManager().canRequestPackageInstalls()) {
                requestPermissions(new String[]{android.Manifest.permission.REQUEST_INSTALL_PACKAGES}, 1023);
            } else {
                startApkDownload();
            }
        } else {
            startApkDownload();
        }
    }

    /**
     * Returns silently when the downloaded file is absent. From API 24 a file URI may not be
     * handed to another app, so the file is shared through FileProvider with a read grant; the
     * authority string must match the provider declared for the app.
     */
    private void installApk() {

        File apkFile = new File(DownloadService.downloadDir + DownloadService.apkFileName);
        if (!apkFile.exists()) {
            return;
        }

        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri apkUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            apkUri = FileProvider.getUriForFile(getApplicationContext(), "com.selnotec.imageeditor.fileprovider", apkFile);
        } else {
            apkUri = Uri.fromFile(apkFile);
        }

        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        startActivity(installIntent);
    }

    /**
     * Chooses the ad unit id from the build channel after trimming it: two named channels get
     * their own string resources and every other channel uses the default id.
     */
    private void loadCsjFullScreenAd() {


        String channel = CommonUtils.trimToEmpty(AppVersionUtils.getChannel(this));
        String adId = "";

        if (channel.equals("oppo")) {
            adId = getResources().getString(R.string.csj_home_chaping_oppo);
        } else if (channel.equals("huawei")) {
            adId = getResources().getString(R.string.csj_home_chaping_huawei);
        } else {
            adId = getResources().getString(R.string.csj_home_chaping);
        }

        adNative = AdSdkInitializer.getAdManager().createAdNative(MainActivity.this);

        // Asks for a vertical full-screen video with deep links allowed; the 500 by 500 express
        // size is passed as given.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setOrientation(TTAdConstant.VERTICAL)
                .setAdLoadType(TTAdLoadType.LOAD)
                .setExpressViewAcceptedSize(500, 500)
                .build();

        // The ad is shown from onFullScreenVideoCached once its video is cached, not at load time;
        // onFullScreenVideoAdLoad only attaches listeners.
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

            @Override
            public void onError(int code, String message) {

                // Falls back to the other network only when the config holds home_chaping=CSJ-Y;
                // with the key absent a failed load shows nothing.
                if (AdConfigStore.getInstance(MainActivity.this).adConfigHasKey("home_chaping=CSJ-Y")) {
                    loadGdtInterstitialAd();
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd videoAd) {

                videoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    @Override
                    public void onAdClose() {

                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });

                // Only the active and idle callbacks change state here, toggling adDownloading.
                videoAd.setDownloadListener(new TTAppDownloadListener() {

                    @Override
                    public void onIdle() {
                        adDownloading = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                        if (!adDownloading) {
                            adDownloading = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {

                    }

                });
            }

            @Override
            public void onFullScreenVideoCached() {

            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd videoAd) {
                // This is the only place the full-screen ad is shown, so an ad whose video never
                // caches is never displayed.
                videoAd.showFullScreenVideoAd(MainActivity.this, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            }
        });
    }

    /**
     * Builds the interstitial with its listener, mutes video, then calls loadAD; the ad is shown
     * from onRenderSuccess through the interstitialAd field, which is assigned before loadAD can
     * trigger any callback.
     */
    private void loadGdtInterstitialAd() {

        String adId = getResources().getString(R.string.gdt_home_chaping);

        interstitialAd = new UnifiedInterstitialAD(this, adId, new UnifiedInterstitialADListener() {

            @Override
            public void onADReceive() {

            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onNoAD(AdError adError) {

                // Mirrors the full-screen loader: home_chaping=GDT-Y enables the switch to
                // loadCsjFullScreenAd when no ad is available.
                if (AdConfigStore.getInstance(MainActivity.this).adConfigHasKey("home_chaping=GDT-Y")) {
                    loadCsjFullScreenAd();
                }
            }

            @Override
            public void onADOpened() {

            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onADClicked() {

            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADClosed() {

            }

            @Override
            public void onRenderSuccess() {
                // Shown only after rendering succeeds; a render failure leaves the ad unshown.
                interstitialAd.show();
            }

            @Override
            public void onRenderFail() {

            }
        });

        // Both autoplay and the detail page start muted.
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(true)
                .setDetailPageMuted(true)
                .build();

        interstitialAd.setVideoOption(videoOption);
        interstitialAd.loadAD();
    }

    /**
     * Does nothing unless isAdShown is true. Then the ad loads when an update is needed or the
     * cache has expired, and otherwise only for a vendor that is not high-risk; so with ads
     * enabled the single case that skips it is no update, fresh cache and a high-risk vendor.
     */
    private void checkUpdate() {

        if (!AdConfigStore.getInstance(this).isAdShown()) {
            return;
        }

        if (AdConfigStore.getInstance(this).needsUpdate() || AdConfigStore.getInstance(this).isCacheExpired()) {
            loadCsjFullScreenAd();
        } else {

            if (!AdConfigStore.getInstance(this).isHighRiskVendor()) {
                loadCsjFullScreenAd();
            }
        }
    }

    /**
     * On connection it registers a progress listener on the service; progress drives the dialog,
     * with -1 meaning failure and 100 or more meaning done, and both end states unbind and
     * re-enable the buttons.
     */
    private ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((DownloadService.DownloadBinder)service).getService().setListener(
                    new DownloadService.DownloadProgressListener() {
                        @Override
                        public void onProgress(int progress) {
                            progressBar.setProgress(progress);

                            // 下载失败
                            if (progress == -1) {
                                contentText.setText("下载出现问题，请重试.");
                                cancelButton.setEnabled(true);
                                sureButton.setEnabled(true);
                                sureButton.setText("立即升级");
                                // Unbinding ends this download's connection, so a retry through
                                // startApkDownload binds afresh.
                                unbindService(downloadConnection);
                                isBound = false;
                            }

                            if (progress >= 100) {
                                // Because this branch clears isBound, it runs once even if the
                                // service reports 100 more than once.
                                if (isBound) {
                                    contentText.setText("新版本的安装包下载完成！");
                                    unbindService(downloadConnection);
                                    isBound = false;
                                    cancelButton.setEnabled(true);
                                    apkReady = true;
                                    sureButton.setEnabled(true);
                                    sureButton.setText("点击安装");
                                }
                            }
                        }
                    });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Needs showUpdateDialog to have run, since it disables the dialog buttons and reveals the
     * bar; the URL comes from the ad config and both buttons stay disabled until the listener
     * reports failure or completion.
     */
    private void startApkDownload() {

        String downloadAddress = AdConfigStore.getInstance(this).getDownApkUrl();
        bindDownloadService(downloadAddress);
        cancelButton.setEnabled(false);
        sureButton.setEnabled(false);
        sureButton.setText("下载中...");
        progressBar.setVisibility(View.VISIBLE);
    }


    /**
     * isBound records whether the bind request was accepted, not whether the service has connected
     * yet.
     */
    public void bindDownloadService(String downloadUrl) {

        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("url", downloadUrl);
        isBound = bindService(intent, downloadConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Only schedules the cache cleanup; any ad load starts later from updateCheckTask.
     */
    public void initAds() {
        scheduleCacheCleanup();
    }

    /**
     * Must run before anything uses handler, which it assigns. Pager and radio group are wired
     * both ways: swiping checks the matching radio button and checking a button moves the pager.
     */
    public void initViews() {

        handler = ContextHandler.getInstance(this);

        // 初始化控件
        viewPager = findViewById(R.id.view_pager);
        radioGroup = findViewById(R.id.radioGroup);
        homeRadio = findViewById(R.id.homeRBtn);
        worksRadio = findViewById(R.id.worksRBtn);
        settingRadio = findViewById(R.id.settingRBtn);

        // 绑定视图适配器，创建对应fragment.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragmentsPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Checking a radio fires the group's listener, which asks for the same page again;
                // selecting the page already shown does not fire onPageSelected, so the two
                // listeners do not loop.
                switch (position) {

                    case 0:
                        homeRadio.setChecked(true);
                        break;

                    case 1:
                        worksRadio.setChecked(true);
                        break;

                    case 2:
                        settingRadio.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {

                    case R.id.homeRBtn:
                        viewPager.setCurrentItem(0);
                        break;

                    case R.id.worksRBtn:
                        viewPager.setCurrentItem(1);
                        break;

                    case R.id.settingRBtn:
                        viewPager.setCurrentItem(2);
                        break;
                }
            }
        });

        viewPager.setCurrentItem(0);
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch. The custom layout is installed
     * after show() because AlertDialog sets its own content when first shown, which would replace
     * a layout set earlier.
     */
    public void showUpdateDialog() {

        this.updateDialog = new AlertDialog.Builder(this).create();
        updateDialog.setCancelable(false);

        if (!isFinishing()) {
            updateDialog.show();
        }

        Window window = updateDialog.getWindow();
        window.setContentView(R.layout.alertdialog_update_app);

        progressBar = window.findViewById(R.id.number_bar);
        progressBar.setVisibility(View.INVISIBLE);

        contentText = window.findViewById(R.id.tv_content);
        contentText.setText("发现新版本，请升级到最新版。");

        sureButton = window.findViewById(R.id.tv_sure);

        window.findViewById(R.id.tv_guanwang).setVisibility(View.GONE);

        cancelButton = window.findViewById(R.id.tv_cancle);
        cancelButton.setText("下次再说");

        // With mustUpdate=Y the cancel button is hidden, and since the dialog is not cancelable
        // the only way out is to upgrade.
        if (AdConfigStore.getInstance(this).adConfigContains("mustUpdate=Y")) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }

        cancelButton.setOnClickListener(new ClickListener() {

            @Override
            public void onThrottledClick(View view) {
                updateDialog.cancel();
            }
        });

        sureButton.setText("立即升级");
        sureButton.setOnClickListener(new ClickListener() {

            @Override
            public void onThrottledClick(View view) {

                // Checks run in this order: no network shows a toast and stops, a finished
                // download installs, otherwise Marshmallow and later check the install permission
                // first while older systems download directly.
                if (!NetworkUtil.isNetworkAvailable(MainActivity.this)) {
                    Toast.makeText(MainActivity.this, getString(R.string.toast_048), Toast.LENGTH_SHORT).show();
                } else {

                    if (apkReady) {
                        installApk();
                    } else {

                        if (CommonUtils.isMarshmallowOrLater()) {
                            requestInstallPermission();
                        } else {
                            startApkDownload();
                        }
                    }
                }
            }
        });
    }

    /**
     * Action 1001 reloads the works list and other actions are ignored; it goes through the
     * worksFragment field, which the adapter keeps pointing at the shown page.
     */
    @Override
    public void handleEvent(int action, Object object) {

        if (action == 1001) {
            worksFragment.loadRecords();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The unknown-sources settings page (1100 from the settings tab, 1200 from here) may answer
        // with a cancelled result even when installs were allowed, so the permission decides.
        boolean installsAllowed = (requestCode == 1100 || requestCode == 1200)
                && getPackageManager().canRequestPackageInstalls();
        if (resultCode == RESULT_OK || installsAllowed) {

            // Code 1100 is passed on to the settings fragment; code 1200 restarts the download
            // that the missing permission had stopped.
            if (requestCode == 1100) {

                if (settingFragment != null) {
                    settingFragment.onActivityResult(requestCode, resultCode, data);
                }
            } else if (requestCode == 1200) {
                startApkDownload();
            }
        }
    }

    /**
     * Starting the home screen moves the task to the background instead of finishing this
     * activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews creates the handler that initAds and the posted update check
        // both use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        initAds();
        handler.postDelayed(updateCheckTask, 10);
    }

    @Override
    public void onDestroy() {

        // The pending update check is removed before the handler reference is dropped, and a
        // still-bound download is unbound so the connection does not outlive the activity.
        handler.removeCallbacks(updateCheckTask);
        handler = null;
        if (isBound) {
            unbindService(downloadConnection);
            isBound = false;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Two presses within 2000 ms exit. Example: a press at 10000 ms shows the toast and stores
        // 10000; a press at 11500 differs by 1500, so the activity finishes and the process exits,
        // while a press at 12500 differs by 2500 and shows the toast again. Returning true
        // consumes the key so default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(this, "再点击一次退出应用", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see the latest launch rather than the
        // first.
        setIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Answers only request 1023. A grant starts the download; otherwise a non-cancelable
        // dialog offers the unknown-sources settings page, whose outcome comes back to
        // onActivityResult with code 1200.
        if (requestCode == 1023) {

            if (allGranted(grantResults)) {
                startApkDownload();
            } else {

                AlertDialog permissionDialog = new AlertDialog.Builder(this)
                        .setTitle("权限申请")
                        .setMessage("需要开启【未知来源-允许安装来自未知来源的应用】权限，程序才能完成升级.")
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.go2open), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Uri packageUri = Uri.parse("package:" + getPackageName());
                                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                                startActivityForResult(intent, 1200);
                            }
                        })
                        .setNegativeButton(getString(R.string.next_time_notify), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();

                // Styling must follow show(), because AlertDialog creates its buttons only when
                // shown and getButton returns null before that.
                permissionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18.0f);
                permissionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.blue_dark));

                permissionDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(18.0f);
                permissionDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
            }
        }
    }

    /**
     * Serves the fragments array in order; FragmentPagerAdapter calls getItem only when the
     * fragment manager holds no saved fragment for that position.
     */
    private class FragmentsPagerAdapter extends FragmentPagerAdapter {

        FragmentsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a recreation the fragment manager hands back the page it restored rather than
            // the new one in fragments, so the fields follow the page that is shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // handleEvent and onActivityResult reach the pages through these fields, so they must
            // hold the instance actually on screen.
            fragments[position] = fragment;
            if (fragment instanceof WorksFragment) {
                worksFragment = (WorksFragment) fragment;
            } else if (fragment instanceof SettingFragment) {
                settingFragment = (SettingFragment) fragment;
            }
            return fragment;
        }
    }
}

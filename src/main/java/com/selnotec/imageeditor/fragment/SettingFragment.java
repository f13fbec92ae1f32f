/*
 * Builds the settings screen, wiring each row to an action such as clearing the cache, opening the
 * policy pages or the app's system settings, and runs an in-app update flow from the version row.
 * showUpdateDialog creates the update dialog and stores its views in fields. startDownload, the
 * permission callback and the service listener all write to those same fields later, so the dialog
 * must exist before any download begins. A download is a bound DownloadService whose progress
 * callback drives the dialog's bar and buttons and unbinds on completion or failure. The bound and
 * downloadComplete flags are shared by these paths and by onDestroy.
 */
package com.selnotec.imageeditor.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.activity.AboutActivity;
import com.selnotec.imageeditor.activity.YinsiActivity;
import com.selnotec.imageeditor.util.AdConfigStore;
import com.selnotec.imageeditor.util.CacheUtil;
import com.selnotec.imageeditor.util.ClickListener;
import com.selnotec.imageeditor.util.CommonUtils;
import com.selnotec.imageeditor.util.DownloadService;
import com.selnotec.imageeditor.util.NetworkUtil;
import com.selnotec.imageeditor.util.ToastUtil;
import com.selnotec.imageeditor.widget.MyNumberProgressBar;

import java.io.File;
import java.util.Objects;

public class SettingFragment extends AttachFragment {

    private TextView websiteButton; // 前往官网按钮
    /**
     * Request code passed to requestPermissions for the install-packages permission and matched
     * again in onRequestPermissionsResult; results with any other code are ignored there.
     */
    private static final int INSTALL_REQUEST_CODE = 1023;
    private LinearLayout shareLayout; // 分享布局
    private LinearLayout userAgreementLayout; // 用户协议布局
    private LinearLayout privacyLayout; // 隐私政策布局
    private LinearLayout permissionLayout; // 权限设置布局
    private LinearLayout cleanCacheLayout; // 清理缓存布局
    private TextView cacheSizeText; // 缓存大小文本
    private LinearLayout versionLayout; // 版本信息布局
    private TextView versionText; // 版本信息文本
    /**
     * Set only in initViews from the stored config; showUpdateDialog builds the dialog only when
     * it is true and otherwise shows a toast.
     */
    private boolean canUpdate = false; // 是否可更新的标志
    /**
     * This and the next three view fields are assigned only by showUpdateDialog and are null until
     * then; startDownload and the download listener write to them, so the dialog must be built
     * first.
     */
    private TextView cancelButton; // 取消按钮
    private TextView contentText; // 内容文本
    private TextView sureButton; // 确定按钮
    private MyNumberProgressBar progressBar; // 进度条
    /**
     * Holds the return value of bindService and is cleared whenever the listener or onDestroy
     * unbinds, so unbindService is called only while it is true.
     */
    private boolean bound; // 绑定状态
    private LinearLayout aboutLayout; // 关于布局
    private LinearLayout kefuLayout;

    /**
     * Once true, the dialog's confirm button installs the downloaded file instead of starting a
     * new download; nothing in this class sets it back to false.
     */
    private boolean downloadComplete = false; // 下载完成标志

    private AlertDialog updateDialog; // 更新对话框

    // 服务连接
    private ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        // On connect, gets the service instance through the binder and registers a progress
        // listener on it; that listener drives the dialog until the download ends.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((DownloadService.DownloadBinder) service).getService().setListener(new DownloadService.DownloadProgressListener() {
                @Override
                public void onProgress(final int percent) {
                    // The value goes to the bar before any check, so the failure value -1 is also
                    // passed to it.
                    progressBar.setProgress(percent);
                    // -1 marks a failed download: both buttons are re-enabled, the confirm button
                    // gets its start label back so the user can retry, and the service is unbound.
                    if (percent == -1) {
                        contentText.setText("下载出现问题，请重试.");
                        cancelButton.setEnabled(true);
                        sureButton.setEnabled(true);
                        sureButton.setText("立即升级");
                        getActivity().unbindService(downloadConnection);
                        bound = false;
                    }
                    // Checking bound makes the completion branch run at most once per binding; for
                    // example, two reports of 100 produce one unbind, and the second report only
                    // sets the bar.
                    if (percent >= 100 && bound) {
                        contentText.setText("新版本的安装包下载完成！");
                        getActivity().unbindService(downloadConnection);
                        bound = false;
                        cancelButton.setEnabled(true);
                        downloadComplete = true;
                        sureButton.setEnabled(true);
                        sureButton.setText("点击安装");
                    }
                }
            });
        }
    };

    /**
     * 开始下载
     */
    private void startDownload() {
        // Needs showUpdateDialog to have run, since the buttons and progress bar changed below are
        // that dialog's views. The APK URL from the config store reaches the service as the intent
        // extra named url.
        bindDownloadService(AdConfigStore.getInstance(getActivity()).getDownApkUrl());
        // Both buttons stay disabled until the listener reports completion or failure, so a second
        // download cannot be started from the dialog meanwhile.
        cancelButton.setEnabled(false);
        sureButton.setEnabled(false);
        sureButton.setText("下载中...");
        progressBar.setVisibility(View.VISIBLE);
    }

    // 检查安装权限
    @TargetApi(Build.VERSION_CODES.M)
    private void checkInstallPermission() {
        // Only from Android O onward is the install permission granted per app and checked with
        // canRequestPackageInstalls; on older versions the download starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getActivity().getPackageManager().canRequestPackageInstalls()) {
                // The answer arrives in onRequestPermissionsResult under INSTALL_REQUEST_CODE,
                // which either starts the download or explains how to allow installs.
                requestPermissions(new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"}, INSTALL_REQUEST_CODE);
            } else {
                startDownload();
            }
        } else {
            startDownload();
        }
    }

    /**
     * Returns true only when the array is non-empty and holds no denied result; for example
     * {GRANTED} gives true, {GRANTED, DENIED} gives false and {} gives false.
     */
    private boolean allGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        // An interrupted request gives no results, which is no grant.
        return grantResults.length > 0;
    }

    private void initData() {

    }

    private void initViews(View view) {


        cacheSizeText = view.findViewById(R.id.cache); // 获取缓存大小文本
        // The cache size is read once when the view is built; requireNonNull throws if the
        // fragment has no context at that point.
        cacheSizeText.setText(CacheUtil.getCacheSize(Objects.requireNonNull(getContext()))); // 设置缓存大小
        versionText = view.findViewById(R.id.version); // 获取版本信息文本
        // Updates are offered only when the config store contains the marker text; otherwise
        // canUpdate stays false and the version label keeps its layout text.
        if (AdConfigStore.getInstance(getActivity()).adConfigContains("canUpdate=Y")) {
            canUpdate = true;
            versionText.setText("有新版本，点击升级"); // 设置版本信息
        }

        shareLayout = view.findViewById(R.id.lly_share); // 获取分享布局
        shareLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // The share row shows only a toast and starts nothing else.
                ToastUtil.show(getActivity(), getString(R.string.toast_158)); // 显示提示信息
            }
        });

        userAgreementLayout = view.findViewById(R.id.lly_yhxy); // 获取用户协议布局
        userAgreementLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                YinsiActivity.start(getActivity(), getString(R.string.toast_036), CommonUtils.getUserAgreementUrl(getActivity())); // 启动隐私活动
            }
        });

        privacyLayout = view.findViewById(R.id.lly_yszc); // 获取隐私政策布局
        privacyLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                YinsiActivity.start(getActivity(), getString(R.string.toast_039), CommonUtils.getPrivacyPolicyUrl(getActivity())); // 启动隐私活动
            }
        });

        permissionLayout = view.findViewById(R.id.lly_power); // 获取权限设置布局
        permissionLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Opens the system details page for this app's own package, where its permissions
                // can be changed.
                openAppSettings(getActivity()); // 打开应用程序设置页面
            }
        });

        cleanCacheLayout = view.findViewById(R.id.lly_cleancache); // 获取清理缓存布局
        cleanCacheLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                CacheUtil.clearCache(getActivity()); // 清理缓存
                // The label is set to zero directly rather than being measured again after the
                // clear.
                cacheSizeText.setText("0.00MB"); // 设置缓存大小
                Toast.makeText(getActivity(), getString(R.string.toast_046), Toast.LENGTH_SHORT).show(); // 显示提示信息
            }
        });

        versionLayout = view.findViewById(R.id.lly_version); // 获取版本信息布局
        versionLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Without a network the dialog is never built; with one, showUpdateDialog chooses
                // between the update dialog and a no-update toast.
                if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), getString(R.string.toast_048), Toast.LENGTH_SHORT).show(); // 显示提示信息
                    return;
                }
                showUpdateDialog(); // 显示更新对话框
            }
        });
        kefuLayout = view.findViewById(R.id.kefu_layout);
        kefuLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // Copies a fixed number to the clipboard as plain text with no label, then
                // confirms with a toast.
                ClipboardManager clipboard = (ClipboardManager) hostActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText(null, "12345678");
                clipboard.setPrimaryClip(clipData);
                Toast.makeText(hostActivity, "QQ号已复制", Toast.LENGTH_SHORT).show();

            }
        });
        aboutLayout = view.findViewById(R.id.lly_about); // 获取关于布局
        aboutLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View v) {
                AboutActivity.start(getActivity()); // 启动关于活动
            }
        });
    }

    /**
     * 安装APK
     */
    private void installApk() {
        // The path is the service's static directory and file name joined with no separator added,
        // so downloadDir must end with one; if no file is there, the method returns without doing
        // anything.
        File file = new File(DownloadService.downloadDir + DownloadService.apkFileName);
        if (!file.exists()) {
            return;
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            // From Android N, sharing a file URI with another app throws, so a FileProvider
            // content URI is used and read access is granted to the installer; older versions use
            // the plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(getActivity().getApplicationContext(), "com.example.imageeditorfileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            // The APK MIME type lets the system's package installer handle the intent.
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            getActivity().startActivity(intent);
        }
    }

    /**
     * 打开应用程序设置页面
     *
     * @param activity 当前Activity对象
     */
    private void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI makes the settings screen open this app's own entry.
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        activity.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // A download still running is let go with the screen, so the service no longer holds it.
        if (bound) {
            getActivity().unbindService(downloadConnection);
            bound = false;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result delivered to this fragment starts the download again, whatever its request
        // or result code.
        super.onActivityResult(requestCode, resultCode, data);
        startDownload();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with no parent, so no layout params come from the container; initViews then
        // wires the rows.
        View root = View.inflate(getActivity(), R.layout.fragment_setting, null);
        initViews(root);
        initData();
        return root;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case INSTALL_REQUEST_CODE: {
                // A grant starts the download at once; a denial or an empty result shows a dialog
                // that leads the user to the unknown-sources setting for this package.
                if (allGranted(grantResults)) {
                    startDownload();
                } else {
                    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle("权限申请")
                            .setMessage("需要开启【未知来源-允许安装来自未知来源的应用】权限，程序才能完成升级.")
                            .setCancelable(false)
                            .setPositiveButton(getActivity().getString(R.string.go2open), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 这里的URI是 "package:xxxx"
                                    Uri packageURI = Uri.parse("package:" + getActivity().getPackageName());
                                    // 传递URI，这样系统会自动定位到对应应用程序的未知应用安装权限的设置界面
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                    getActivity().startActivityForResult(intent, 1100);
                                }
                            })
                            .setNegativeButton(getActivity().getString(R.string.next_time_notify), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    // Buttons are styled only after show(), because AlertDialog.getButton returns
                    // the buttons only once the dialog has been created.
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18f);
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_dark));
                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(18f);
                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 绑定下载服务
     *
     * @param url 下载链接
     */
    public void bindDownloadService(String url) {
        Intent intent = new Intent(getActivity(), DownloadService.class);
        intent.putExtra("url", url);
        // bound records whether bindService succeeded, and both the listener and onDestroy check
        // it before unbinding. BIND_AUTO_CREATE creates the service if it is not already running.
        bound = getActivity().bindService(intent, downloadConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 显示更新对话框
     */
    public void showUpdateDialog() {
        // Each call builds a new dialog and reassigns the view fields, so startDownload and the
        // listener act on the most recent dialog.
        if (canUpdate) {
            updateDialog = new AlertDialog.Builder(getActivity()).create();
            updateDialog.setCancelable(false);
            // show() is skipped while the activity is finishing, yet the content is still set on
            // the window below.
            if (getActivity() != null && !getActivity().isFinishing()) {
                updateDialog.show();
            }

            Window window = updateDialog.getWindow();
            // Replaces the dialog's own content with the update layout, so every view looked up
            // below comes from that layout.
            window.setContentView(R.layout.alertdialog_update_app);
            progressBar = window.findViewById(R.id.number_bar);
            progressBar.setVisibility(View.INVISIBLE);
            contentText = window.findViewById(R.id.tv_content);
            contentText.setText("发现新版本，请升级到最新版。");
            sureButton = window.findViewById(R.id.tv_sure);
            cancelButton = window.findViewById(R.id.tv_cancle);
            cancelButton.setText("下次再说");
            cancelButton.setVisibility(View.VISIBLE); // 设置取消按钮可见
            cancelButton.setOnClickListener(new ClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    // Cancelling only closes the dialog and leaves bound and downloadComplete
                    // unchanged.
                    updateDialog.cancel(); // 取消更新对话框
                }
            });

            websiteButton = window.findViewById(R.id.tv_guanwang); // 获取官网按钮
            websiteButton.setOnClickListener(new ClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    Uri uri = Uri.parse("http://www.photo-tools.example/showApp.html"); // 获取官网链接
                    Intent it = new Intent(Intent.ACTION_VIEW, uri); // 创建启动浏览器的意图
                    // ACTION_VIEW with an http URI hands the page to a browser.
                    startActivity(it);
                }
            });

            sureButton.setText("立即升级"); // 设置确定按钮文本
            sureButton.setOnClickListener(new ClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    if (!NetworkUtil.isNetworkAvailable(getActivity())) { // 判断网络是否可用
                        Toast.makeText(getActivity(), getString(R.string.toast_048), Toast.LENGTH_SHORT).show(); // 显示提示信息
                        return;
                    }
                    // After a finished download the same button installs the file. Otherwise it
                    // checks the install permission on Marshmallow and later, or downloads
                    // directly on older versions.
                    if (downloadComplete) {
                        installApk();
                    } else {
                        if (CommonUtils.isMarshmallowOrLater()) {
                            checkInstallPermission(); // 检查安装权限
                        } else {
                            startDownload(); // 开始下载
                        }
                    }

                }
            });
        } else {
            Toast.makeText(getActivity(), getString(R.string.toast_052), Toast.LENGTH_SHORT).show(); // 显示提示信息
        }
    }

}

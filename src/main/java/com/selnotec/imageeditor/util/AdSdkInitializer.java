/*
 * Starts the ad SDK once per process. init builds the config from the app id string resource and a
 * custom controller, then calls TTAdSdk.init followed by start, and a static flag blocks any
 * repeat.
 */
package com.selnotec.imageeditor.util;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.selnotec.imageeditor.R;

public class AdSdkInitializer {
    private static boolean initialized = false;

    private static TTAdConfig buildAdConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId(context.getResources().getString(R.string.csj_appid))
                .allowShowNotify(true)
                .directDownloadNetworkType(4, 3, 5, 6)
                .supportMultiProcess(false)
                .customController(new AdCustomController())
                .build();
    }

    private static void initSdk(Context context) {
        if (!initialized) {
            TTAdSdk.init(context, buildAdConfig(context));
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                }

                @Override
                public void fail(int code, String msg) {
                }
            });
            // Set as soon as start is requested, whatever the callback later reports, so a failed
            // start is not retried by a later init.
            initialized = true;
        }
    }

    public static  TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        initSdk(context);
    }
}

/* Stand-in for the CSJ (Pangle) ad SDK, com.bytedance.sdk.openadsdk: only the members the app calls. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * SDK entry: init keeps the config, start reports success when an app id was given.
 * The stand-in's ad network fills every request with a slot id, unless the host sets the system
 * property standin.csj.fill=false (the network then answers "no ad", as a real one may).
 */
public class TTAdSdk {
    private static TTAdConfig config;

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static void start(Callback callback) {
        if (config != null && config.appId != null && config.appId.length() > 0) {
            callback.success();
        } else {
            callback.fail(4000, "app id missing");
        }
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }

    static boolean fills() {
        return !"false".equals(System.getProperty("standin.csj.fill"));
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }
}

/* Stand-in for the GDT (Tencent Youlianghui) ad SDK, com.qq.e: only the members the app calls. */
package com.qq.e.comm.managers;

import android.content.Context;

/** SDK entry: initWithoutStart keeps the app id, start reports success when one was given. */
public class GDTAdSdk {
    private static String appId;

    public static void initWithoutStart(Context context, String id) {
        appId = id;
    }

    public static void start(OnStartListener listener) {
        if (appId != null && appId.length() > 0) {
            listener.onStartSuccess();
        } else {
            listener.onStartFailed(new IllegalStateException("app id missing"));
        }
    }

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }
}

/* Stand-in for the CSJ (Pangle) ad SDK, com.bytedance.sdk.openadsdk: only the members the app calls. */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/**
 * A loaded splash ad: showSplashView puts the placeholder "AD" view into the container, reports
 * it shown, and closes it (close type 1, the countdown ran out) after SHOW_MILLIS.
 */
public class CSJSplashAd {
    public static final long SHOW_MILLIS = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SplashAdListener listener;

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void showSplashView(ViewGroup container) {
        container.addView(StandInAdView.create(container.getContext(), new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onSplashAdClick(CSJSplashAd.this);
            }
        }), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onSplashAdShow(CSJSplashAd.this);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onSplashAdClose(CSJSplashAd.this, 1);
            }
        }, SHOW_MILLIS);
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}

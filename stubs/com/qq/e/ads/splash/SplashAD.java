/* Stand-in for the GDT (Tencent Youlianghui) ad SDK, com.qq.e: only the members the app calls. */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandInAdView;

/**
 * Splash ad: fetchAdOnly loads (onADLoaded, or onNoAD without a position id); showAd puts the
 * placeholder "AD" view into the container, reports it present and exposed, ticks each second and
 * is dismissed after SHOW_MILLIS.
 */
public class SplashAD {
    public static final long SHOW_MILLIS = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final SplashADListener listener;

    /**
     * activity and fetchDelay go unused here; the GDT SDK takes fetchDelay as the fetch timeout.
     */
    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (posId == null || posId.trim().length() == 0) {
                    listener.onNoAD(new AdError(4001, "no position id"));
                } else {
                    listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000);
                }
            }
        });
    }

    public void showAd(ViewGroup container) {
        container.removeAllViews();
        container.addView(StandInAdView.create(container.getContext(), new Runnable() {
            @Override
            public void run() {
                listener.onADClicked();
            }
        }), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onADPresent();
                listener.onADExposure();
            }
        });
        for (long t = 1000; t < SHOW_MILLIS; t += 1000) {
            final long left = SHOW_MILLIS - t;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onADTick(left);
                }
            }, t);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onADDismissed();
            }
        }, SHOW_MILLIS);
    }
}

/* Stand-in for the GDT (Tencent Youlianghui) ad SDK, com.qq.e: only the members the app calls. */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandInAdView;

/**
 * Interstitial ad: loadAD answers onADReceive and onRenderSuccess (onNoAD without a position id);
 * show opens the full-screen placeholder, which a tap closes (onADClosed).
 */
public class UnifiedInterstitialAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * The option is ignored here; the GDT SDK applies it to video ads.
     */
    public void setVideoOption(VideoOption option) {
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (posId == null || posId.trim().length() == 0) {
                    listener.onNoAD(new AdError(4001, "no position id"));
                    return;
                }
                listener.onADReceive();
                listener.onRenderSuccess();
            }
        });
    }

    public void show() {
        StandInAdView.showFullScreen(activity, new Runnable() {
            @Override
            public void run() {
                listener.onADClosed();
            }
        });
        listener.onADOpened();
        listener.onADExposure();
    }
}

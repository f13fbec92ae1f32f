/* Stand-in for the CSJ (Pangle) ad SDK, com.bytedance.sdk.openadsdk: only the members the app calls. */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Loads ads. A request with a slot id gets a placeholder ad through the listener (on the main
 * thread, as the SDK calls back); one without a slot id gets the error callback.
 */
public class TTAdNative {
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative() {
    }

    private static boolean fillable(AdSlot slot) {
        return slot.codeId != null && slot.codeId.trim().length() > 0 && TTAdSdk.fills();
    }

    /**
     * timeoutMillis is ignored here; the real SDK fails the load when it runs longer.
     */
    public void loadSplashAd(final AdSlot slot, final CSJSplashAdListener listener, int timeoutMillis) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!fillable(slot)) {
                    listener.onSplashLoadFail(new CSJAdError(20001, "no ad for slot '" + slot.codeId + "'"));
                    return;
                }
                CSJSplashAd ad = new CSJSplashAd();
                listener.onSplashLoadSuccess(ad);
                listener.onSplashRenderSuccess(ad);
            }
        });
    }

    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!fillable(slot)) {
                    listener.onError(20001, "no ad for slot '" + slot.codeId + "'");
                    return;
                }
                TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
                listener.onFullScreenVideoAdLoad(ad);
                listener.onFullScreenVideoCached();
                listener.onFullScreenVideoCached(ad);
            }
        });
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }
}

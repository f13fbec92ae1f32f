/* Stand-in for the GDT (Tencent Youlianghui) ad SDK, com.qq.e: only the members the app calls. */
package com.qq.e.ads.cfg;

/** Video playback options; the placeholder ads play no video. */
public class VideoOption {
    private VideoOption() {
    }

    public static class Builder {
        /**
         * Both setters ignore their argument, unlike the builder in the GDT SDK.
         */
        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setDetailPageMuted(boolean muted) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}

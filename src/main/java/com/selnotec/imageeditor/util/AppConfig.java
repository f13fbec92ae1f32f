/*
 * Holds fixed runtime settings as private constants behind static getters, plus one mutable debug
 * level that starts at 1 and that any caller can change through setDebugLevel, with every later
 * getDebugLevel call seeing the new value.
 */
package com.selnotec.imageeditor.util;

public final class AppConfig {
    private static final int TIMEOUT_MS = 3000;

    private static final int MAX_RETRY = 10;

    private static final boolean ENABLED = false;

    private static final long SHORT_TIMEOUT_MS = 1000;

    /**
     * Thirty seconds in milliseconds: 30 × 1000 = 30000.
     */
    private static final long LONG_TIMEOUT_MS = 30 * 1000;

    private static int debugLevel = 1;

    public static final int getTimeoutMs() {
        return TIMEOUT_MS;
    }

    public static final int getMaxRetry() {
        return MAX_RETRY;
    }

    public static final boolean isEnabled() {
        return ENABLED;
    }

    public static final long getShortTimeoutMs() {
        return SHORT_TIMEOUT_MS;
    }

    public static final long getLongTimeoutMs() {
        return LONG_TIMEOUT_MS;
    }

    public static final int getDebugLevel() {
        return debugLevel;
    }

    public static final void setDebugLevel(int debugLevel) {
        AppConfig.debugLevel = debugLevel;
    }
}

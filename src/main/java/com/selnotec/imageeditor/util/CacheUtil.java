package com.selnotec.imageeditor.util;

import android.content.Context;

import java.io.File;

/**
 * Size and clearing of the app's cache directories (internal and external).
 */
public class CacheUtil {

    /**
     * The size of both cache directories, e.g. "1.50MB".
     */
    public static String getCacheSize(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable; sizeOf counts a
        // null directory as 0.
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        // Bytes to 1024-based megabytes, e.g. 1572864 bytes gives "1.50MB". The default locale
        // sets the decimal separator.
        return String.format("%.2fMB", size / 1024.0 / 1024.0);
    }

    public static void clearCache(Context context) {
        clearCache(context.getCacheDir());
        clearCache(context.getExternalCacheDir());
    }

    /**
     * Empties the directory, keeping the directory itself.
     */
    public static void clearCache(File dir) {
        FileUtils.deleteContents(dir);
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error, so such a directory counts as 0 instead of
        // failing the total.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}

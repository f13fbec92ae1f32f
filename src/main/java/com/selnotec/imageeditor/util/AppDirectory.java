/*
 * Lazily builds one shared instance that resolves three paths once: the storage root, a "photo"
 * folder under the app's external files directory and a "photo_cache" folder under its external
 * cache directory. Both folders are created on construction. Their getters recreate them if they
 * have been removed since, then return the cached string.
 */
package com.selnotec.imageeditor.util;

import com.selnotec.imageeditor.MainApplication;

import java.io.File;
import java.util.Objects;

public class AppDirectory {
    private static AppDirectory instance = null;
    private String sdcardRoot;
    private String photoDir;
    private String cacheDir;

    private AppDirectory() {
        sdcardRoot = findRootStoragePath();
        photoDir = MainApplication.context.getExternalFilesDir("photo") + "";
        File photoDirFile = new File(photoDir);
        if (!photoDirFile.exists()) {
            photoDirFile.mkdirs();
        }
        cacheDir = MainApplication.context.getExternalCacheDir() + File.separator + "photo_cache";
        File cacheDirFile = new File(cacheDir);
        if (!cacheDirFile.exists()) {
            cacheDirFile.mkdirs();
        }
    }

    public static AppDirectory getInstance() {
        if (instance == null) {
            instance = new AppDirectory();
        }
        return instance;
    }

    // 从应用外部文件目录逐级向上,直到路径中不再包含 /Android
    private String findRootStoragePath() {
        File file = MainApplication.context.getExternalFilesDir(null);

        // Example: starting from /storage/emulated/0/Android/data/pkg/files, the loop steps to
        // .../pkg, .../data, .../Android and then /storage/emulated/0, the first parent without
        // "/Android", which is returned.
        do {
            file = Objects.requireNonNull(file).getParentFile();
        } while (Objects.requireNonNull(file).getAbsolutePath().contains("/Android"));

        return file.getAbsolutePath();
    }

    /**
     * 获取缓存文件目录
     */
    public String getCacheDir() {
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return cacheDir;
    }

    /**
     * 获取照片资料文件目录
     */
    public String getPhotoDir() {
        File file = new File(photoDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return photoDir;
    }

    /**
     * 获取外部存储根路径
     */
    public String getRootPath() {
        return sdcardRoot;
    }
}

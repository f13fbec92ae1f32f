/*
 * Stores ad and update settings in one private SharedPreferences file through a lazily created
 * singleton, and reads them back with a default when a key is absent. The ad config is one string
 * of key=value entries separated by semicolons. Saving it also copies its appDownUrl entry into a
 * key of its own, and needsUpdate scans it for versionCode. A stored yyyyMMddHHmm timecode drives
 * the one-hour freshness check in isCacheExpired.
 */
package com.selnotec.imageeditor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnotec.imageeditor.MainApplication;

import java.text.SimpleDateFormat;

public class AdConfigStore {

    private static AdConfigStore instance;
    private SharedPreferences prefs;
    /**
     * Shared by every instance; reads the digits of the stored timecode as a local time to the
     * minute.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
    private Context context;

    private AdConfigStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("ilikeimageeditor", Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context decides the store, and only its application context is kept.
     * Later calls ignore their argument.
     */
    public static AdConfigStore getInstance(Context context) {
        if (instance == null) {
            instance = new AdConfigStore(context.getApplicationContext());
        }
        return instance;
    }

    public String getAdOpenConfig() {
        return prefs.getString("adOpenConfig", "");
    }

    public String getDownApkUrl() {
        return prefs.getString("downApkUrl", "");
    }

    public long getTimecode() {
        return prefs.getLong("timecode", 0);
    }

    public boolean isPrivacyAccepted() {
        // Reads true when the flag has never been saved.
        return prefs.getBoolean("yinsi", true);
    }

    /**
     * Plain substring test over the whole config string, so a key also matches inside a value or
     * inside a longer key name.
     */
    public boolean adConfigContains(String key) {
        return getAdOpenConfig().contains(key);
    }

    /**
     * Takes the first entry whose trimmed text starts with versionCode= and returns true when the
     * installed version code is at or below it. With versionCode=25 in the config, app version 20
     * or 25 gives true and 26 gives false.
     */
    public boolean needsUpdate() {
        String adOpenConfig = getAdOpenConfig();
        String versionCode = "";
        String[] split = adOpenConfig.split(";");
        for (String item : split) {
            if (!CommonUtils.trimToEmpty(item).startsWith("versionCode=")) {
                continue;
            }
            // Split has no limit here, so a value that itself holds = gives more than two parts
            // and leaves versionCode empty.
            String[] keyValue = item.split("=");
            if (keyValue.length == 2) {
                versionCode = keyValue[1];
            }
            break;
        }
        return CommonUtils.parseLong(AppVersionUtils.getVersionCode(context)) <= CommonUtils.parseLong(versionCode);
    }

    /**
     * True for four fixed channel names; the test is case-sensitive and needs
     * MainApplication.channel to be non-null.
     */
    public boolean isHighRiskVendor() {
        return MainApplication.channel.equals("vivo") ||
                MainApplication.channel.equals("oppo") ||
                MainApplication.channel.equals("honor") ||
                MainApplication.channel.equals("huawei");
    }

    public boolean isSelfUpdateVendor() {
        return MainApplication.channel.equals("vivo") ||
                MainApplication.channel.equals("oppo") ||
                MainApplication.channel.equals("honor") ||
                MainApplication.channel.equals("huawei");
    }

    public boolean isStoreRestrictedVendor() {
        return MainApplication.channel.equals("vivo") ||
                MainApplication.channel.equals("oppo") ||
                MainApplication.channel.equals("honor") ||
                MainApplication.channel.equals("huawei");
    }

    public boolean adConfigHasKey(String key) {
        return getAdOpenConfig().contains(key);
    }

    public boolean isAdShown() {
        return prefs.getBoolean("isShowAd", false);
    }

    /**
     * Returns false while the stored minute plus one hour (3,600,000 ms) is still ahead of now.
     * Returns true when no timecode was saved or the hour has passed, and false if the stored
     * digits fail to parse.
     */
    public boolean isCacheExpired() {
        try {
            long timeCode = getTimecode();
            if (timeCode>0 && dateFormat.parse(String.valueOf(timeCode)).getTime() + 1000*60*60 >= System.currentTimeMillis()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Also rewrites the separate download URL key from this config, clearing it when the config
     * has no appDownUrl entry.
     */
    public void saveAdOpenConfig(String config) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("adOpenConfig", config);
        edit.apply();
        parseDownloadUrl(config);
    }

    public void saveDownApkUrl(String url) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("downApkUrl", url);
        edit.apply();
    }

    public void saveAdShown(boolean isShowAd) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("isShowAd", isShowAd);
        edit.apply();
    }

    public void saveTimecode(long currentTimeCode) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("timecode", currentTimeCode);
        edit.apply();
    }

    public void savePrivacyAccepted(boolean yinsi_status) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("yinsi", yinsi_status);
        edit.apply();
    }

    private void parseDownloadUrl(String adOpenConfig) {
        String[] split = adOpenConfig.split(";");
        String downloadPath = "";
        for (String item : split) {
            if (!CommonUtils.trimToEmpty(item).startsWith("appDownUrl=")) {
                continue;
            }
            // A limit of two keeps any later = inside the value, so appDownUrl=a=b stores a=b.
            String[] keyValue = item.split("=", 2);
            if (keyValue.length == 2) {
                downloadPath = keyValue[1];
            }
            break;
        }
        saveDownApkUrl(downloadPath);
    }
}

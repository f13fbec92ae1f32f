/*
 * A failed package lookup in any getter is caught and yields an empty string instead of an
 * exception.
 */
package com.selnotec.imageeditor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's version code and name from its package info, and its channel from the manifest's
 * UMENG_CHANNEL meta-data ("" when none is set).
 */
public final class AppVersionUtils {

    public static String getVersionCode(Context ctx) {
        PackageInfo info = getPackageInfo(ctx);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getVersionName(Context ctx) {
        PackageInfo info = getPackageInfo(ctx);
        return info == null ? "" : info.versionName;
    }

    public static String getChannel(Context ctx) {
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // Meta-data values come back as the type the manifest value parses to, such as an
            // Integer for a numeric channel, so toString is used instead of a String cast.
            Object channel = ai.metaData == null ? null : ai.metaData.get("UMENG_CHANNEL");
            return channel == null ? "" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static PackageInfo getPackageInfo(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

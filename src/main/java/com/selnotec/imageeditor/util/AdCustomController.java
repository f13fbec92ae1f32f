/*
 * Answers the imported SDK's privacy-control queries with fixed values. Of the boolean checks only
 * isCanUseWifiState returns true; every other one, alist included, returns false, and getDevOaid,
 * getDevImei and getTTLocation all return null, so no identifier or location is handed over here.
 */
package com.selnotec.imageeditor.util;

import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTLocation;

public class AdCustomController extends TTCustomController {
    @Override
    public boolean isCanUseWifiState() {
        return true;
    }

    @Override
    public boolean isCanUseWriteExternal() {
        return false;
    }

    @Override
    public String getDevOaid() {
        return null;
    }

    @Override
    public boolean alist() {
        return false;
    }

    @Override
    public boolean isCanUseAndroidId() {
        return false;
    }

    @Override
    public boolean isCanUsePhoneState() {
        return false;
    }

    @Override
    public String getDevImei() {
        return null;
    }

    @Override
    public boolean isCanUseLocation() {
        return false;
    }

    @Override
    public boolean isCanUsePermissionRecordAudio() {
        return false;
    }

    @Override
    public TTLocation getTTLocation() {
        return null;
    }
}

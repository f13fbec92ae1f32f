/*
 * Builds a request URL of type checkAdSwitchConfig carrying the given old version code, with the
 * rest of the URL supplied by CommonUtils.buildRequestUrl.
 */
package com.selnotec.imageeditor.util;

import com.selnotec.imageeditor.MainApplication;

public final class AdSwitchApi {

	public static String getAdSwitchConfig(String oldVersionCode) {
		StringBuffer param = new StringBuffer("");
		param.append("&type=checkAdSwitchConfig&oldVersionCode=" + oldVersionCode);
		return CommonUtils.buildRequestUrl(MainApplication.context,param.toString());
	}

	private static boolean isBlank(String str) {
		if (trimToEmpty(str).equals("")) {
			return true;
		} else {
			return false;
		}
	}

   /**
    * Null or whitespace-only input gives an empty string; anything else comes back trimmed.
    */
   private static String trimToEmpty(String str) {
		return str == null || str.trim().length() == 0 ? "" : str.trim();
	}
}

package com.selnotec.imageeditor.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * The config request's parameter encoding: the whole query goes into one reqpara value,
 * URL-encoded as UTF-8. decode is the server side of the same protocol.
 */
public final class ParamEncoder {

    public static String encode(String query) {
        try {
            // Form encoding escapes '&' and '=' and turns spaces into "+", so the whole query fits
            // in one value.
            return URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }

    public static String decode(String reqpara) {
        try {
            // Also turns "+" back into spaces. A malformed % escape throws
            // IllegalArgumentException.
            return URLDecoder.decode(reqpara, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.selnotec.imageeditor.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The config response's transport encoding: Base64 around the AES hex text that AesUtils.decrypt
 * reads. encode is the server side of the same protocol.
 */
public final class CodecUtils {

    /**
     * Turns Base64 text back into the UTF-8 hex string. Malformed Base64 makes Base64.decode throw
     * IllegalArgumentException.
     */
    public static String decode(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * NO_WRAP keeps the output on one line. decode reads it with DEFAULT either way.
     */
    public static String encode(String hex) {
        return Base64.encodeToString(hex.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}

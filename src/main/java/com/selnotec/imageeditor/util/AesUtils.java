/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding under a fixed IV and returns the
 * ciphertext as uppercase hex. decrypt reverses this: it turns the hex back into bytes and decodes
 * the plaintext as UTF-8. Both return null on any failure.
 */
package com.selnotec.imageeditor.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    public final static String CHARSET = "utf-8";

    public static final String IV = "1979081541142009";

    private static String toHex(byte[] buf) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF maps negative bytes into 0 to 255, so byte -1 becomes ff, written
            // FF; a single digit such as a is padded to 0A.
            String hex = Integer.toHexString(buf[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    public static String decrypt(String contentHexString, String password) {
        try {
            byte[] content = hexToBytes(contentHexString);
            IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
            // The password bytes are used as the raw key, so they must be 16, 24 or 32 bytes long;
            // otherwise cipher init throws and null is returned.
            SecretKeySpec key = new SecretKeySpec(password.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] result = cipher.doFinal(content);
            return new String(result, CHARSET);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encrypt(String content, String password) {
        try {
            IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
            SecretKeySpec key = new SecretKeySpec(password.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] result = cipher.doFinal(content.getBytes(CHARSET));
            return toHex(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] hexToBytes(String hex) {
        int m = 0, n = 0;
        // Each pair of characters becomes one byte, in either letter case, and an odd trailing
        // character is dropped; 0aFF gives 10 and -1.
        int byteLen = hex.length() / 2;
        byte[] ret = new byte[byteLen];
        for (int i = 0; i < byteLen; i++) {
            m = i * 2 + 1;
            n = m + 1;
            int intVal = Integer.parseInt(
                    hex.substring(i * 2, m) + hex.substring(m, n), 16);
            ret[i] = (byte) intVal;
        }
        return ret;
    }
}

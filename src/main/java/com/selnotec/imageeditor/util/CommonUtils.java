/*
 * Collects stateless helpers for string checks, parsing, stream closing, OS version checks and
 * building server request URLs. Most string helpers share the rule in trimToEmpty: null, blank and
 * the literal text "null" all count as empty. buildRequestUrl uses getAppSignatureMd5 and md5 to
 * put a hash of the signing certificate into every query. decryptAes decodes a text and then
 * decrypts it with a key read from resources.
 */
package com.selnotec.imageeditor.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.selnotec.imageeditor.R;

import java.io.Closeable;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CommonUtils {
    /**
     * Matches exactly 11 digits: a leading 1, a second digit from 3 to 9, then 8 more digits; a
     * second digit of 2, or a 10-digit string, fails.
     */
    private static final String PHONE_REGEX = "^1(3[0-9]|4[0-9]|5[0-9]|6[0-9]|7[0-9]|8[0-9]|9[0-9])\\d{8}$";
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmm");

    /**
     * IOException from one closeable is printed and the loop goes on with the rest; other
     * exceptions escape and stop it.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null || closeables.length == 0) {
            return;
        }

        for (int i = 0, len = closeables.length; i < len; i++) {
            if (closeables[i] != null) {
                try {
                    closeables[i].close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes each digest byte as two lowercase hex digits, padding with a zero, so byte 0x0A
     * becomes "0a" rather than "a" and a 16-byte digest gives 32 characters. If getting the digest
     * throws, the exception is printed and an empty string is returned.
     */
    private static String md5(byte[] content) {
        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(content);
            byte[] messageDigest = md5.digest();
            for (int i = 0; i < messageDigest.length; i++) {
                if (Integer.toHexString(0xFF & messageDigest[i]).length() == 1) {
                    sb.append("0").append(
                            Integer.toHexString(0xFF & messageDigest[i]));
                } else {
                    sb.append(Integer.toHexString(0xFF & messageDigest[i]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Empty input returns "" before resources are read. Otherwise the text goes through
     * CodecUtils.decode and is decrypted by AesUtils with the aeskey string resource.
     */
    public static String decryptAes(Context ctx, String content) {
        if (CommonUtils.isEmpty(content)) return "";
        String aesKey = ctx.getResources().getString(R.string.aeskey);
        return AesUtils.decrypt(CodecUtils.decode(content), aesKey);
    }

    public static int randomInt(int min, int max) {
        // Returns min inclusive to max exclusive, e.g. (5, 10) gives 5 to 9; max must exceed min
        // or nextInt throws IllegalArgumentException.
        return min + new Random().nextInt(max - min);
    }

    /**
     * reqPara is appended raw after the fixed asn, version and qudao fields, so it must bring its
     * own leading "&". The whole query is then encoded and sent as the single reqpara parameter.
     */
    public static String buildRequestUrl(Context ctx, String reqPara) {
        String url = ctx.getResources().getString(R.string.sbase);
        StringBuffer sb = new StringBuffer();
        String asn = "asn=" + CommonUtils.getAppSignatureMd5(ctx);
        String vcode = AppVersionUtils.getVersionCode(ctx);
        String vname = AppVersionUtils.getVersionName(ctx);
        String qd = CommonUtils.trimToEmpty(AppVersionUtils.getChannel(ctx));
        sb.append(asn).append("&curVersionCode=").append(vcode).
                append("&curVersionName=").append(vname).append("&qudao=").append(qd);
        if (!CommonUtils.isEmpty(reqPara)) {
            sb.append(reqPara);
        }
        String p = ParamEncoder.encode(sb.toString());
        sb.setLength(0);
        sb.append(url).append("?reqpara=").append(p);
        return sb.toString();
    }

    private static String getAppSignatureMd5(Context ctx) {
        try {
            Signature signature = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures[0];
            return CommonUtils.md5(signature.toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static long currentTimestamp() {
        // Gives a year-month-day-hour-minute number, so later minutes compare larger; it is not
        // milliseconds since the epoch.
        return CommonUtils.parseLong(DATE_FORMAT.format(new Date()));
    }

    public static String getWebDir(Context ctx) {
        return ctx.getResources().getString(R.string.webdir);
    }

    public static String getPrivacyPolicyUrl(Context ctx) {
        // The web directory is joined by plain concatenation, so it must end with a slash.
        return getWebDir(ctx) + "imageeditor/ystk.html";
    }

    public static String getUserAgreementUrl(Context ctx) {
        return getWebDir(ctx) + "imageeditor/yhxy.html";
    }

    public static boolean isAndroidROrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * 判断原字符串中是否包含指定的字符
     *
     * @param str       原字符串
     * @param character 指定字符
     * @return 包含返回true，否则返回false
     */
    public static boolean contains(final String str, final String character) {
        // Both sides are trimmed, so a null or empty character matches any non-empty str, because
        // indexOf("") returns 0.
        return isNotEmpty(str) && CommonUtils.trimToEmpty(str).indexOf(CommonUtils.trimToEmpty(character)) > -1;
    }


    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Checks if a string is a valid phone number.
     */
    public static boolean isPhoneNumber(String str) {
        Pattern pattern = Pattern.compile(PHONE_REGEX);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * 将Object类型的数字，安全的转型为int类型
     *
     * @param obj Object类型的对象
     * @return int类型数值
     */
    public static int toInt(final Object obj) {
        // A non-String argument throws ClassCastException in toTrimmedString. Non-numeric text
        // throws NumberFormatException. Only null, blank or "null" give 0.
        String v = toTrimmedString(obj);
        if (v != null && v.trim().length() != 0) return Integer.parseInt(v.trim());
        else return 0;
    }

    /**
     * 将String类型的数值，安全的转型为int类型
     */
    public static int parseInt(final String str) {
        if (str != null && !str.equals("null") &&
                str.trim().length() != 0) return Integer.parseInt(str.trim());
        else return 0;
    }

    public static long parseLong(final String str) {
        // Unlike parseInt, the text "null" is not treated as empty here; it throws
        // NumberFormatException.
        if (str != null && str.trim().length() != 0) return Long.parseLong(str.trim());
        else return 0L;
    }

    /**
     * 将Object类型安全的转型为String类型
     *
     * @param obj Object类型对象
     * @return String类型字符串
     */
    public static String toTrimmedString(final Object obj) {
        String str = (String) obj;
        if (str != null && !str.equals("null") &&
                str.trim().length() != 0) return str.trim();
        else return "";
    }


    /**
     * 安全获取字符串的trim值
     *
     * @param str 原字符串
     * @return 处理后的字符串
     */
    public static String trimToEmpty(final String str) {
        if (str != null && !str.equals("null") &&
                str.trim().length() != 0) return str.trim();
        else return "";
    }


    /**
     * 判断字符串是否为空
     *
     * @param str 源字符串
     * @return 空时，返回true，否则返回false
     */
    public static boolean isEmpty(final String str) {
        if (trimToEmpty(str).equals("")) return true;
        else return false;
    }

    /**
     * 判断字符串是否不为空
     *
     * @param str 源字符串
     * @return 不为空时，返回true，否则返回false
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

}

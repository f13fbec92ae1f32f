/*
 * String helpers for joining, trimming, blank tests, lenient number parsing and formatting
 * millisecond durations. containsIgnoreSpaces, isBlank and isNotBlank build on trimOrEmpty, which
 * maps null and whitespace-only input to an empty string.
 */
package com.selnotec.imageeditor.util;

public class StringUtils {

    /**
     * 将一个字符串数组用空格连接成一个字符串
     *
     * @param source 字符串数组
     * @return 返回连接之后的字符串
     */
    public static String joinWithSpaces(String[] source) {
        StringBuilder sb = new StringBuilder();
        for (String s : source) {
            // Every element, the last included, is followed by a space, so {"a", "b"} gives "a b "
            // and an empty array gives an empty string; null elements appear as "null".
            sb.append(s).append(" ");
        }
        return sb.toString();
    }


    /**
     * 将一个字符串除去首尾空格后,判断是否包含指定的子字符串
     *
     * @param str 要查找的字符串
     * @param s   要查找的子字符串
     * @return 如果包含则返回true 反之则返回false
     */
    public static boolean containsIgnoreSpaces(String str, String s) {
        // str must be non-blank, and s is trimmed first. A blank s becomes an empty string, which
        // is found at index 0, so the result is then true.
        return isNotBlank(str) && trimOrEmpty(str).indexOf(trimOrEmpty(s)) > -1;
    }

    /**
     * 毫秒转换为时间格式
     *
     * @return  输出示例 23:12:23 如果有毫秒,则输出 23:12:23.123
     */
    public static String formatDuration(long milliSeconds) {
        // Hours are not capped at 24: 90000000 ms gives "25:00:00".
        int hours = (int) (milliSeconds / (1000 * 60 * 60));
        int minutes = (int) (milliSeconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliSeconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        int millis = (int) (milliSeconds % 1000);

        String duration = "";
        if (hours > 0 && hours < 10) {
            duration = "0" + hours + ":";
        }
        if (hours >= 10) {
            duration = hours + ":";
        }
        if (hours <= 0) {
            duration = "00:";
        }
        String secondsText;
        if (seconds < 10) {
            secondsText = "0" + seconds;
        } else {
            secondsText = seconds + "";
        }

        if (minutes < 10) {
            duration += "0" + minutes + ":" + secondsText;
        } else {
            duration += minutes + ":" + secondsText;
        }
        // Example: 3723450 gives "01:02:03.450" and 45000 gives "00:00:45". Milliseconds are
        // zero-padded to three digits, so 3723004 gives "01:02:03.004".
        if (millis > 0) {
            duration += "." + (millis < 10 ? "00" : millis < 100 ? "0" : "") + millis;
        }
        return duration;
    }

    /**
     * 除去字符串首尾空格
     *
     * @param obj obj为后面待解析数据
     * @return 如果数据为空则返回0
     */
    public static int toInt(Object obj) {
        // Null or blank input gives 0. Other text goes to Integer.parseInt, which throws
        // NumberFormatException for input such as "12a".
        String objString = castToTrimmedString(obj);
        if (objString == null || objString.trim().length() == 0)
            return 0;
        return Integer.parseInt(objString.trim());
    }

    /**
     * 将一个字符串解析成整型数据
     *
     * @param str 要解析的字符串数据
     */
    public static int parseIntOrZero(String str) {
        // The literal text "null" counts like null, so it also gives 0; " 42 " gives 42.
        if (str == null || str.equals("null") || str.trim().length() == 0)
            return 0;
        return Integer.parseInt(str.trim());
    }

    /**
     * 将一个字符串解析成long型数据
     *
     * @param str 要解析的字符串数据
     */
    public static long parseLongOrZero(String str) {
        if (str == null || str.equals("null") || str.trim().length() == 0)
            return 0;
        return Long.parseLong(str.trim());
    }

    /**
     * 将一个字符串除去首尾空格后返回
     *
     * @param obj 源字符串
     */
    public static String castToTrimmedString(Object obj) {
        // The cast means a non-String argument throws ClassCastException.
        String str = (String) obj;
        if (str == null || str.trim().length() == 0)
            return "";
        return str.trim();
    }

    /**
     * 除去字符串首尾空格
     */
    public static String trimOrEmpty(String str) {
        if (str == null || str.trim().length() == 0)
            return "";
        return str.trim();
    }

    /**
     * 判断字符串是否为空（null、""、" "），除去首尾空格后为空返回true，否则返回false
     *
     * @param str 字符串
     */
    public static boolean isBlank(String str) {
        // Whitespace-only text counts as blank, so "  " gives true, as does null.
        return trimOrEmpty(str).equals("");
    }

    /**
     * 判断字符串是否为空（null、""、" "），首/尾有空格除去后不为空的字串返回true，否则返回false
     *
     * @param str 字符串
     */
    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}

/*
 * Logging helpers switched by the static debugEnabled flag, plus writers that save stack traces to
 * files. init has to run first: it stores the context the save methods read, and without it they
 * throw a NullPointerException. It also replaces the default true with whether the app is
 * debuggable. logError, logErrorWithTag and logErrorWithTime log only while the flag is set, while
 * logInfo always logs.
 */
package com.selnotec.imageeditor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils {
    private static final String LOG_TAG = "MyLog";
    public static boolean debugEnabled = true;//是否为调试模式
    private static Context appContext;

    /*
     *打印错误信息
     */
    public static void logError(String msg) {
        if (debugEnabled && !TextUtils.isEmpty(msg)) {
            Log.e(LOG_TAG, msg);
        }
    }

    /*
     * param 自定义错误显示的tag
     */
    public static void logErrorWithTag(String tag, String msg) {
        if (debugEnabled && !TextUtils.isEmpty(msg)) {
            Log.e(tag, msg);
        }
    }

    /**
     * 初始化日志工具类
     */
    public static void init(Context context) {
        appContext = context;
        debugEnabled = isDebuggable(context);
    }

    /**
     * 判断当前应用是否是debug状态
     */
    private static boolean isDebuggable(Context context) {
        boolean debuggable = false;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Tests the FLAG_DEBUGGABLE bit. Any exception leaves false, which turns the gated
            // logs off.
            debuggable = ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (Exception e) {
        }
        return debuggable;
    }

    /**
     * 使用/Android/data/应用包名/cache/log 目录保存异常信息
     *
     * @param e 异常对象
     */
    public static void saveExceptionToFile(Exception e) {
        String logPath = appContext.getExternalCacheDir() + "/log";
        File file = new File(logPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        try {
            // Each call creates a new file in the external cache's log folder, named from the
            // current epoch milliseconds plus "_error.log".
            PrintWriter pw = new PrintWriter(logPath + "/" + System.currentTimeMillis() + "_error.log");
            e.printStackTrace(pw);
            pw.close();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Works like saveExceptionToFile but accepts any Throwable, so Errors can be saved too.
     */
    public static void saveThrowableToFile(Throwable e) {
        String logPath = appContext.getExternalCacheDir() + "/log";
        File file = new File(logPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        try {
            PrintWriter pw = new PrintWriter(logPath + "/" + System.currentTimeMillis() + "_error.log");
            e.printStackTrace(pw);
            pw.close();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /*
     * logErrorWithTime 打印带时间的错误信息
     *
     * @param tag - TAG
     * @param msg - MSG
     */
    public static void logErrorWithTime(String tag, String msg) {
        // Unlike logError, there is no empty check; the message is sent with the time appended
        // after a comma.
        if (debugEnabled) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            String dateTime = df.format(new Date());

            msg = msg + "," + dateTime;
            Log.e(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        // Not gated by debugEnabled.
        Log.i(tag, msg);
    }


}

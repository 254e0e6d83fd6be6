/*
 * Debug-only logging helpers: when Variable.IS_DEBUG is false, every call returns without logging.
 * log walks the current stack to prefix each message with the file, method and line of the first
 * app-package caller outside LogUtil. When the tag is empty, it also derives the tag from that
 * caller's file name. The short forms fix the level (log → WARN, i → INFO, e → ERROR, d → DEBUG),
 * and all but log(tag, msg) use Variable.DEFAULT_LOG_TAG.
 */
package com.zenbefen.android.community.util;

import android.util.Log;

import com.zenbefen.android.community.constants.Variable;

public class LogUtil {

    private static final String TAG = Variable.DEFAULT_LOG_TAG;

    public static void log(String tag, String msg, int level) {
        if (!Variable.IS_DEBUG) {
            return;
        }
        String logDetails = msg;
        String logTag = tag;
        Exception e = new Exception();
        StackTraceElement[] els = e.getStackTrace();
        // Prefix the message with the first caller frame from the app package outside this class
        for (StackTraceElement el : els) {
            if (el.getClassName().startsWith(Variable.GENERAL_PACKAGE_NAME) && !el.getClassName().equals(LogUtil.class.getName())) {
                logDetails = el.getFileName() + "->" + el.getMethodName() + ":" + el.getLineNumber() + " " + logDetails;
                if ("".equals(logTag)) {
                    // A caller in DataRequestUtil.java gets the tag DataRequestUtil, the text
                    // before the first dot.
                    logTag = el.getFileName().substring(0, el.getFileName().indexOf("."));
                }
                break;
            }
        }

        switch (level) {
            case Log.DEBUG:
                Log.d(logTag, logDetails + "");
                break;

            case Log.INFO:
                Log.i(logTag, logDetails + "");
                break;

            case Log.WARN:
                Log.w(logTag, logDetails + "");
                break;

            case Log.ERROR:
                Log.e(logTag, logDetails + "");
                break;

            default:
                Log.d(tag, logDetails + "");
                break;
        }

    }

    public static void log(String tag, String msg) {
        log(tag, msg + "", Log.WARN);
    }

    public static void log(String msg) {
        log(TAG, msg + "");
    }

    public static void i(String msg) {
        log(TAG, msg + "", Log.INFO);
    }

    public static void e(String msg) {
        log(TAG, msg + "", Log.ERROR);
    }

    public static void d(String msg) {
        log(TAG, msg + "", Log.DEBUG);
    }


}

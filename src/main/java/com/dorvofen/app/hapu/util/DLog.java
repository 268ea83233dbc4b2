/*
 * Wraps android.util.Log behind a static debug switch: each method forwards its tag and message,
 * and the exception where one is given, only when debug is true.
 */
package com.dorvofen.app.hapu.util;

import android.util.Log;

public class DLog {

    static int LOG_MAXLENGTH = 2000;
    /**
     * Defaults to false, so every method here stays silent until it is set to true.
     */
    static boolean debug;

    public static void e(String tagName, String msg) {
        if (debug)
            Log.e(tagName, msg);
    }

    public static void e(String tagName, String msg, Exception e) {
        if (debug)
            Log.e(tagName, msg, e);
    }

    public static void w(String tagName, String msg) {
        if (debug)
            Log.w(tagName, msg);
    }

    public static void i(String tagName, String msg) {
        if (debug)
            Log.e(tagName, msg);
    }

    public static void i(String tagName, String msg, Exception e) {
        if (debug)
            Log.e(tagName, msg, e);
    }

    public static void d(String tagName, String msg) {
        if (debug)
            Log.e(tagName, msg);
    }

    public static void v(String tagName, String msg) {
        if (debug)
            Log.v(tagName, msg);
    }

}

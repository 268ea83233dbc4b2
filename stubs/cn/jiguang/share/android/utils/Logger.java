package cn.jiguang.share.android.utils;

import android.util.Log;

/**
 * Stand-in for the JShare SDK's log.
 */
public class Logger {
    public static void dd(String tag, String msg) {
        Log.d(tag, msg);
    }
}

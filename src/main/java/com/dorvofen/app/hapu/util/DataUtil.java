/*
 * Reads and writes single values in the private SharedPreferences file named data. Each put opens
 * an editor, stores one key and saves with commit, which writes synchronously on the calling
 * thread. Each get reads that key with a fixed or caller-given default, and clear empties the
 * whole file.
 */
package com.dorvofen.app.hapu.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DataUtil {
    public static void putString(Context context, String key, String value) {
        SharedPreferences preUserInfo = context.getSharedPreferences("data", context.MODE_PRIVATE);
        SharedPreferences.Editor ed = preUserInfo.edit();
        ed.putString(key, value);
        ed.commit();
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getString(Context activity, String key) {
        return activity.getSharedPreferences("data", activity.MODE_PRIVATE).getString(key, null);
    }
    public static String getString(Context activity, String key,String defaultValue) {
        return activity.getSharedPreferences("data", activity.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * As in putFloat, putLong and putInteger, the boxed value is unboxed for the editor, so a null
     * value throws NullPointerException.
     */
    public static void putBoolean(Context context, String key, Boolean value) {
        SharedPreferences preUserInfo = context.getSharedPreferences("data", context.MODE_PRIVATE);
        SharedPreferences.Editor ed = preUserInfo.edit();
        ed.putBoolean(key, value);
        ed.commit();
    }

    /**
     * Removes every key stored in the data file.
     */
    public static void clear(Context context) {
        SharedPreferences preUserInfo = context.getSharedPreferences("data", context.MODE_PRIVATE);
        SharedPreferences.Editor ed = preUserInfo.edit();
        ed.clear();
        ed.commit();
    }
    /**
     * Reading a key that was stored under another type throws ClassCastException, as with every
     * getter here.
     */
    public static Boolean getBoolean(Context activity, String key,boolean defValue) {
        return activity.getSharedPreferences("data", activity.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void putFloat(Context context, String key, Float value) {
        SharedPreferences preUserInfo = context.getSharedPreferences("data", context.MODE_PRIVATE);
        SharedPreferences.Editor ed = preUserInfo.edit();
        ed.putFloat(key, value);
        ed.commit();
    }

    /**
     * An absent key reads as 0, the same as a stored 0, so the two cannot be told apart. getLong
     * and getInteger behave the same way.
     */
    public static Float getFloat(Context activity, String key) {
        return activity.getSharedPreferences("data", activity.MODE_PRIVATE).getFloat(key, 0F);
    }

    public static void putLong(Context context, String key, Long value) {
        SharedPreferences preUserInfo = context.getSharedPreferences("data", context.MODE_PRIVATE);
        SharedPreferences.Editor ed = preUserInfo.edit();
        ed.putLong(key, value);
        ed.commit();
    }

    public static Long getLong(Context activity, String key) {
        return activity.getSharedPreferences("data", activity.MODE_PRIVATE).getLong(key, 0L);
    }

    public static void putInteger(Context context, String key, Integer value) {
        SharedPreferences preUserInfo = context.getSharedPreferences("data", context.MODE_PRIVATE);
        SharedPreferences.Editor ed = preUserInfo.edit();
        ed.putInt(key, value);
        ed.commit();
    }

    public static Integer getInteger(Context activity, String key) {
        return activity.getSharedPreferences("data", activity.MODE_PRIVATE).getInt(key, 0);
    }
    public static Integer getInteger(Context activity, String key,int defValue) {
        return activity.getSharedPreferences("data", activity.MODE_PRIVATE).getInt(key, defValue);
    }
}

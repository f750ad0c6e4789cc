/*
 * Reads and writes string, integer and boolean values in one private SharedPreferences file, keyed
 * by caller-supplied names. Every setter and removeKey writes with commit, which blocks until the
 * change is saved. Each getter returns a fixed default when the key is absent.
 */
package com.velvinix.util;

import android.content.Context;

public class KeyValuePreferences {
    /**
     * Every method opens this same file, so keys from all callers share one namespace.
     */
    static final String SETTINGS_SHARED_PREFERENCES = "velvinix";//SharedPreferences

    /**
     * 保存数据
     *
     * @param context
     * @param key
     * @param value
     */
    public static void setKey(Context context, String key, String value) {
        // commit writes synchronously and returns a success flag, which is not checked here.
        context.getSharedPreferences(SETTINGS_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(key, value).commit();
    }

    public static void setKey(Context context, String key, Integer value) {
        // The Integer is unboxed for putInt, so a null value throws NullPointerException.
        context.getSharedPreferences(SETTINGS_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putInt(key, value).commit();
    }

    public static void setKey(Context context, String key, Boolean value) {
        // The Boolean is unboxed for putBoolean, so a null value throws NullPointerException.
        context.getSharedPreferences(SETTINGS_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(key, value).commit();
    }

    /**
     * 获取保存的数据
     *
     * @param context
     * @return
     */
    public static String getKey(Context context, String key) {
        // Returns null when the key has never been set or was removed.
        return context.getSharedPreferences(SETTINGS_SHARED_PREFERENCES, Context.MODE_PRIVATE).getString(key, null);
    }

    public static Integer getKeyInt(Context context, String key) {
        // A missing key reads as 0, so an unset key cannot be told apart from a stored 0.
        return context.getSharedPreferences(SETTINGS_SHARED_PREFERENCES, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static Boolean getKeyBoolean(Context context, String key) {
        // A missing key reads as false: nothing has been recorded yet.
        return context.getSharedPreferences(SETTINGS_SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * 清除当前的保存数据
     *
     * @param context
     * @param key
     */
    public static void removeKey(Context context, String key) {
        // After removal, each getter returns its default for this key: null, 0 or false.
        context.getSharedPreferences(SETTINGS_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit().remove(key).commit();
    }
}

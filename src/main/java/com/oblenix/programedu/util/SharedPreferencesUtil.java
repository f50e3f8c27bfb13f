/*
 * Reads and writes strings in one private preferences file named by NAME.
 */
package com.oblenix.programedu.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的键值
 */
public class SharedPreferencesUtil {
    private static final String NAME = "programedu";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply updates memory at once and writes to disk in the background, so a value read right
     * after saving is the new one.
     */
    public static void saveString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }

    public static void remove(Context context, String key) {
        get(context).edit().remove(key).apply();
    }
}

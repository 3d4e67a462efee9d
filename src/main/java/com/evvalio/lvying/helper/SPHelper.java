/*
 * Static read and write helpers for a preferences file separate from TinyDb's. Each call looks the
 * file up through the application context, and each save is applied asynchronously.
 */
package com.evvalio.lvying.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简单配置项（首次启动标记、所选城市）的 SharedPreferences 读写
 */
public class SPHelper {
    private static final String SP_NAME = "lvying_config";

    /**
     * Android caches SharedPreferences by name, so repeating this lookup on every call returns the
     * same instance instead of reopening the file.
     */
    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }
}

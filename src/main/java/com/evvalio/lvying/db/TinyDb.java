/*
 * Thin wrapper over one private SharedPreferences file. Every write uses apply, so it returns at
 * once and is saved to disk in the background, while reads through the same preferences see the
 * new value immediately.
 */
package com.evvalio.lvying.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 键值存储（登录 token、当前用户 id、定位、七牛 token 等，键见 Constants.P_KEY）
 */
public class TinyDb {
    private static final String NAME = "lvying_tinydb";
    private final SharedPreferences preferences;

    public TinyDb(Context context) {
        // Uses the application context, so a kept TinyDb does not hold on to an Activity.
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** 不存在时返回 "" */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /** 以字符串保存，读不出或解析失败时返回默认值 */
    public double getDouble(String key, double defaultValue) {
        try {
            // Doubles are stored as text because SharedPreferences has no double type. For
            // example, putDouble(k, 30.25) stores "30.25" and reads back 30.25, while a key that
            // holds a long throws ClassCastException and yields the default.
            return Double.parseDouble(preferences.getString(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException | ClassCastException e) {
            return defaultValue;
        }
    }

    public void putDouble(String key, double value) {
        preferences.edit().putString(key, String.valueOf(value)).apply();
    }
}

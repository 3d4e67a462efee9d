package com.evvalio.lvying.utils;

import android.util.Log;

/**
 * 固定 tag 的日志；null 消息记为 "null"（android Log 不接受 null）
 */
public class LogUtils2 {
    private static final String TAG = "lvying";

    public static void i(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

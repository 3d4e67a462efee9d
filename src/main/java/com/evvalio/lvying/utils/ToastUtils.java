package com.evvalio.lvying.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.evvalio.lvying.app.LvyingApp;

/**
 * 短 Toast，用应用 Context；空文本不显示，非主线程调用时转到主线程
 */
public class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(@StringRes int resId) {
        if (LvyingApp.lvyingApp == null) return;
        show(LvyingApp.lvyingApp.getString(resId));
    }

    public static void show(final String msg) {
        if (TextUtils.isEmpty(msg) || LvyingApp.lvyingApp == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(LvyingApp.lvyingApp, msg, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(() -> Toast.makeText(LvyingApp.lvyingApp, msg, Toast.LENGTH_SHORT).show());
        }
    }
}

package com.evvalio.lvying.utils;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.evvalio.lvying.app.LvyingApp;

/**
 * 用应用 Context 读取资源
 */
public class ResourceUtil {
    public static String getString(@StringRes int resId) {
        return LvyingApp.lvyingApp.getString(resId);
    }

    public static int getDimenPixel(@DimenRes int resId) {
        return LvyingApp.lvyingApp.getResources().getDimensionPixelSize(resId);
    }

    public static int getColor(@ColorRes int resId) {
        return ContextCompat.getColor(LvyingApp.lvyingApp, resId);
    }
}

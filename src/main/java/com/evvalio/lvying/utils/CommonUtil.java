package com.evvalio.lvying.utils;

import android.view.View;
import android.view.ViewGroup;

public class CommonUtil {
    /** 设置 View 的宽高（px）并重新布局 */
    public static void setViewSize(View view, int width, int height) {
        if (view == null) return;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }
}

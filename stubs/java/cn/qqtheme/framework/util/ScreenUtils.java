// Stand-in for cn.qqtheme.framework.util.ScreenUtils (AndroidPicker by gzu-liyujiang, not served here).
package cn.qqtheme.framework.util;

import android.content.Context;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    /** Width of the screen (the display the context shows on), in pixels. */
    public static int widthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

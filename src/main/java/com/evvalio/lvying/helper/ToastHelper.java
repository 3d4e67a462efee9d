/*
 * Forwards a message unchanged to ToastUtils.show.
 */
package com.evvalio.lvying.helper;

import com.evvalio.lvying.utils.ToastUtils;

public class ToastHelper {
    public static void showToast(String msg) {
        ToastUtils.show(msg);
    }
}

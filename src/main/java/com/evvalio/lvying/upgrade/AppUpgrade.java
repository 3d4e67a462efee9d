package com.evvalio.lvying.upgrade;

import android.content.Context;

/**
 * 版本升级。MainActivity 在 onCreate 里 init，一秒后在后台检查新版本，finish 时 unInit。
 */
public interface AppUpgrade {

    void init(Context context);

    /**
     * 后台检查：没有新版本时不打扰用户，有新版本时提示更新。未 init 或已 unInit 时什么也不做。
     */
    void checkLatestVersionBackground();

    void unInit();
}

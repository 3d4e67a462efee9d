package com.evvalio.lvying.widget.pulltorefresh;

import com.evvalio.lvying.widget.pulltorefresh.indicator.PtrIndicator;

/**
 * UI handler which handle the real view
 */
public interface PtrUIHandler {
    //不处于刷新状态
    void onUIReset(PtrFrameLayout frame);
    //移动中，但是未达到预刷新位置
    void onUIRefreshPrepare(PtrFrameLayout frame);
    //执行刷新
    void onUIRefreshBegin(PtrFrameLayout frame);
    //刷新完成
    void onUIRefreshComplete(PtrFrameLayout frame);

    /**
     * Called when the position of the header changes.
     */
    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}

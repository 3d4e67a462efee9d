package com.evvalio.lvying.widget.pulltorefresh;

import android.view.View;

/**
 * 下拉处理器
 * Define the view condition to frame view
 */
public interface PtrHandler {
    /**
     * 是否可以刷新
     * 该函数中对于可以刷新的条件可以根据业务需求自由定制
     * @param content 实际内容视图 mListView 或 list list
     * @param header  头布局
     */
    boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);

    /**
     * refresh
     */
    void onRefreshBegin(final PtrFrameLayout frame);
}

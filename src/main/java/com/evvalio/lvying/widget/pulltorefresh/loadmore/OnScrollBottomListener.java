package com.evvalio.lvying.widget.pulltorefresh.loadmore;

/**
 * Callback with one method, fired when a scrolled view reaches its bottom.
 */
public interface OnScrollBottomListener {
    void onScorllBootom();
}

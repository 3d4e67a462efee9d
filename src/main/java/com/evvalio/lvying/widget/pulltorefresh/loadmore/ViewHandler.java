package com.evvalio.lvying.widget.pulltorefresh.loadmore;

import android.view.View;

/**
 * Adds load-more to one kind of scrolling view. It sets the bottom-scroll listener, attaches the
 * load-more footer as the adapter is set, and removes that footer later.
 */
public interface ViewHandler {
    void setOnScrollBottomListener(View view, OnScrollBottomListener onScrollBottomListener);

    boolean handleSetAdapter(View view, ILoadViewMoreFactory.ILoadMoreView loadMoreView, View.OnClickListener onClickLoadMoreListener);

    void removeLoadMoreView(View view, boolean isFadeIn);
}

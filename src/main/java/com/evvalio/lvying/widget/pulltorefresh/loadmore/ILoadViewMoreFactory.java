/*
 * Builds the footer that shows load-more state. ILoadMoreView gets a FootViewAdder to attach its
 * layout, plus a click listener, then switches between normal, no-more, failed and loading
 * displays.
 */
package com.evvalio.lvying.widget.pulltorefresh.loadmore;

import android.view.View;

public interface ILoadViewMoreFactory {

    interface ILoadMoreView {
        void init(FootViewAdder footViewHolder, View.OnClickListener onClickRefreshListener);

        void showNormal();

        void showNomore();

        void showFail(Exception exception);

        void showLoading();

    }

    interface FootViewAdder {

        View addFootView(int layoutId);

        View addFootView(View view);
    }

    ILoadMoreView madeLoadMoreView();
}

package com.evvalio.lvying.view;

import com.evvalio.lvying.bean.TrendsBean;

import java.util.List;

public interface TrendsView extends BaseView {

    /**
     * hasMore tells the screen whether more items can be loaded.
     */
    void showList(List<TrendsBean> list, boolean hasMore);
}

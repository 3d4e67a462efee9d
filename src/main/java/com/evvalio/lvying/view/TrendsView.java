package com.evvalio.lvying.view;

import com.evvalio.lvying.bean.TrendsBean;

import java.util.List;

public interface TrendsView extends BaseView {

    /**
     * isRefresh tells the screen that the list is a first page that replaces the current one.
     */
    void showList(List<TrendsBean> list, boolean isRefresh);
}

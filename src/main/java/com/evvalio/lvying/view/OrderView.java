/*
 * View contract that receives a page of order templates, flagged as refresh or continuation.
 */
package com.evvalio.lvying.view;

import com.evvalio.lvying.bean.Template;

import java.util.List;

public interface OrderView extends BaseView {
    void onListCallback(boolean isRefresh, List<Template> list);
}

/*
 * Screen callbacks for presenters, plus access to the screen's presenter.
 */
package com.evvalio.lvying.view;

import com.evvalio.lvying.presenter.BasePresenter;

public interface BaseView {
    void competedView();

    void go2LoginView();

    void showNetErr();

    BasePresenter getPresenter();
}

package com.evvalio.lvying.view;

import android.app.Activity;

/**
 * The pay screen as PayPresenter drives it.
 */
public interface PayView extends BaseView {
    Activity getActivity();

    /**
     * The template is paid and its draft stored under localId.
     */
    void paySucceed(long localId);
}

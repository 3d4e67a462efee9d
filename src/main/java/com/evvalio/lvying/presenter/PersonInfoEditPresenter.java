/*
 * Adds nothing to BasePresenter beyond passing the view up.
 */
package com.evvalio.lvying.presenter;

import com.evvalio.lvying.view.BaseView;

public class PersonInfoEditPresenter extends BasePresenter {

    public PersonInfoEditPresenter(BaseView view) {
        super(view);
    }
}

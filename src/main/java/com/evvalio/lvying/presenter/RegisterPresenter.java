/*
 * Holds RegisterActivity and a UsrModel created from it, and passes the activity to BasePresenter.
 * It declares no methods beyond the constructor.
 */
package com.evvalio.lvying.presenter;

import com.evvalio.lvying.model.UsrModel;
import com.evvalio.lvying.view.RegisterActivity;


public class RegisterPresenter extends BasePresenter {
    private RegisterActivity registerActivity;
    private UsrModel model;

    public RegisterPresenter(RegisterActivity registerActivity) {
        super(registerActivity);
        this.registerActivity = registerActivity;
        model = new UsrModel(registerActivity);
    }


}

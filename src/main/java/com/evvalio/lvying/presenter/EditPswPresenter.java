/*
 * Backs the change-password screen. init fills the email field from the locally stored user.
 * editPsw validates both passwords, shows a progress dialog, hashes both with StringUtils.md5 and
 * sends them through UsrModel.updPsw. The Rx subscription is registered with the base presenter
 * through addDisposable.
 */
package com.evvalio.lvying.presenter;

import android.text.TextUtils;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.UserInfo;
import com.evvalio.lvying.model.UsrModel;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.utils.StringUtils;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.view.EditPswActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

public class EditPswPresenter extends BasePresenter{
    EditPswActivity activity;
    UsrModel model;
    public EditPswPresenter(EditPswActivity activity) {
        super(activity);
        this.activity = activity;
        model = new UsrModel(activity);
    }

    /**
     * Does nothing when no user is stored locally, so the email field keeps whatever it had.
     */
    public void init(){
        UserInfo user = model.getCurrentUserInfo();
        if(user != null) {
            activity.setEmail(user.mailbox);
        }
    }


    public void editPsw(String newPsw,String oldPsw){
        // Validation runs before the dialog is shown, so rejected input never leaves a dialog
        // open.
        if(!checkInput(newPsw,oldPsw)){
            return;
        }
        activity.showProgressDialog(activity.getString(R.string.loadding));
        // Only the hashes go to the model; the plain-text passwords are not passed on.
        newPsw = StringUtils.md5(newPsw);
        oldPsw = StringUtils.md5(oldPsw);
        model.updPsw(newPsw, oldPsw, new Observer<BaseResponse<JSONObject>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(BaseResponse<JSONObject> baseResponse) {
                // The server message is toasted whether or not the change succeeded. The dialog is
                // closed in onError or onComplete.
                if(baseResponse!=null){
                    ToastUtils.show(baseResponse.msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                activity.hideProgressDialog();
                activity.showNetErr();
            }

            @Override
            public void onComplete() {
                activity.hideProgressDialog();
            }
        });

    }


    /**
     * Returns false with a single toast if either password is null or empty.
     */
    public boolean checkInput(String psw,String oldPsw){
        if(TextUtils.isEmpty(psw) || TextUtils.isEmpty(oldPsw)){
            ToastUtils.show(R.string.psw_empty_tips);
            return false;
        }
        return true;
    }
}

/*
 * Handles WeChat login and name/password login. Each of the three constructors sets exactly one of
 * the activity fields. So each method works only with the matching constructor: wxLogin needs a
 * WxLoginActivity, and login and init need a LoginActivity. Successful logins store the returned
 * user and token through UsrModel.saveLoginUser.
 */
package com.evvalio.lvying.presenter;

import android.text.TextUtils;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.WeixinLoginResponse;
import com.evvalio.lvying.model.UsrModel;
import com.evvalio.lvying.net.ExceptionHandle;
import com.evvalio.lvying.net.MyObserver;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.utils.StringUtils;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.view.LoginActivity;
import com.evvalio.lvying.view.RegisterActivity;
import com.evvalio.lvying.view.WxLoginActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class LoginPresenter extends BasePresenter{

    private RegisterActivity registerActivity;
    private LoginActivity loginActivity;
    private WxLoginActivity wxLoginActivity;
    private UsrModel model;


    public LoginPresenter(LoginActivity loginActivity) {
        super(loginActivity);
        this.loginActivity = loginActivity;
        model = new UsrModel(loginActivity);
    }
    public LoginPresenter(WxLoginActivity wxLoginActivity) {
        super(wxLoginActivity);
        this.wxLoginActivity = wxLoginActivity;
        model = new UsrModel(wxLoginActivity);
    }
    public LoginPresenter(RegisterActivity registerActivity) {
        super(registerActivity);
        this.registerActivity = registerActivity;
        model = new UsrModel(registerActivity);
    }

    public void wxLogin(String code){
        // MyObserver receives this presenter and reports through onError and onSucceed rather than
        // onNext.
        model.wxLogin(code, new MyObserver<BaseResponse<WeixinLoginResponse>>(this) {
            @Override
            public void onError(ExceptionHandle.ResponeThrowable throwable) {
                wxLoginActivity.showNetErr();
            }

            @Override
            public void onSucceed(BaseResponse<WeixinLoginResponse> data) {
                // A reply without obj or appTourist is dropped with no navigation and no message.
                if(data.obj == null || data.obj.appTourist == null) return;
                model.saveLoginUser(data.obj.appTourist,data.obj.token);
                wxLoginActivity.go2MainView();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void login(final String name, String password){
        if(!checkInput(name,password)){
            return;
        }
        String md5Psw = StringUtils.md5(password);
        // The password is sent only as its MD5 hash.
        model.login(name, md5Psw, new Observer<BaseResponse<WeixinLoginResponse>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(BaseResponse<WeixinLoginResponse> response) {
                if(response != null && response.success && response.obj != null && response.obj.appTourist != null){
                    // The login name is remembered before the user is saved, so init can prefill
                    // it next time.
                    model.rememberName(name);
                    model.saveLoginUser(response.obj.appTourist,response.obj.token);
                    loginActivity.onLoginSucceed();
                }
                // The server message is toasted after both successful and failed logins.
                if(!StringUtils.isEmpty(response.msg)) {
                    ToastUtils.show(response.msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                loginActivity.showNetErr();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * The name is checked first, so at most one toast is shown even when both fields are empty.
     */
    private boolean checkInput(String name,String password){
        if(TextUtils.isEmpty(name)){
            ToastUtils.show(R.string.login_name_empty_tips);
            return false;
        }
        if(TextUtils.isEmpty(password)){
            ToastUtils.show(R.string.psw_empty_tips);
            return false;
        }
        return true;
    }

    /**
     * Prefills the name field with the name that the last successful login stored.
     */
    public void init(){
        loginActivity.setEtName(model.getRemvemberName());
    }

}

/*
 * Signs the user in with WeChat or sends them to the phone login. The WeChat button sets
 * waitingAuth and starts authorisation through WxModel. The result comes back later as a WxEvent
 * on the event bus, and onWxEvent either passes a successful response's code to
 * LoginPresenter.wxLogin or toasts a failure. go2MainView opens the main screen on the owner tab
 * and closes this one.
 */
package com.evvalio.lvying.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evvalio.lvying.MainActivity;
import com.evvalio.lvying.R;
import com.evvalio.lvying.app.EventBusCenter;
import com.evvalio.lvying.event.WxEvent;
import com.evvalio.lvying.model.WxModel;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.presenter.LoginPresenter;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.view.fragment.OwnerFragment;
import com.google.common.eventbus.Subscribe;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * 微信登录（未登录或登录失效时打开的页面），也可转到手机号登录。
 * 微信授权结果由 wxapi.WXEntryActivity 以 WxEvent 送回。
 */
public class WxLoginActivity extends BaseActivity implements View.OnClickListener {

    LoginPresenter presenter;
    /** 只处理本页发起的授权，个人资料页绑定微信的授权不在这里用 */
    private boolean waitingAuth;

    /**
     * ctx 可以是 Application（不在 Activity 里时要新建任务）
     */
    public static void go2Activity(Context ctx) {
        Intent intent = new Intent(ctx, WxLoginActivity.class);
        // Android will not start an activity from a non-Activity context unless the intent asks
        // for a new task.
        if (!(ctx instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wx_login);
        setCenterTitle(R.string.acc_login);
        findViewById(R.id.btn_wx_login).setOnClickListener(this);
        findViewById(R.id.tv_phone_login).setOnClickListener(this);
        presenter = new LoginPresenter(this);
        // Registered only after the presenter exists, since a delivered event calls into it;
        // onDestroy undoes this.
        EventBusCenter.getInstance().register(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_wx_login:
                // Set before authorisation starts so that the response, whenever it arrives, is
                // recognised as this screen's own.
                waitingAuth = true;
                WxModel.getInstance().loginWx(this);
                break;
            case R.id.tv_phone_login:
                LoginActivity.startActivity(this);
                break;
        }
    }

    @Subscribe
    public void onWxEvent(WxEvent event) {
        // Ignores events when this screen asked for nothing, and responses that are not
        // authorisation results.
        if (!waitingAuth || !(event.baseResp instanceof SendAuth.Resp)) return;
        // Cleared at once so that a repeated event cannot log in a second time.
        waitingAuth = false;
        if (event.eventcode == WxEvent.EVENT_LOGIN_SUCCEED) {
            // The instanceof check above guarantees this cast.
            presenter.wxLogin(((SendAuth.Resp) event.baseResp).code);
        } else {
            ToastUtils.show("微信授权失败");
        }
    }

    public void go2MainView() {
        // The owner fragment's simple name tells the main screen which tab to show.
        MainActivity.startActivity(this, OwnerFragment.class.getSimpleName());
        finish();
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusCenter.getInstance().unregister(this);
    }

    @Override
    public boolean canBack() {
        return true;
    }
}

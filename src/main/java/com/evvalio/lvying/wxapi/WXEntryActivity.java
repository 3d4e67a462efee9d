/*
 * Receives results WeChat sends back for login or bind authorisation, sharing and mini programs,
 * and closes at once. handle passes the intent to WxModel.handleIntent with this activity as the
 * event handler. onResp posts a WxEvent with the raw response attached: a successful SendAuth
 * response becomes EVENT_LOGIN_SUCCEED, and any other response becomes EVENT_FINISH.
 */
package com.evvalio.lvying.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvalio.lvying.app.EventBusCenter;
import com.evvalio.lvying.event.WxEvent;
import com.evvalio.lvying.model.WxModel;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信把登录/绑定授权、分享、小程序的结果送到这里（SDK 要求的类名）。经 WxModel.handleIntent
 * （校验授权 state）后以 WxEvent 发出：授权成功为 EVENT_LOGIN_SUCCEED，其余为 EVENT_FINISH；
 * 由发起授权的页面（微信登录或个人资料的绑定微信）接着处理。本页随即关闭。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the newest one.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        WxModel.getInstance().handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WxEvent event = new WxEvent(resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK
                ? WxEvent.EVENT_LOGIN_SUCCEED : WxEvent.EVENT_FINISH);
        event.baseResp = resp;
        EventBusCenter.getInstance().post(event);
    }
}

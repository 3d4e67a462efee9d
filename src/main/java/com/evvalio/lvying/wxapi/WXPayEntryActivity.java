/*
 * Receives the pay result WeChat sends back and posts a pay-type response as a WxEvent with the
 * raw response attached: EVENT_PAY_SUCCEED when errCode is ERR_OK, EVENT_FINISH otherwise. Intents
 * go to an IWXAPI built with WxModel.APP_ID, which calls back onReq or onResp. The activity closes
 * after either callback, or when the SDK does not handle the intent.
 */
package com.evvalio.lvying.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvalio.lvying.app.EventBusCenter;
import com.evvalio.lvying.event.WxEvent;
import com.evvalio.lvying.model.WxModel;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat delivers the pay result here (the SDK requires this class name). It is handed on to
 * the pay screen as a WxEvent, and this screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WxModel.APP_ID, false);
        // A false return means the SDK did not handle the intent, so the screen closes without
        // posting anything.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types close the screen without an event.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WxEvent event = new WxEvent(resp.errCode == BaseResp.ErrCode.ERR_OK
                    ? WxEvent.EVENT_PAY_SUCCEED : WxEvent.EVENT_FINISH);
            event.baseResp = resp;
            EventBusCenter.getInstance().post(event);
        }
        finish();
    }
}

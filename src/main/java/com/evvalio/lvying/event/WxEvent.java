/*
 * Event carrying an eventcode (0 finish, 1 login succeeded, 2 pay succeeded) and an optional
 * BaseResp, which the constructor leaves null.
 */
package com.evvalio.lvying.event;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WxEvent {

    //PayResp
    public static final int ERR_USER_CANCEL = -2;
    public static final int EVENT_LOGIN_SUCCEED = 1;
    public static final int EVENT_PAY_SUCCEED = 2;

    public static final int EVENT_FINISH = 0;
    public int eventcode;
    public BaseResp baseResp;

    public WxEvent(int eventcode) {
        this.eventcode = eventcode;
    }
}

/*
 * Same shape as RefreshEvent: codes 0 to 3 and a data field that the constructor leaves null for
 * callers to fill.
 */
package com.evvalio.lvying.event;

public class RefreshTemplateEvent {

    public static final int EVENT_REFRESH = 0;
    public static final int EVENT_BIND_PHONE = 1;
    public static final int EVENT_CHANGE_CITY = 2;
    public static final int EVENT_FILTER = 3;

    public int eventcode;
    public Object data;

    public RefreshTemplateEvent(int eventcode) {
        this.eventcode = eventcode;
    }

}

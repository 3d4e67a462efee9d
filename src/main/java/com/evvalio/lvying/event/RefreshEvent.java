/*
 * Event with an int eventcode, one of the codes 0 to 3 below, plus data, which the constructor
 * leaves null.
 */
package com.evvalio.lvying.event;

public class RefreshEvent {

    public static final int EVENT_REFRESH_CREATION = 0;
    public static final int EVENT_BIND_PHONE = 1;
    public static final int EVENT_CHANGE_CITY = 2;
    public static final int EVENT_FILTER = 3;

    public int eventcode;
    public Object data;

    public RefreshEvent(int eventcode) {
        this.eventcode = eventcode;
    }

}

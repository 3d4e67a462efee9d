/*
 * Carries an int eventcode; PAY_SUCCEED, with value 1, is the only named code.
 */
package com.evvalio.lvying.event;

public class AliEvent {


    public static final int PAY_SUCCEED = 1;
    public int eventcode;

    public AliEvent(int eventcode) {
        this.eventcode = eventcode;
    }
}

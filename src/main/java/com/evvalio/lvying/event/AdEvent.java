/*
 * Event object carrying a single isShow flag that is set at construction.
 */
package com.evvalio.lvying.event;

public class AdEvent {
    public boolean isShow;

    public AdEvent(boolean isShow) {
        this.isShow = isShow;
    }
}

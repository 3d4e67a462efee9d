/*
 * Event carrying one int, pro, fixed at construction.
 */
package com.evvalio.lvying.event;

public class UploadProgressEvent {
    public int pro;

    public UploadProgressEvent(int pro) {
        this.pro = pro;
    }
}

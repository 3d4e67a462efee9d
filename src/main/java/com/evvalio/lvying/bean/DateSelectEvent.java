/*
 * Carries a chosen date range as two long values, startDate and endDate, which the constructor
 * sets together.
 */
package com.evvalio.lvying.bean;

public class DateSelectEvent {
    public long startDate;
    public long endDate;

    public DateSelectEvent(long startDate, long endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }
}

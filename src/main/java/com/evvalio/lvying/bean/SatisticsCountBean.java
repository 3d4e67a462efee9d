/*
 * Three counters with getters only. A count missing from the source stays 0, which cannot be told
 * apart from a real zero.
 */
package com.evvalio.lvying.bean;

/**
 * 统计数：总数、本月、本周
 */
public class SatisticsCountBean {
    private int totalCount;
    private int monthCount;
    private int weekCount;

    public int getTotalCount() {
        return totalCount;
    }

    public int getMonthCount() {
        return monthCount;
    }

    public int getWeekCount() {
        return weekCount;
    }
}

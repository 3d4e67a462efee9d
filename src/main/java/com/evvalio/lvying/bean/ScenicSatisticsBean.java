/*
 * Holds two SatisticsCountBean values, one for visits and one for orders. Each is reached by its
 * getter and setter and is null until set.
 */
package com.evvalio.lvying.bean;

public class ScenicSatisticsBean {

    private SatisticsCountBean visitCount;
    private SatisticsCountBean orderCount;

    public SatisticsCountBean getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(SatisticsCountBean visitCount) {
        this.visitCount = visitCount;
    }

    public SatisticsCountBean getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(SatisticsCountBean orderCount) {
        this.orderCount = orderCount;
    }


}

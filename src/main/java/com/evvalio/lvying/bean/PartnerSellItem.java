/*
 * Holds one sale row. It has no setters or constructor arguments, so its fields can only be set by
 * reflection, such as a JSON converter.
 */
package com.evvalio.lvying.bean;

/**
 * 合作伙伴模板的一条销售记录
 */
public class PartnerSellItem {
    private String name;
    private String tname;
    private String otime;

    public String getName() {
        return name;
    }

    public String getTname() {
        return tname;
    }

    public String getOtime() {
        return otime;
    }
}

/*
 * City record with a numeric province id in proId and integer flags such as isHot and deleteFlag.
 */
package com.evvalio.lvying.bean;

public class CityBean {

    public String createTime;
    public String updateTime;
    public int id;
    public String cname;
    public int proId;
    public String fisChar;
    public int isHkmt;
    public int deleteFlag;
    public int isHot;
}

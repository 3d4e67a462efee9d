/*
 * Holds user profile fields. sex, vip and employee are integer codes, with their meanings listed
 * beside them.
 */
package com.evvalio.lvying.bean;

public class AppTourist {
    public long id;
    public String name;
    public String phone;
    public int sex; // 0 未知，1 男，2 女
    public String photo;
    public String province;
    public String city;
    public String birthday;
    public String wechatId;
    public int vip; // 是否是vip(0不是，1是)
    public int employee;// 0普通用户，1机构用户，2景区用户
    public String organizationName;
}

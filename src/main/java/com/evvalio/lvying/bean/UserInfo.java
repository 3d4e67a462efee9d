/*
 * Database row for a user's profile, keyed by a numeric id the caller supplies. Every field is a
 * column, so token and refreshToken are saved and loaded together with the profile fields.
 */
package com.evvalio.lvying.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "user_info")
public class UserInfo{

    /**
     * Primary key, set by the caller rather than generated by the database.
     */
    @DatabaseField(id = true)
    public long id;
    @DatabaseField
    public String loginName;
    @DatabaseField
    public String birthday;
    @DatabaseField
    public String name;
    @DatabaseField
    public String company;
    @DatabaseField
    public String surname;
    @DatabaseField
    public String refreshToken;
    @DatabaseField
    public String updateTime;
    @DatabaseField
    public String province;
    @DatabaseField
    public int auth;
    @DatabaseField
    public int sex;
    @DatabaseField
    public String salt;
    /**
     * employee, vip, auth, status and deleteFlag are integer codes, stored as given with no checks
     * in this class.
     */
    @DatabaseField
    public int employee;
    @DatabaseField
    public String createTime;
    @DatabaseField
    public String mailbox;
    @DatabaseField
    public int deleteFlag;
    @DatabaseField
    public String city;
    @DatabaseField
    public int status;
    @DatabaseField
    public String county;
    @DatabaseField
    public String phone;
    @DatabaseField
    public String photo;
    @DatabaseField
    public String token;
    @DatabaseField
    public String wechatId;
    @DatabaseField
    public String password;
    @DatabaseField
    public String organizationName;
    @DatabaseField
    public int vip;
    @DatabaseField
    public int siteEmployee; // 扫描景区扫码人员{0:游客,1：扫码员}
}

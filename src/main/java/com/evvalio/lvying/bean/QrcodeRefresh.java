/*
 * Code record with price, sale count, and template and partner ids. codeUrl is declared as Object,
 * so it has no fixed type.
 */
package com.evvalio.lvying.bean;

public class QrcodeRefresh {

    public String createTime;
    public int sellNum;
    public int templateId;
    public int price;
    public String updateTime;
    public String templateName;
    public int deleteFlag;
    public int parnerId;
    public Object codeUrl;
    public String qrcode;
    public int status;
    public int id;
    public String codeTime;
}

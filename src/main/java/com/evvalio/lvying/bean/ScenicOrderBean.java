/*
 * Holds one order: the buyer's name, image and id, the template's name and id, the pay time and
 * the order number. All fields are private and reached through plain getters and setters.
 */
package com.evvalio.lvying.bean;

public class ScenicOrderBean {

    private String buyerName;
    private String buyerImg;
    /**
     * buyerId and template_id are ints and read 0 until set.
     */
    private int buyerId;
    private String templateName;
    /**
     * Pay time is kept as a string, and this class does no date parsing.
     */
    private String payTime;
    private String orderNo;
    private int template_id;

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getBuyerImg() {
        return buyerImg;
    }

    public void setBuyerImg(String buyerImg) {
        this.buyerImg = buyerImg;
    }

    public int getBuyerId() {
        return buyerId;
    }

    public void setBuyerId(int buyerId) {
        this.buyerId = buyerId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(int template_id) {
        this.template_id = template_id;
    }
}

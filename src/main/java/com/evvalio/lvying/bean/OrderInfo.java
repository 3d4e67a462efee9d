/*
 * Order header with its serial, buyer, status, total count and price, plus its line items in
 * tOrderItems.
 */
package com.evvalio.lvying.bean;

import java.util.List;

public class OrderInfo {

    public int  id;
    public String orderSn;
    public int buyerId;
    public int status;
    public int totalNum;
    public int totalPrice;
    public String discountPrice;
    public String createTime;
    public String updateTime;
    public int deleteFlag;
    public String buyerName;
    public List<OrderItem> tOrderItems;
}

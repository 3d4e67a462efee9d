/*
 * One line of an order. Unit price, quantity and line total are ints, and display fields such as
 * name, photo, meter and foot sit alongside them.
 */
package com.evvalio.lvying.bean;

public class OrderItem {

    public String id;
    public String sn;
    public String orderId;
    public String productId;
    public int price;
    public int quantity;
    public int totalPrice;
    public String deleteFlag;


    public String orderSn;
    public String name;
    public String photo;
    public String meter;
    public String foot ;
}

/*
 * Pairs a product number string with an integer size.
 */
package com.evvalio.lvying.bean;

public class OrderDetail {

    public String productNo;
    public int size;

}

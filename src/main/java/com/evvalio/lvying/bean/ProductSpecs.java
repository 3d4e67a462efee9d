/*
 * One size option of a product: meter count, price, spec text and a selection flag.
 */
package com.evvalio.lvying.bean;

public class ProductSpecs {
    public boolean isCheck;
    public String id;
    public String productId;  // 产品id
    public String meter;  // 米数
    public int price;// 价格
    public String spec;// 具体的规格

}

/*
 * One entry of an order list: the ordered item's name, place, prices, media URLs, order number and
 * its categories.
 */
package com.evvalio.lvying.bean;

import java.util.List;

public class OrderListBean {

    public String audioId;
    public String status;
    public String previewVideo;
    public String createTime;
    public String updateTime;
    public String siteName;
    public String name;
    public String cityName;
    public int id;
    public String mainPic;
    public String orderNo;
    public String zipUrl;
    /**
     * Prices here are whole ints, and marketPrice and activePrice are kept side by side.
     */
    public int marketPrice;
    public String previewSize;
    public String previewDuration;
    public String deleteFlag;
    public int siteId;
    public int activePrice;
    public String provinceName;
    public int freeBuy;
    public String audioUrl;
    public List<CategoriesListBean> categoriesList;
    public int sellNum;

    /**
     * A category attached to the entry. Only id is numeric, while seq, status and deleteFlag
     * arrive as strings.
     */
    public static class CategoriesListBean {

        public String seq;
        public String status;
        public String createTime;
        public String name;
        public String updateTime;
        public int id;
        public String deleteFlag;
    }
}

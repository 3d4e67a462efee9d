/*
 * Describes one advertisement: image URL, link, text, title, and start and end times kept as
 * strings.
 */
package com.evvalio.lvying.bean;

public class AdInfo {
    public long id;
    public String adUrl; // 广告图片
    public String link;
    public String content;
    public String startTime;
    public String endTime;
    public String title;

}

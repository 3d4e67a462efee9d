/*
 * Read-only item with a name, video and picture strings and a creation time. All four fields start
 * null, and there are no setters.
 */
package com.evvalio.lvying.bean;

/**
 * 动态 / 消息
 */
public class TrendsBean {
    private String name;
    private String previemVideo;
    private String mainPic;
    private String createTime;

    public TrendsBean() {
    }

    public String getName() {
        return name;
    }

    public String getPreviemVideo() {
        return previemVideo;
    }

    public String getMainPic() {
        return mainPic;
    }

    public String getCreateTime() {
        return createTime;
    }
}

/*
 * Work record filled from a create or update response. Gson skips transient fields, so isProgress
 * and progress stay false and 0.0 on parsed objects; they are set only on objects built locally to
 * report upload progress.
 */
package com.evvalio.lvying.net.response;

/**
 * phone/creation/add、phone/creation/update 返回的作品；isProgress/progress 仅在本地上传进度事件里使用
 */
public class CreationRespone {
    public long id;
    public String title;
    public String mainPic;
    public String description;
    public String movieUrl;
    public int display;

    /** 本地字段：这是一条上传进度而不是服务器结果 */
    public transient boolean isProgress;
    public transient double progress;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMainPic() {
        return mainPic;
    }

    public String getDescription() {
        return description;
    }

    public int getDisplay() {
        return display;
    }
}

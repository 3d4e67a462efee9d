/*
 * Holds one visit record as seven strings. touristImg, ip and creationName have getters only,
 * while city, touristName, time and templateName also have setters, so only those four can be
 * changed after the object is filled. time is kept as an unparsed string and is not validated or
 * converted here.
 */
package com.evvalio.lvying.bean;

/**
 * 浏览记录
 */
public class ScenicVisitBean {
    private String touristImg;
    private String ip;
    private String city;
    private String touristName;
    private String time;
    private String creationName;
    private String templateName;

    public String getTouristImg() {
        return touristImg;
    }

    public String getIp() {
        return ip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTouristName() {
        return touristName;
    }

    public void setTouristName(String touristName) {
        this.touristName = touristName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCreationName() {
        return creationName;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }
}

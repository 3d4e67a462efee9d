/*
 * Carries one person or video entry between screens as a Parcelable. writeToParcel writes the
 * fifteen fields in a fixed order, and the Parcel constructor reads them back in that same order,
 * so the two must always change together. The isHigh display flag is not written, so it is false
 * in any copy read from a Parcel. distance is the only field with a setter; every other field is
 * read-only once the object is filled.
 */
package com.evvalio.lvying.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 轻影汇 / 奇境人物视频
 */
public class QijingData implements Parcelable {
    private long id;
    private String name;
    private String mainPic;
    private String previemVideo;
    private String cityName;
    private String distance;
    private String chineseName;
    private String keyAchievements;
    private String nationality;
    private String graduateSchool;
    private String birthday;
    private String characterExperience;
    private String commodityLink;
    private String details;
    private int sellNum;
    /** 本地显示字段（大图 / 小图），不参与序列化 */
    public transient boolean isHigh;

    /**
     * Public no-argument constructor; every field starts null or zero.
     */
    public QijingData() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMainPic() {
        return mainPic;
    }

    public String getPreviemVideo() {
        return previemVideo;
    }

    public String getCityName() {
        return cityName;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getChineseName() {
        return chineseName;
    }

    public String getKeyAchievements() {
        return keyAchievements;
    }

    public String getNationality() {
        return nationality;
    }

    public String getGraduateSchool() {
        return graduateSchool;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCharacterExperience() {
        return characterExperience;
    }

    public String getCommodityLink() {
        return commodityLink;
    }

    public String getDetails() {
        return details;
    }

    public int getSellNum() {
        return sellNum;
    }

    /**
     * Reads in exactly the order writeToParcel writes: one long, then thirteen strings, then one
     * int. Adding, removing or reordering a field on one side only shifts every later read and
     * corrupts the object.
     */
    protected QijingData(Parcel in) {
        id = in.readLong();
        name = in.readString();
        mainPic = in.readString();
        previemVideo = in.readString();
        cityName = in.readString();
        distance = in.readString();
        chineseName = in.readString();
        keyAchievements = in.readString();
        nationality = in.readString();
        graduateSchool = in.readString();
        birthday = in.readString();
        characterExperience = in.readString();
        commodityLink = in.readString();
        details = in.readString();
        sellNum = in.readInt();
    }

    /**
     * flags is ignored. Null strings pass through writeString and come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(mainPic);
        dest.writeString(previemVideo);
        dest.writeString(cityName);
        dest.writeString(distance);
        dest.writeString(chineseName);
        dest.writeString(keyAchievements);
        dest.writeString(nationality);
        dest.writeString(graduateSchool);
        dest.writeString(birthday);
        dest.writeString(characterExperience);
        dest.writeString(commodityLink);
        dest.writeString(details);
        dest.writeInt(sellNum);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel; newArray
     * supports typed arrays of them.
     */
    public static final Creator<QijingData> CREATOR = new Creator<QijingData>() {
        @Override
        public QijingData createFromParcel(Parcel in) {
            return new QijingData(in);
        }

        @Override
        public QijingData[] newArray(int size) {
            return new QijingData[size];
        }
    };
}

/*
 * Describes one template offered for sale: prices, preview media, location, sale counts, a
 * download zip URL and some local extra fields. It can be passed between components as a
 * Parcelable. The Parcel constructor and writeToParcel must list the fields in the same order,
 * because Parcel values carry no names.
 */
package com.evvalio.lvying.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Template implements Parcelable {

    /**
     * Not written to the Parcel, so a rebuilt copy always has isHigh false, whatever the sender
     * held.
     */
    public boolean isHigh = false; // 本地保存的字段，清晰度
    public long id;
    public String mainPic;//首页图片
    public String qrcode;
    public long siteId;
    public int marketPrice;
    public int activePrice;
    public String previewVideo;
    public String previewSize;
    public int previewDuration;
    public String status;
    public String name;
    public String cityName;
    public int sellNum;
    public int num;
    public String zipUrl;
    public String createTime;
    public String updateTime;
    public int deleteFlag;
    public String siteName;
    public String audioUrl;
    public String orderNo;
    public int freeBuy;

    // 增加的字段
    public String commodityLink;//商品链接
    public String distance; // 距离
    /**
     * For example, "3,7" names two categories. The string is stored as is and is not split here.
     */
    public String typeIds; // 所属的分类的id串，用逗号隔开
    public int tid;// 临时id

    public int temid;// 临时ID

    public Template() {
    }

    /**
     * Reads in write order: id, mainPic, siteId, then the rest down to typeIds. Any mismatch would
     * shift every later value into the wrong field.
     */
    protected Template(Parcel in) {
        id = in.readLong();
        mainPic = in.readString();
        siteId = in.readLong();
        marketPrice = in.readInt();
        activePrice = in.readInt();
        previewVideo = in.readString();
        previewSize = in.readString();
        previewDuration = in.readInt();
        status = in.readString();
        name = in.readString();
        cityName = in.readString();
        sellNum = in.readInt();
        num = in.readInt();
        zipUrl = in.readString();
        createTime = in.readString();
        updateTime = in.readString();
        deleteFlag = in.readInt();
        siteName = in.readString();
        audioUrl = in.readString();
        orderNo = in.readString();
        freeBuy = in.readInt();
        qrcode = in.readString();
        tid = in.readInt();
        temid = in.readInt();
        commodityLink = in.readString();
        distance = in.readString();
        typeIds = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild a Template and newArray to size arrays of them.
     */
    public static final Creator<Template> CREATOR = new Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel in) {
            return new Template(in);
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(mainPic);
        dest.writeLong(siteId);
        dest.writeInt(marketPrice);
        dest.writeInt(activePrice);
        dest.writeString(previewVideo);
        dest.writeString(previewSize);
        dest.writeInt(previewDuration);
        dest.writeString(status);
        dest.writeString(name);
        dest.writeString(cityName);
        dest.writeInt(sellNum);
        dest.writeInt(num);
        dest.writeString(zipUrl);
        dest.writeString(createTime);
        dest.writeString(updateTime);
        dest.writeInt(deleteFlag);
        dest.writeString(siteName);
        dest.writeString(audioUrl);
        dest.writeString(orderNo);
        dest.writeInt(freeBuy);
        dest.writeString(qrcode);
        dest.writeInt(tid);
        dest.writeInt(temid);
        dest.writeString(commodityLink);
        dest.writeString(distance);
        dest.writeString(typeIds);
    }
}

/*
 * Describes one video clip. It is persisted as a database row keyed by its string id and passed
 * between components as a Parcelable. Besides the clip's own path, album and duration, it records
 * a replacement clip, its slot position, whether the original sound is used, and its overlay text
 * as a string. Reading and writing go field by field in one fixed order.
 */
package com.evvalio.lvying.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "table_samplevieo")
public class SampleVideo implements Parcelable {
    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String path;// 完整的目录位置
    @DatabaseField
    public String album;//相册的名字
    @DatabaseField
    public float duration; // 时长
    @DatabaseField
    public boolean isCheck;
    @DatabaseField
    public String parentName; // 视频所在的文件夹的名字

    /* 替换素材*/
    @DatabaseField
    public long idx;
    @DatabaseField
    public float maxDuration;// 最大的时长
    @DatabaseField
    public float replaceDuration; // 替换的时长
    @DatabaseField
    public boolean isResplace;
    @DatabaseField
    public String replacePath; // 替换的地址
    @DatabaseField
    public String replaceAlbum; // 替换的相册的名字
    @DatabaseField
    public long creationId;// 当创建临时文件，用id保存
    @DatabaseField
    public int position; // 素材的位置
    // 原声
    @DatabaseField
    public boolean isUseOriginVoice;

    // 文字
    @DatabaseField
    public String sampleTextStr; // 该素材上的文字 ArrayList<SampleText>

    // 当前时间
    public long startInAllDuration; // 在所有视频中开始播发时的时间

    public SampleVideo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field in one
     * method but not the other shifts every later value.
     */
    protected SampleVideo(Parcel in) {
        id = in.readString();
        path = in.readString();
        album = in.readString();
        duration = in.readFloat();
        // Booleans travel as a byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        isCheck = in.readByte() != 0;
        parentName = in.readString();
        idx = in.readLong();
        maxDuration = in.readFloat();
        replaceDuration = in.readFloat();
        isResplace = in.readByte() != 0;
        replacePath = in.readString();
        replaceAlbum = in.readString();
        creationId = in.readLong();
        position = in.readInt();
        sampleTextStr = in.readString();
        startInAllDuration = in.readLong();
        isUseOriginVoice = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to size arrays of them.
     */
    public static final Creator<SampleVideo> CREATOR = new Creator<SampleVideo>() {
        @Override
        public SampleVideo createFromParcel(Parcel in) {
            return new SampleVideo(in);
        }

        @Override
        public SampleVideo[] newArray(int size) {
            return new SampleVideo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(path);
        dest.writeString(album);
        dest.writeFloat(duration);
        dest.writeByte((byte) (isCheck ? 1 : 0));
        dest.writeString(parentName);
        dest.writeLong(idx);
        dest.writeFloat(maxDuration);
        dest.writeFloat(replaceDuration);
        dest.writeByte((byte) (isResplace ? 1 : 0));
        dest.writeString(replacePath);
        dest.writeString(replaceAlbum);
        dest.writeLong(creationId);
        dest.writeInt(position);
        dest.writeString(sampleTextStr);
        dest.writeLong(startInAllDuration);
        dest.writeByte((byte) (isUseOriginVoice ? 1 : 0));
    }
}

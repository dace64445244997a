/*
 * Parcelable value for a WeChat mini program: its id, page path and version type, read by
 * WeixinShareHandler.launchMiniProgram. The Parcel constructor reads two strings and an int in the
 * same order writeToParcel writes them. Changing one order without the other would swap the id and
 * the path.
 */
package com.soldalin.socialshare.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 微信小程序
 */
public class MiniProgram implements Parcelable {

    private String programId;
    private String path;
    // 正式，测试，开发版
    private int miniprogramType;

    public MiniProgram(String programId, String path, int miniprogramType) {
        this.programId = programId;
        this.path = path;
        this.miniprogramType = miniprogramType;
    }

    protected MiniProgram(Parcel in) {
        programId = in.readString();
        path = in.readString();
        miniprogramType = in.readInt();
    }

    public String getProgramId() {
        return programId;
    }

    public String getPath() {
        return path;
    }

    public int getMiniprogramType() {
        return miniprogramType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(programId);
        dest.writeString(path);
        dest.writeInt(miniprogramType);
    }

    /**
     * Android finds this static CREATOR field by name when it rebuilds a MiniProgram from a
     * Parcel.
     */
    public static final Creator<MiniProgram> CREATOR = new Creator<MiniProgram>() {
        @Override
        public MiniProgram createFromParcel(Parcel in) {
            return new MiniProgram(in);
        }

        @Override
        public MiniProgram[] newArray(int size) {
            return new MiniProgram[size];
        }
    };
}

/*
 * Carries a mini program's id, path and type, which are parsed by Gson or passed between Android
 * components as a Parcelable, and converts them into the sharing library's MiniProgram.
 */
package com.soldalin.tushuo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.soldalin.socialshare.model.MiniProgram;

public class MiniProgramModel implements Parcelable{

    @SerializedName("programId")
    public String programId;
    @SerializedName("path")
    public String path;

    @SerializedName("miniprogramType")
    public int miniprogramType;//正式，测试，开发版

    public MiniProgramModel(String programId, String path, int miniprogramType) {
        this.programId = programId;
        this.path = path;
        this.miniprogramType = miniprogramType;
    }

    public MiniProgram getMiniProgram(){
        return new MiniProgram(programId, path, miniprogramType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes programId, path and miniprogramType in this order; the Parcel constructor must read
     * them back in the same order, or the values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(programId);
        parcel.writeString(path);
        parcel.writeInt(miniprogramType);
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds instances and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<MiniProgramModel> CREATOR = new Parcelable.Creator<MiniProgramModel>() {
        @Override
        public MiniProgramModel createFromParcel(Parcel parcel) {
            return new MiniProgramModel(parcel);
        }

        @Override
        public MiniProgramModel[] newArray(int i) {
            return new MiniProgramModel[i];
        }
    };

    protected MiniProgramModel(Parcel parcel) {
        programId = parcel.readString();
        path = parcel.readString();
        miniprogramType = parcel.readInt();
    }
}

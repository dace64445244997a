/*
 * Describes a native screen that web content asks to open. It is read from JSON by Gson and
 * carried between Android components as a Parcelable. Integer flags count as set only when they
 * equal 1. writeToParcel and the Parcel constructor must keep the same field order, because Parcel
 * reads are positional. The nested PageParams list travels through its own CREATOR, and a null
 * list is written as one and read back as null.
 */
package com.soldalin.tushuo.model.web;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * js返回需要关闭上一页面，且打开新的页面
 */
public class NativePage implements Parcelable{
    public final static String CLASS_ACTION = "TUSHUO_";
    @SerializedName("className")
    public String className;
    @SerializedName("classNamePre")
    public String classNamePre = CLASS_ACTION;
    @SerializedName("needLogin")
    public int needLogin;
    @SerializedName("closeLastPage")
    private int closeLastPage;
    @SerializedName("params")
    public List<PageParams> params;

    /**
     * True only when className is the standard view intent action and params holds a non-null
     * first entry. A null or empty list gives false before get(0) is reached.
     */
    public boolean isSystemWeb(){
        return "android.intent.action.VIEW".equals(className) && params != null && !params.isEmpty() && params.get(0) != null;
    }


    /**
     * Uses the CLASS_ACTION constant, not the classNamePre field, so for a className of "Main"
     * this returns "TUSHUO_Main" whatever classNamePre holds.
     */
    public String getActionClassName() {
        return CLASS_ACTION + className;
    }

    public boolean isNeedLogin() {
        return needLogin == 1;
    }

    public boolean needClosePage(){
        return closeLastPage == 1;
    }

    public NativePage() { }


    protected NativePage(Parcel in) {
        className = in.readString();
        classNamePre = in.readString();
        needLogin = in.readInt();
        closeLastPage = in.readInt();
        params = in.createTypedArrayList(PageParams.CREATOR);
    }

    public static final Creator<NativePage> CREATOR = new Creator<NativePage>() {
        @Override
        public NativePage createFromParcel(Parcel in) {
            return new NativePage(in);
        }

        @Override
        public NativePage[] newArray(int size) {
            return new NativePage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(className);
        dest.writeString(classNamePre);
        dest.writeInt(needLogin);
        dest.writeInt(closeLastPage);
        dest.writeTypedList(params);
    }
}

/*
 * Serializable event carrying a list of strings from the system gallery, plus a tag that tells
 * receivers whom it is for.
 */
package com.soldalin.tushuo.model.event;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 调用系统相册
 */
public class GalleryEvent implements Serializable {


    @SerializedName(value = "extraData")
    public String extraData;

    @SerializedName(value = "data")
    public ArrayList<String> data;

    public GalleryEvent(String extraData, ArrayList<String> data) {
        this.extraData = extraData;
        // The list is kept by reference, not copied.
        this.data = data;
    }
    public boolean isExtraData(String dataName) {
        // Null-safe match: true when both are null or both hold equal strings.
        return extraData == dataName || (dataName != null && extraData != null && dataName.equals(extraData));
    }
}

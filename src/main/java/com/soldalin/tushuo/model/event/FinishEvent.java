/*
 * Event asking a page to finish, addressed through extraData.
 */
package com.soldalin.tushuo.model.event;

import com.google.gson.annotations.SerializedName;

/**
 * 返回页面
 */
public class FinishEvent {


    @SerializedName(value = "extraData")
    public String extraData;

    public FinishEvent(String extraData) {
        this.extraData = extraData;
    }

    public boolean isExtraData(String dataName) {
        // A non-null name matches only with a "from_" prefix: "home" matches extraData
        // "from_home", not "home"; two nulls still match.
        return extraData == dataName || (dataName != null && extraData != null && ("from_" + dataName).equals(extraData));
    }
}

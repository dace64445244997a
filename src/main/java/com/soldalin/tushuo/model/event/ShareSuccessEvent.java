/*
 * Event for a finished share; its tempData field is named "extraData" in JSON.
 */
package com.soldalin.tushuo.model.event;

import com.google.gson.annotations.SerializedName;

public class ShareSuccessEvent {

    @SerializedName("extraData")
    public String tempData;

    public ShareSuccessEvent(String tempData) {
        this.tempData = tempData;
    }
}

/*
 * Event carrying a tag string; isExtraData tells a receiver whether the tag matches its name, with
 * two nulls also matching.
 */
package com.soldalin.tushuo.model.event;

import com.google.gson.annotations.SerializedName;

public class CreateTemplateEvent{
    @SerializedName("extraData")
    public String extraData;

    public CreateTemplateEvent(String extraData) {
        this.extraData = extraData;
    }

    public boolean isExtraData(String dataName) {
        return extraData == dataName || (dataName != null && extraData != null && dataName.equals(extraData));
    }
}

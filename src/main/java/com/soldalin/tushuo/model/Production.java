/*
 * Work record parsed by Gson, made of text fields, counts kept as strings and an optional
 * ShareInfo.
 */
package com.soldalin.tushuo.model;

import com.google.gson.annotations.SerializedName;
import com.soldalin.tushuo.model.web.ShareInfo;

import java.io.Serializable;

/**
 * 作品
 */
public class Production implements Serializable , Cloneable {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("describe")
    public String describe;

    @SerializedName("coverUrl")
    public String coverUrl;

    @SerializedName("detailsUrl")
    public String detailsUrl;


    @SerializedName("editUrl")
    public String editUrl;

    @SerializedName("time")
    public String time;

    @SerializedName("likeCount")
    public String likeCount;

    @SerializedName("commentCount")
    public String commentCount;

    @SerializedName("readCount")
    public String readCount;

    @SerializedName("share")
    public ShareInfo share;

    @Override
    public Production clone() {
        Production production = null;

        try {
            production = (Production) super.clone();
            // super.clone copies fields shallowly, so share is cloned separately to give the copy
            // its own ShareInfo; a null share stays null.
            production.share = share == null ? null : share.clone();
        } catch (CloneNotSupportedException e) {
            // Object.clone throws this only for classes that do not implement Cloneable, and this
            // class does; if it were thrown, null would be returned.
            e.printStackTrace();
        }

        return production;
    }
}

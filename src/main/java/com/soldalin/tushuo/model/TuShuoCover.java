/*
 * Carries one cover image URL and its date text from JSON, plus a selection flag.
 */
package com.soldalin.tushuo.model;

import com.google.gson.annotations.SerializedName;

public class TuShuoCover {

    @SerializedName("url")
    public String url;// 图像

    @SerializedName("date")
    public String date;// 日期

    /**
     * Not transient, so Gson includes it too.
     */
    public boolean isSelect;
}

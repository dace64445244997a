package com.soldalin.tushuo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TuShuoSet implements Serializable {
    @SerializedName("id")
    public String id; // 集，页id
    @SerializedName("all")
    public int all; // 是否1是全页

    /**
     * pageCode becomes id; all is 1 for a full page.
     */
    public TuShuoSet(String pageCode, int all) {
        this.id = pageCode;
        this.all = all;
    }
}

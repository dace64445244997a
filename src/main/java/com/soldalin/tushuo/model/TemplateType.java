/*
 * Maps a theme type from JSON, with a local selection flag.
 */
package com.soldalin.tushuo.model;

import com.google.gson.annotations.SerializedName;

/**
 * 主题类型
 */
public class TemplateType {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;// 名称

    @SerializedName("flag")
    public String flag;


    /**
     * transient, so Gson skips it; it holds only UI selection state.
     */
    public transient boolean isSelect;
}

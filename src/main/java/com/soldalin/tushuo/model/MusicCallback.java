/*
 * Minimal music record whose id, name and url are parsed by Gson, extending BaseInfo for its
 * response message.
 */
package com.soldalin.tushuo.model;

import com.google.gson.annotations.SerializedName;

public class MusicCallback extends BaseInfo {

    private static final long serialVersionUID = 6976316500299483730L;


    /**
     * 音乐id
     */
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;


    @SerializedName("url")
    public String url;

}

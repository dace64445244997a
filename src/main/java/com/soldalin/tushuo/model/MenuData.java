/*
 * Gson holder for one menu entry with a name, a cover URL and an int tId.
 */
package com.soldalin.tushuo.model;

import com.google.gson.annotations.SerializedName;

public class MenuData{

    @SerializedName("name")
    public String name;

    @SerializedName("coverUrl")
    public String coverUrl;

    @SerializedName("tid")
    public int tId;

}

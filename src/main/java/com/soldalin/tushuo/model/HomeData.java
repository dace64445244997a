/*
 * Gson holder for the lists under the JSON keys items, banners and menus; each stays null when its
 * key is absent.
 */
package com.soldalin.tushuo.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeData {

    @SerializedName("items")
    public List<HomeItem> homeItems;

    @SerializedName("banners")
    public List<Banner> banners;

    @SerializedName("menus")
    public List<MenuData> menus;
}

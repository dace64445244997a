/*
 * Gson data holder: showMsg and pageName are filled from the JSON keys showmsg and
 * androidPageName.
 */
package com.soldalin.tushuo.model;

import com.google.gson.annotations.SerializedName;

public class AnyApp {

    @SerializedName("showmsg")
    public String showMsg;

    @SerializedName("androidPageName")
    public String pageName;
}

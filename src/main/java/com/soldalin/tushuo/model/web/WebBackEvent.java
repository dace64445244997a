/*
 * Back-press action for a web page. Action 0 is default handling, 1 finishes the page, 2 launches
 * a page, and 3 counts as both finishing and launching.
 */
package com.soldalin.tushuo.model.web;

import com.google.gson.annotations.SerializedName;

public class WebBackEvent {
    @SerializedName("action")
    public int action;
    @SerializedName("page")
    public NativePage nativePage;
    public boolean isDefault(){
        return action == 0;
    }

    public boolean isFinish(){
        return action ==1 || action ==3;
    }

    public boolean isLaunchPage(){
        return action ==2 || action ==3;
    }

    public WebBackEvent(int action) {
        this.action = action;
    }

}

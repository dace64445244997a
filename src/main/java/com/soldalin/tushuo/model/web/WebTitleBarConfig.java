/*
 * Title bar switches for a web page. They are stored as 0/1 ints so they serialize as numbers, and
 * the boolean accessors return true only for 1.
 */
package com.soldalin.tushuo.model.web;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WebTitleBarConfig implements Serializable {

    private static final long serialVersionUID = 5300271410101829420L;
    @SerializedName("showTitleBar")
    public int showTitleBar;
    @SerializedName("showClose")
    public int showClose;

    @SerializedName("showMoreButton")
    public int showMoreButton;
    @SerializedName("showShareButton")
    public int showShareButton;
    @SerializedName("showBackButton")
    public int showBackButton;

    public boolean showTitleBar(){
        return (showTitleBar == 1);
    }

    public boolean showMoreButton(){
        return (showMoreButton == 1);
    }

    public boolean showShareButton(){
        return (showShareButton == 1);
    }

    public boolean showBackButton(){
        return (showBackButton == 1);
    }
    public boolean showClose(){
        return (showClose == 1);
    }

    public WebTitleBarConfig(boolean showTitleBar, boolean showMoreButton, boolean showShareButton, boolean showBackButton) {
        // The four-flag form leaves the close button off.
        this(showTitleBar,false,showMoreButton,showShareButton,showBackButton);
    }

    /**
     * In this constructor showClose comes second, ahead of the more, share and back flags, which
     * differs from the order in the shorter constructor.
     */
    public WebTitleBarConfig(boolean showTitleBar, boolean showClose,boolean showMoreButton, boolean showShareButton, boolean showBackButton) {
        this.showTitleBar = showTitleBar ? 1 : 0;
        this.showMoreButton = showMoreButton ? 1 : 0;
        this.showShareButton = showShareButton ? 1 : 0;
        this.showBackButton = showBackButton ? 1 : 0;
        this.showClose = showClose ? 1 : 0;
    }


}

/*
 * Holds the title bar style, defaulting to BELOW_TITLE_BAR, and a color resource id that
 * BaseLayoutFactory resolves with getColor to paint the status strip.
 */
package com.soldalin.tushuo.ui.base;

/**
 * 标题栏配置信息
 */
public class TitleBarConfig {


    private TitleBarStyle style = TitleBarStyle.BELOW_TITLE_BAR;

    private int color;

    public void setStyle(TitleBarStyle style) {
        this.style = style;
    }

    public TitleBarConfig(){
    }

    public void setColor(int color){
        this.color = color;
    }

    public TitleBarStyle getStyle() {
        return style;
    }


    public int getColor() {
        return color;
    }


    //标题栏的样式
    public enum TitleBarStyle {
        FULLSCREEN, //透明且占据整行
        BELOW_STATE_BAR, //在状态栏下面
        BELOW_TITLE_BAR, //在标题栏下面(默认)
        NULL, //无标题栏
    }

}

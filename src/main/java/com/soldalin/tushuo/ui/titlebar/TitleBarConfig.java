/*
 * Holds the values that a title bar style reads when it binds: title and right text, icon and
 * color resource ids, per-slot visibility and click callbacks. Each setter stores one value and
 * returns this, so calls can be chained. TitleBarInflater passes this same object to the style's
 * bind method. The click lambdas created there read the listener and visibility fields when a
 * click happens, so later changes to these fields still apply to a bound bar.
 */
package com.soldalin.tushuo.ui.titlebar;

import android.content.Context;
import android.view.View;

public class TitleBarConfig {
    /**
     * Used only by setTitleRes to resolve string resources.
     */
    private Context context;
    protected int height;
    protected int backgroundColor;
    /**
     * Starts as an empty string rather than null, so binding without setTitle puts an empty string
     * into the title view.
     */
    protected String title = "";
    protected String rightText = "";

    /**
     * 样式
     */
    protected TitleBarStyle style;
    /**
     * A value of zero means no icon was set; the styles skip setImageResource then and keep the
     * layout's own image.
     */
    protected int leftIconRes;
    protected int rightIconRes;

    /**
     * 右侧字体颜色
     */
    protected int rightTextColor;
    /**
     * 中间字体颜色
     */
    protected int centerTextColor;
    /**
     * 模块显示状态
     */
    protected int leftVisible;
    /**
     * These hold View visibility constants. Left unset, an int field stays 0, which equals
     * View.VISIBLE, so every slot shows by default.
     */
    protected int rightVisible;
    protected int centerVisible;

    /**
     * 回调
     */
    protected View.OnClickListener centerClickListener;
    protected View.OnClickListener leftClickListener;
    protected View.OnClickListener rightClickListener;

    public TitleBarConfig(Context context) {
        this.context = context;
    }

    public TitleBarConfig setStyle(TitleBarStyle style){
        this.style = style;
        return this;
    }

    public TitleBarConfig setTitle(String title){
        this.title = title;
        return this;
    }
    public TitleBarConfig setTitleRes(int resId){
        // Resolves the id through the Context given to the constructor, then stores the text the
        // same way setTitle does.
        return setTitle(context.getString(resId));
    }


    public TitleBarConfig setRightText(String rightText) {
        this.rightText = rightText;
        return this;
    }

    public TitleBarConfig setCenterTextColor(int centerTextColor) {
        this.centerTextColor = centerTextColor;
        return this;
    }

    public TitleBarConfig setRightIconRes(int resId) {
        this.rightIconRes = resId;
        return this;
    }

    public TitleBarConfig setLeftVisible(boolean visible){
        // false maps to INVISIBLE rather than GONE, so a hidden slot still keeps its space in the
        // layout.
        this.leftVisible = visible ? View.VISIBLE : View.INVISIBLE;
        return this;
    }


    public TitleBarConfig setRightVisible(boolean visible){
        this.rightVisible = visible ? View.VISIBLE : View.INVISIBLE;
        return this;
    }

    public TitleBarConfig setCenterVisible(boolean visible){
        this.centerVisible = visible ? View.VISIBLE : View.INVISIBLE;
        return this;
    }



    public TitleBarConfig setLeftClickListener(View.OnClickListener listener){
        this.leftClickListener = listener;
        return this;
    }

    public TitleBarConfig setRightClickListener(View.OnClickListener listener){
        this.rightClickListener = listener;
        return this;
    }

    public TitleBarConfig setCenterClickListener(View.OnClickListener listener){
        this.centerClickListener = listener;
        return this;
    }

    /**
     * A color resource id, which getBackgroundColor() hands to the toolbar as its background
     * resource.
     */
    public TitleBarConfig setBackgroundColor(int colorRes){
        this.backgroundColor = colorRes;
        return this;
    }

    public int getBackgroundColor(){
        return this.backgroundColor;
    }

    public TitleBarConfig setHeight(int height){
        this.height = height;
        return this;
    }

    public int getHeight(){
        return this.height;
    }

    /**
     * Clears only the style and the three listeners; text, icons, colors and visibility keep their
     * values. TitleBarInflater.show skips inflation when style is null, so a reset config shows
     * nothing until setStyle is called again.
     */
    public void reset(){
        style = null;
        centerClickListener = null;
        leftClickListener = null;
        rightClickListener = null;
    }
}

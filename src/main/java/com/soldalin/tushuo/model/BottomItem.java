/*
 * Holds a bottom button's label and a drawable resource id; the one-argument constructor passes 0
 * for the drawable.
 */
package com.soldalin.tushuo.model;

/**
 * 底部按钮
 */
public class BottomItem {

    private String text; //按钮内容
    private int drawableRes; //按钮右边的图片

    public BottomItem(String text) {
        this(text, 0);
    }


    public BottomItem(String text, int drawableRes) {
        this.text = text;
        this.drawableRes = drawableRes;
    }

    /**
     * Only the drawable can change after construction; text is fixed by the constructor.
     */
    public void setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    public String getText() {
        return text;
    }

    public int getDrawableRes() {
        return drawableRes;
    }
}

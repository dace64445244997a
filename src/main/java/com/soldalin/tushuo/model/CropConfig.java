/*
 * Crop options with defaults of cropping off, a 500 by 500 maximum size, and a non-circular area
 * unless isCircle is set.
 */
package com.soldalin.tushuo.model;

import java.io.Serializable;

/**
 * 剪裁选项
 */
public class CropConfig implements Serializable {
    public boolean isCrop = false;
    public int maxWidth = 500;
    public int maxHeight = 500;
    public boolean isCircle = false; //是否是圆形裁剪区域
}

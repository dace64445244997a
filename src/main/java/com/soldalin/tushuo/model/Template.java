/*
 * Describes one template entry parsed by Gson; usedCount is kept as the string received, not as a
 * number.
 */
package com.soldalin.tushuo.model;

import com.google.gson.annotations.SerializedName;

public class Template {
    @SerializedName("coverUrl")
    public String coverUrl;// 封面
    @SerializedName("id")
    public String id;// 唯一标识
    @SerializedName("name")
    public String name;// 名称
    @SerializedName("previewUrl")
    public String previewUrl;// 预览图
    @SerializedName("usedCount")
    public String usedCount;// 已使用数
}

/*
 * Describes one banner entry parsed by Gson: an image URL and size, an action code taken from the
 * ACTION_ constants, and extra data such as params, a NativePage or an apk name. It inherits the
 * transient response message from BaseInfo.
 */
package com.soldalin.tushuo.model;

import com.google.gson.annotations.SerializedName;
import com.soldalin.tushuo.model.web.NativePage;

import java.io.Serializable;

public class Banner extends BaseInfo implements Serializable {
    private static final long serialVersionUID = -1534608642919548369L;

    /**
     * 不跳转
     */
    public static final int ACTION_DEFAULT = 0;
    /**
     * 点击大图
     */
    public static final int ACTION_LARGE = 1;

    /**
     * 调到服务器返回的页面
     */
    public static final int ACTION_NATIVE = 5;

    /**
     * 下载apk
     */
    public static final int ACTION_DOWNLOAD_APK = 10;


    /**
     * 广告位id
     */
    @SerializedName("id")
    public String id = "0";

    /**
     * 大图的Url地址
     */
    @SerializedName("imgUrl")
    public String imgUrl;

    /**
     * 类型
     */
    @SerializedName("action")
    public int action;

    /**
     * 图宽度
     */
    @SerializedName("imgW")
    public int imgW;

    /**
     * 图高度
     */
    @SerializedName("imgH")
    public int imgH;

    /**
     * 参数
     */
    @SerializedName("params")
    public String params;

    /**
     * Nested page object, which Gson deserialises as well; it stays null when the JSON has no page
     * key.
     */
    @SerializedName("page")
    public NativePage page;

    @SerializedName("apkName")
    public String apkName;

}

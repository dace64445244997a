/*
 * One section of a home list, classified by tId: -1 and -2 mark head sections holding banners or
 * menus, 0 marks the recommended section, and other values mark sections of templates. The is...
 * checks, apart from isRecommend, also require the matching list to be non-null and non-empty, so
 * a section with no content fails them.
 */
package com.soldalin.tushuo.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeItem {

    /**
     * 分类头部，头部的banner和菜单
     */
    public static final int TYPE_HEAD_BANNER = -1;

    /**
     * 分类头部，头部的menu
     */
    public static final int TYPE_HEAD_MENU = -2;

    /**
     * 推荐的tid == 0
     */
    public static final int TYPE_RECOMMEND = 0;


    /**
     * 菜单栏
     */
    public List<MenuData> menus;

    /**
     * 显示的id
     */
    @SerializedName("tid")
    public int tId;

    /**
     * 是否显示更多, 1，显示， 0，不显示
     */
    @SerializedName("showRightButton")
    public int showRightButton;


    /**
     * 标题
     */
    @SerializedName("title")
    public String title;

    /**
     * 产品
     */
    @SerializedName("product")
    public List<Template> templates;

    /**
     * 是否显示更多
     */
    public boolean hasShowMore() {
        // Only 1 returns true; any other value, including the 0 left when the key is missing,
        // returns false.
        return showRightButton == 1;
    }

    /**
     * 是否头部
     *
     * @return 轮播图
     */
    public boolean isHeadBanner() {
        return tId == TYPE_HEAD_BANNER && banners != null && !banners.isEmpty();
    }

    /**
     * 是否头部
     *
     * @return 菜单
     */
    public boolean isHeadMenu() {
        return tId == TYPE_HEAD_MENU && menus != null && !menus.isEmpty();
    }

    /**
     * 是否推荐分类
     */
    public boolean isRecommend() {
        return tId == TYPE_RECOMMEND;
    }

    public boolean isRecommendList() {
        return tId == TYPE_RECOMMEND && templates != null && !templates.isEmpty();
    }

    /**
     * 其它
     */
    public boolean isOthers() {
        // Any tId other than 0, the negative head ids included, passes as long as templates is
        // non-empty.
        return tId != TYPE_RECOMMEND && templates != null && !templates.isEmpty();
    }

    /**
     * 显示的数据
     */
    public List<Banner> banners;
}

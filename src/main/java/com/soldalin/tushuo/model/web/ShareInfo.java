/*
 * Share payload read from JSON: title, text, link, copy link, image and display options, where a
 * type of 0 means there is nothing to share. Every field is a primitive or a String, so the
 * shallow clone shares no mutable state with its source.
 */
package com.soldalin.tushuo.model.web;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 分享信息
 */
public class ShareInfo implements Serializable,Cloneable {
	
	private static final long serialVersionUID = -6557397976006033748L;
	@SerializedName("type")
	public int type;
	@SerializedName("title")
	public String title;
	@SerializedName("content")
	public String content;
	/** 分享链接 */
	@SerializedName("link")
	public String link;
	/** 拷贝链接 */
	@SerializedName("cLink")
	public String cLink;
	/** 分享图片地址 */
	@SerializedName("img")
	public String img;
	/**展示微信收藏*/
	@SerializedName("showWXFavorite")
	public boolean showWXFavorite;
	@SerializedName("tempData")
	public String tempData;
	/**分享信息是否无效*/
	public boolean isNull(){
		return type == 0;
	}

	@Override
	public ShareInfo clone() throws CloneNotSupportedException {
		return (ShareInfo) super.clone();
	}
}

/*
 * Album-opening request that adds a wanted image count and a login flag to the upload options it
 * inherits.
 */
package com.soldalin.tushuo.model.web;

import com.google.gson.annotations.SerializedName;

public class OpenAlbum extends UploadImage {

	private static final long serialVersionUID = -3215769450347257126L;
	/**
	 * 图片数量
	 */
	@SerializedName("num")
	public int num;
	/**
	 * 是否需要登陆
	 */
	@SerializedName("needLogin")
	public int needLogin;

	public boolean isNeedLogin() {
		return needLogin == 1;
	}
	
}

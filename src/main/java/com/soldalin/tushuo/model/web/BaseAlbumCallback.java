package com.soldalin.tushuo.model.web;

import com.google.gson.annotations.SerializedName;
import com.soldalin.tushuo.util.BitmapUtils;

public abstract class BaseAlbumCallback {

	@SerializedName("type")
	public int type;
	/**
	 * 额外信息
	 */
	@SerializedName("extraData")
	public String extraData;

	/**
	 * 添加base64
	 * @param index
	 * @param path
	 */
	public void putImageBase64(int index, String path) {
		addImage(String.valueOf(index), BitmapUtils.encodeBitmapToBase64(path));
	}
	
	/**
	 * 添加本地路径
	 * @param index
	 * @param path
	 */
	public void putImage(int index, String path) {
		addImage(String.valueOf(index), "http://localpath/" + path);
	}
	
	/**
	 * 把图片资源添加进去
	 * @param index
	 * @param url
	 */
	public abstract void addImage(String index, String url);

}

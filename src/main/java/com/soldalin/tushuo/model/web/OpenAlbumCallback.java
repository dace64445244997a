/*
 * Callback for an album request that carries the request's upload flag and extra data but discards
 * the images handed to it.
 */
package com.soldalin.tushuo.model.web;

import com.google.gson.annotations.SerializedName;

/**
 * OpenAlbumCallback
 */
public class OpenAlbumCallback extends BaseAlbumCallback {
	@SerializedName("urls")
	public String urls;
	
	/**
	 * album.albumExtraTemp must be non-null, or reading its extraData throws a
	 * NullPointerException.
	 */
	public OpenAlbumCallback(UploadImage album) {
		this.type = album.upload;
		this.extraData = album.albumExtraTemp.extraData;
	}

	@Override
	public void addImage(String index, String url) {
		// 此回调不收集图片
	}

}

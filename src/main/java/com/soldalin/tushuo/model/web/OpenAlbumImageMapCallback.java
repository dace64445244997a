/*
 * Album callback that sends the uploaded image URLs under "urls" as an index-to-URL map in
 * insertion order. A repeated index overwrites the earlier URL, and a null album leaves type and
 * extraData unset.
 */
package com.soldalin.tushuo.model.web;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

/**
 * OpenAlbumCallback 以map传递的时候需要一一对应
 */
public class OpenAlbumImageMapCallback extends BaseAlbumCallback {
	@SerializedName("urls")
	public LinkedTreeMap<String, String> urls = new LinkedTreeMap<String, String>();

	public OpenAlbumImageMapCallback(UploadImage album) {
		if(album != null){
		this.type = album.upload;
		this.extraData = album.albumExtraTemp.extraData;
		}
	}

	@Override
	public void addImage(String index, String url) {
		urls.put(index, url);
	}

}

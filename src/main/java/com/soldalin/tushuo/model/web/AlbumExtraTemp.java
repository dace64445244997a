/*
 * Holds a url and an extra-data string that are set together through the constructor and
 * serialized by Gson under the same names.
 */
package com.soldalin.tushuo.model.web;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * AlbumExtraTemp
 */
public class AlbumExtraTemp implements Serializable {
	private static final long serialVersionUID = -7744413632778687369L;
	@SerializedName("url")
	public String url;
	/**
	 * 额外信息
	 */
	@SerializedName("extraData")
	public String extraData;
	
	public AlbumExtraTemp(String url,String extraData) {
		this.url = url;
		this.extraData = extraData;
	}
}

/*
 * Request to upload the audio file at musicPath into an upload directory, with a privacy flag that
 * counts as set only when it equals 1.
 */
package com.soldalin.tushuo.model.web;

import com.google.gson.annotations.SerializedName;
import com.soldalin.tushuo.model.BaseInfo;

import java.io.Serializable;

public class UploadMusic extends BaseInfo implements Serializable {

	private static final long serialVersionUID = -3875005085060665948L;
	/**
	 * 是否私有
	 */
	@SerializedName("isPrivate")
	public int isPrivate;

	/**
	 * 要上传的音频地址
	 */
	@SerializedName("musicPath")
	public String musicPath;

	/**
	 * 上传路径
	 */
	@SerializedName("dir")
	public String dir;


	@SerializedName("imageType")
	public String imageType;

	public boolean isPrivate() {
		return isPrivate == 1;
	}

}

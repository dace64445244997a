/*
 * Options for picking and uploading images, read from JSON by Gson. Each int flag counts as on
 * only when it equals 1, and the boolean helpers turn the flags into checks. albumFolder keeps its
 * "Camera" default when the JSON omits it, because the no-argument constructor runs the field
 * initializer. albumExtraTemp carries the extra data that OpenAlbumCallback copies.
 */
package com.soldalin.tushuo.model.web;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class UploadImage implements Serializable {

	private static final long serialVersionUID = 7179202999569287956L;
	/**
	 * 是否需要上传
	 */
	@SerializedName("upload")
	public int upload;
	@SerializedName("loadBase64")
	public int loadBase64;
	/**
	 * 是否需要压缩
	 */
	@SerializedName("compress")
	public int compress;
	/**
	 * 上传路径
	 */
	@SerializedName("dir")
	public String dir;
	/**
	 * 额外信息
	 */
	@SerializedName("extraData")
	public String extraData;
	/**
	 * 是否获取像素
	 */
	@SerializedName("needPixel")
	public int needPixel;
	/**
	 * 是否私有
	 */
	@SerializedName("isPrivate")
	public int isPrivate;
	@SerializedName("albumFolder")
	public String albumFolder = "Camera";
	/**
	 * 图片id列表
	 */
	@SerializedName("imgs")
	public ArrayList<String> imgsIds;

	@SerializedName("imageType")
	public String imageType;

	public UploadImage() {
	}

	@SerializedName("albumExtraTemp")
	public AlbumExtraTemp albumExtraTemp;

	public boolean isNeedPixel() {
		return needPixel == 1;
	}

	public boolean needCompress() {
		return compress == 1;
	}

	public boolean isPrivate() {
		return isPrivate == 1;
	}

	public boolean needUpload() {
		return upload == 1;
	}

	public boolean isLoadBase64() {
		return loadBase64 == 1;
	}

}

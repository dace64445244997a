/*
 * Gson model of a download request that uses one-letter JSON keys, where a type of 1 marks an APK
 * download.
 */
package com.soldalin.tushuo.model.web;

import com.google.gson.annotations.SerializedName;

public class DownloadInfo {
	public boolean isDownloadApk() {
		return type == 1;
	}
	@SerializedName("t")
	public int type;
	@SerializedName("u")
	public String url;
	@SerializedName("n")
	public String name;
	@SerializedName("p")
	public String params;
}

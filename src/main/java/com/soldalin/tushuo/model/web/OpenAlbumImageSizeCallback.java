/*
 * Album callback like the map one, except that each URL entry also carries the image's width and
 * height, measured from the local file when the entry is added.
 */
package com.soldalin.tushuo.model.web;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.soldalin.tushuo.model.BaseInfo;
import com.soldalin.tushuo.util.BitmapUtils;

/**
 * OpenAlbumCallback whose urls also carry each image's width and height, for needPixel
 */
public class OpenAlbumImageSizeCallback extends BaseAlbumCallback {

    @SerializedName("urls")
    public LinkedTreeMap<String, ImagePixel> urls = new LinkedTreeMap<>();

    public OpenAlbumImageSizeCallback(UploadImage album) {
        if(album != null){
            this.type = album.upload;
            this.extraData = album.albumExtraTemp.extraData;
        }
    }

    @Override
    public void addImage(String index, String url) {
        // Each entry is measured at once, so adding images reads every file's size right away.
        urls.put(index, new ImagePixel(url));
    }


    public static class ImagePixel extends BaseInfo {
        @SerializedName("w")
        public String w;
        @SerializedName("h")
        public String h;
        @SerializedName("url")
        public String url;
        public ImagePixel(String url) {
            int[] size = BitmapUtils.getImageSize(url.replace("http://localpath/", ""));
            // Width and height are stored as strings, so they serialize as JSON strings rather
            // than numbers.
            this.w = String.valueOf(size[0]);
            this.h = String.valueOf(size[1]);
            this.url = url;
        }
    }

}

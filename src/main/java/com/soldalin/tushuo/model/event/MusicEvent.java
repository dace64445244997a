/*
 * Serializable event pairing a Music item with its uploaded URL; Gson names the two fields "music"
 * and "url".
 */
package com.soldalin.tushuo.model.event;

import com.google.gson.annotations.SerializedName;
import com.soldalin.tushuo.model.Music;

import java.io.Serializable;

/**
 * 上传完成音乐事件
 */
public class MusicEvent implements Serializable {

    @SerializedName(value = "music")
    public Music music;
    @SerializedName(value = "url")
    public String url;

    public MusicEvent(Music music, String url) {
        this.music = music;
        this.url = url;
    }
}

/*
 * Video export settings parsed by Gson; getTotalFrame derives the frame count from the time list
 * and fps.
 */
package com.soldalin.tushuo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ExportData implements Serializable {

    //序列化产品数据
    @SerializedName("productData")
    public String productData;

    @SerializedName("time")
    public List<Integer> time;

    //视频码率
    @SerializedName("bitRate")
    public int bitRate;

    //视频码率模式
    @SerializedName("bitrateMode")
    public String bitrateMode;

    //视频帧率
    @SerializedName("fps")
    public int fps;

    //视频高度
    @SerializedName("height")
    public int height;

    //音乐Url地址
    @SerializedName("audioPath")
    public String audioPath;


    //视频关键帧间隔
    @SerializedName("iFrameInterval")
    public int iFrameInterval;

    //音乐格式
    @SerializedName("musicType")
    public String musicType = "mp3";

    //视频质量
    @SerializedName("quality")
    public int quality;

    //视频宽度
    @SerializedName("width")
    public int width;

    /**
     * Sums every entry of time and multiplies the sum by fps, so time [3, 2] with fps 25 gives (3
     * + 2) * 25 = 125. time must be non-null, and an empty list gives 0.
     */
    public int getTotalFrame() {
        int totalTime = 0;
        for (int i = 0; i < time.size(); i++) {
            totalTime += time.get(i);
        }
        return totalTime * fps;
    }
}

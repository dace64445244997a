/*
 * Music entry parsed by Gson, plus local state: transient flags for selection and playback, and
 * download progress held in localSize and maxSize. Entries are equal when their ids match, while
 * equalsName compares names instead. The size helpers treat localSize as bytes and convert it to
 * megabytes.
 */
package com.soldalin.tushuo.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.soldalin.tushuo.util.FileHasher;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;

public class Music extends BaseInfo implements Serializable {

    private static final long serialVersionUID = 468790358293700704L;

    /**
     * 附加数据，显示article
     * */
    @SerializedName("extraData")
    public String extraData;

    /**
     * 音乐名
     */
    @SerializedName("name")
    public String name;

    /**
     * 作者
     */
    @SerializedName("author")
    public String author;

    /**
     * 音乐id
     */
    @SerializedName("id")
    public String id;

    @SerializedName("url")
    public String url;

    /**
     * 时间长度 (秒)
     */
    @SerializedName("duration")
    public int duration;

    @SerializedName("size")
    public String size;

    /**
     * 是否设置歌词
     */
    @SerializedName("hasLrc")
    public boolean hasLrc;

    /**
     * 是否是默认音乐可以循环播放
     */
    @SerializedName("isDefault")
    public boolean isDefault;

    @SerializedName("md5")
    public String md5;

    @SerializedName("getInfoUrl")
    public String getInfoUrl;

    @SerializedName("getMD5Url")
    public String getMD5Url;

    @SerializedName("musicFileType")
    public String musicFileType;

    /**
     * 是否选中
     */
    public transient boolean isSelect;

    /**
     * 是否播放
     */
    public transient boolean isPlay;


    /**
     * 是否下载
     */
    public boolean isDownload;


    /**
     * 下载的大小
     */
    public long localSize;

    /**
     * 最大下载的大小
     */
    public long maxSize;

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        // An entry with a null id equals nothing, not even itself.
        return (object instanceof Music && id != null && id.equals(((Music) object).id));
    }

    public boolean equalsName(Object object){
        if (object == null) {
            return false;
        }
        return object instanceof Music && name != null && name.equals(((Music) object).name);
    }

    public boolean isNullMusic() {
        // TextUtils.isEmpty treats both a null id and an empty id as no music.
        return TextUtils.isEmpty(id);
    }

    public String getLocalMusicMd5() {
        // Treats url as a local file path and hashes the contents of that file.
        return FileHasher.md5Hex(new File(url));
    }

    /**
     * 获取上传的文件名字
     */
    public String getUploadName() {
        // Keeps the extension from the last dot in url, dot included, so name "song" with url
        // "/a/b.mp3" gives "song.mp3". url must contain a dot, because otherwise lastIndexOf
        // returns -1 and substring throws.
        int suffixIndex = url.lastIndexOf(".");
        return name + url.substring(suffixIndex, url.length());
    }

    public String getSize() {
        // localSize is divided by 1024 twice, so 3,670,016 gives 3.5, which DecimalFormat with two
        // fixed decimals turns into 3.50M.
        double fileSize = localSize / 1024.0 / 1024.0;
        DecimalFormat df = new DecimalFormat("0.00");
        String fileSizeString = df.format(fileSize);
        return fileSizeString + "M";
    }

    /**
     * 大于5M
     */
    public boolean isTooBig(){
        double fileSize = localSize / 1024.0 / 1024.0;
        // Only sizes strictly over 5 MB count; exactly 5,242,880 returns false.
        return fileSize > 5;
    }

}

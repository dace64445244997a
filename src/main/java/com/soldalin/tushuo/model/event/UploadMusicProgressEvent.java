/*
 * Event reporting music upload progress as an int percent.
 */
package com.soldalin.tushuo.model.event;

/**
 * 上传音乐进度
 */
public class UploadMusicProgressEvent {

    public int percent;

    public UploadMusicProgressEvent(int percent) {
        this.percent = percent;
    }
}

/*
 * Event carrying a MusicCallback once a cloud music upload completes.
 */
package com.soldalin.tushuo.model.event;

import com.soldalin.tushuo.model.MusicCallback;

/**
 * 完成云端音乐
 */
public class UploadMusicEvent {
    public MusicCallback music;

    public UploadMusicEvent(MusicCallback music) {
        this.music = music;
    }
}

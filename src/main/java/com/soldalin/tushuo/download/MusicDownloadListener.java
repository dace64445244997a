package com.soldalin.tushuo.download;

/**
 * Progress of a music download.
 */
public interface MusicDownloadListener {

    /**
     * @param progress 0..100; a retried download starts again from 0
     */
    void onMusicDownloadProgress(int progress);
}

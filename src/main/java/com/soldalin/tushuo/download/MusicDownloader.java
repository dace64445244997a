package com.soldalin.tushuo.download;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;

import java.io.File;

/**
 * Downloads a production's music into its cache file and reports the progress in percent.
 */
public class MusicDownloader extends FileCallback {

    private MusicDownloadListener listener;

    public MusicDownloader(File cacheFile) {
        super(cacheFile.getParent(), cacheFile.getName());
    }

    public MusicDownloader setListener(MusicDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void downloadProgress(Progress progress) {
        listener.onMusicDownloadProgress((int) (progress.fraction * 100));
    }
}

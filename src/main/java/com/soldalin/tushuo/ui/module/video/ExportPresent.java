/*
 * Presenter for the export screen. getData fetches the export record, clears the cache and
 * downloads the music with up to two retries. It then picks renderPercent from the music type and
 * hands the data to the view's renderView. mergeMusic runs on an io thread when rendering ends: it
 * converts the music to the video's length, muxes it into a new MP4 and asks the view to play the
 * result. copyFile copies the finished video to the video directory. musicTempFile and
 * musicFinalFile carry files between these steps, and the view reads the percent fields to scale
 * its progress bar.
 */
package com.soldalin.tushuo.ui.module.video;

import android.media.MediaScannerConnection;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.app.AppContext;
import com.soldalin.tushuo.di.AppComponent;
import com.soldalin.tushuo.manager.ApiRepository;
import com.soldalin.tushuo.download.MusicDownloadListener;
import com.soldalin.tushuo.download.MusicDownloader;
import com.soldalin.tushuo.model.ExportData;
import com.soldalin.tushuo.model.constant.FileMime;
import com.soldalin.tushuo.ui.base.BasePresent;
import com.soldalin.tushuo.ui.dialog.RemindDialogBuilder;
import com.soldalin.tushuo.ui.module.video.export.AudioUtils;
import com.soldalin.tushuo.util.FileDownloader;
import com.soldalin.tushuo.util.FileUtils;
import com.soldalin.tushuo.util.MediaUtils;
import com.soldalin.tushuo.util.ToastUtils;
import com.soldalin.tushuo.util.log.Logger;

import java.io.File;

import javax.inject.Inject;

public class ExportPresent extends BasePresent<ExportActivity> {
    @Inject
    ApiRepository mDataManager;

    /**
     * musicTempFile is set after the download and musicFinalFile after conversion; clearCache
     * deletes both.
     */
    public File musicTempFile, musicFinalFile;

    /**
     * The remainder, 1 - renderPercent - downPercent, is the audio conversion share: 0 at the
     * default 0.9, and 0.3 when MP3 music sets this to 0.6.
     */
    public float renderPercent = 0.9F;
    public float downPercent = 0.1f;  //下载音乐 占总进度的 10%
    /**
     * Read by the view's back handler; set when permission is granted and cleared when mergeMusic
     * succeeds or fails.
     */
    public boolean needShowWarn = false;

    @Override
    public void inject(AppComponent appComponent) {
        appComponent.inject(this);
    }

    public void getData(String id, MusicDownloadListener musicDownloadListener) {
        add(mDataManager.exportProduction(id)
                .flatMap(responseData -> {
                    FileUtils.clearEveryCache();
                    if (responseData.data != null && !TextUtils.isEmpty(responseData.data.audioPath)) {
                        // The cache name is the product ID plus the current milliseconds, and all
                        // attempts below share this same file.
                        final File cacheFile = new File(FileUtils.getEveryCachePath(id + System.currentTimeMillis()));
                        // The two onErrorResumeNext calls give three download attempts in total.
                        // Only an error from the third attempt reaches the error handler, which
                        // shows the error and closes the screen.
                        return getMusicDownloadObserver(responseData.data.audioPath, musicDownloadListener, cacheFile)
                                .onErrorResumeNext((Throwable throwable) -> getMusicDownloadObserver(responseData.data.audioPath, musicDownloadListener, cacheFile))
                                .onErrorResumeNext((Throwable throwable) -> getMusicDownloadObserver(responseData.data.audioPath, musicDownloadListener, cacheFile))
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(file -> {
                                    // 100 is reported when the file arrives, whatever the last
                                    // progress value was.
                                    musicDownloadListener.onMusicDownloadProgress(100);
                                    musicTempFile = file;
                                    Logger.debug("egret export musicTempFile " + musicTempFile.getAbsolutePath());
                                })
                                .map(file -> responseData);
                    }
                    // Without an audio path there is no download, and musicTempFile keeps whatever
                    // value it already had.
                    return Observable.just(responseData);
                })
                .compose(deliverFirst())
                .subscribe(getSubscribe((activity, responseData) -> {
                    ExportData data = responseData.data;
                    // renderPercent is only recomputed when music was downloaded; otherwise it keeps
                    // its current value.
                    if (musicTempFile != null && musicTempFile.exists()) {
                        //仅在音乐下载好才计算，否则计算没有意义
                        FileMime fileMime = FileMime.getMime(data.musicType);
                        // When the declared music type is unknown, the type is taken from the
                        // downloaded file itself.
                        if (FileMime.UNKNOWN == fileMime) {
                            fileMime = MediaUtils.getFileMime(musicTempFile.getAbsolutePath());
                        }
                        renderPercent = fileMime == FileMime.MP3 ? 0.6F : 0.9F;    // 转码的占比
                        Logger.debug("egret export renderPercent: " + renderPercent);
                    }
                    activity.renderView(data);
                }, (activity, throwable) -> {
                    ToastUtils.showApiError(throwable);
                    activity.finish();
                })));
    }

    private Observable<File> getMusicDownloadObserver(String url, MusicDownloadListener musicDownloadListener, File cacheFile) {
        return FileDownloader.downloadFile(url,
                new MusicDownloader(cacheFile)
                        .setListener(musicDownloadListener));
    }

    /**
     * 音频合成
     */
    public void mergeMusic(ExportActivity activity, ExportData exportData, String videoPath) {
        add(Observable.just(videoPath)
                .flatMap(s -> {
                    // The duration is read in microseconds and cast to int, then converted to
                    // milliseconds: for example, 30,000,000 µs becomes 30,000 ms.
                    int videoDurationUs = (int) MediaUtils.getVideoDurationUs(videoPath);
                    int videoDurationMs = videoDurationUs / 1000;
                    // Without music, or with a zero duration, the raw video path passes through,
                    // and the next step returns it unchanged unless musicFinalFile already exists.
                    if (musicTempFile != null && musicTempFile.exists() && videoDurationMs > 0) {
                        return convertMp3ToAAcObservable(activity, musicTempFile, exportData.musicType, videoDurationMs)
                                .map(file -> {
                                    // 99% is shown once conversion finishes, before muxing begins.
                                    if (activity != null) activity.setMusicConvertProgress(false, false, 99);
                                    musicFinalFile = file;
                                    return videoPath;
                                });
                    }
                    return Observable.just(videoPath);
                })
                .flatMap(s -> {
                    Logger.debug("musicFinalFile exist:" + (musicFinalFile == null ? "null" : musicFinalFile.exists()) +
                            ", musicTempFile exist:" + (musicTempFile == null ? "null" : musicTempFile.exists()));
                    if (musicFinalFile != null && musicFinalFile.exists()) {
                        // The muxed output goes to the public video directory with an "_m.mp4"
                        // suffix.
                        File outPutFile = new File(FileUtils.getVideoDir(), System.currentTimeMillis() + "_m.mp4");
                        return AudioUtils.getMediaMux(videoPath, musicFinalFile, outPutFile.getAbsolutePath()).map(outputPath -> {
                            // After a successful mux, the downloaded music, the converted music
                            // and the raw rendered video are all deleted.
                            clearCache(videoPath);
                            return outputPath;
                        });
                    }
                    return Observable.just(videoPath);
                }).subscribeOn(Schedulers.io())
                .compose(deliverFirst())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getSubscribe((ac, outputPath) -> {
                    needShowWarn = false;
                    // Registers the new file with the media scanner as video/mp4.
                    MediaScannerConnection.scanFile(AppContext.getInstance().getContext(), new String[]{outputPath}, new String[]{"video/mp4"}, null);
                    ac.initVideo(outputPath);
                }, (ac, throwable) -> {
                    needShowWarn = false;
                    ToastUtils.showApiError(throwable);
                    ac.finish();
                })));
    }

    /**
     * The conversion emits progress results with a null file until the final one. The filter
     * forwards each progress value to the view and passes on only the result that carries a file.
     */
    private Observable<File> convertMp3ToAAcObservable(ExportActivity ac, File musicTempFile, String musicType, int videoDurationMs) {
        return AudioUtils.getMusicFile(musicTempFile, musicType, videoDurationMs).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(musicFileResult -> {
                    if (ac != null && musicFileResult.file == null)
                        ac.setMusicConvertProgress(false, false, musicFileResult.progress);
                    return musicFileResult.file != null;
                }).map(musicFileResult -> musicFileResult.file);
    }

    /**
     * 清除临时缓存文件
     */
    private void clearCache(String videoPath) {
        // Deletes both music files and the video at the given path.
        FileUtils.deleteRecursively(musicTempFile);
        FileUtils.deleteRecursively(musicFinalFile);
        FileUtils.deleteRecursively(new File(videoPath));
    }

    public void copyFile(String videoPath) {
        add(Observable.just("")
                .flatMap(s -> {
                    File sdCardFile = new File(FileUtils.getVideoDir(), System.currentTimeMillis() + ".mp4");
                    FileUtils.copyFile(new File(videoPath), sdCardFile);
                    // After copying, clearCache deletes the source video along with the music
                    // files.
                    clearCache(videoPath);
                    return Observable.just(sdCardFile.getAbsolutePath());
                })
                .compose(deliverFirst())
                .subscribe(getSubscribe((activity, saveVideoPath) -> {
                    activity.closeLoadingDialog();
                    // Shows the path of the saved copy in a single-button dialog.
                    RemindDialogBuilder.create(activity)
                            .setStyle(RemindDialogBuilder.DialogStyle.STYLE_TITLE)
                            .setMessage(activity.getString(R.string.video_video_save, saveVideoPath))
                            .buildSingle()
                            .show();
                }, (activity, throwable) -> {
                    activity.closeLoadingDialog();
                    ToastUtils.showApiError(throwable);
                })));
    }
}

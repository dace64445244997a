/*
 * Prepares background music for a video export and muxes it in, running each ffmpeg job inside an
 * RxJava Observable whose handler callbacks emit the result. For an MP3, getMusicFile first fits
 * the track to the wanted length by trimming it or concatenating repeats of it. It then transcodes
 * that file to AAC, emitting progress percentages and finally the AAC file as FileEvents; other
 * formats pass straight through. getMediaMux merges a video with a music file and falls back to a
 * plain copy of the video. Each job stops any process on the shared FFmpeg instance when it is set
 * up, and disposing the mux or transcode stream stops it too.
 */
package com.soldalin.tushuo.ui.module.video.export;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.soldalin.mjuyh.R;
import com.soldalin.tushuo.app.AppContext;
import com.soldalin.tushuo.network.exception.ApiException;
import com.soldalin.tushuo.util.DateUtils;
import com.soldalin.tushuo.util.FileUtils;
import com.soldalin.tushuo.util.MediaUtils;
import com.soldalin.tushuo.util.log.Logger;
import com.soldalin.tushuo.model.constant.FileMime;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioUtils {

    /**
     * duration is in milliseconds and reaches handleMusicLength as durationMs; mime is a hint used
     * there to pick the output suffix. The source MP3 is deleted inside map, as FileEvents come
     * through from the transcode.
     */
    public static Observable<FileEvent> getMusicFile(File musicFile, String mime, int duration) {

        if(MediaUtils.getFileMime(musicFile.getPath()) == FileMime.MP3) {
            //先裁剪音频 得到文件
            return handleMusicLength(musicFile, mime, duration).flatMap(
                    file -> transcodeToAac(file)).map(fileEvent -> {
                //删除原mp3文件
                FileUtils.deleteRecursively(musicFile);
                return fileEvent;
            });

        }else {
            // Any type other than MP3 is emitted as a single file event with no trimming,
            // transcoding or deletion, and duration is ignored.
            return Observable.just(new FileEvent(musicFile));
        }
    }

    public static Observable<String> getMediaMux(String videoFile, File musicFile, String outFile) {
        // This runs when getMediaMux is called, not when the Observable is subscribed, so any
        // ffmpeg job still running is stopped at that moment.
        FFmpeg ffmpeg = FFmpeg.getInstance(AppContext.getInstance().getContext());
        ffmpeg.killRunningProcesses();

        // The merge starts only on subscription; on success the output path is emitted and the
        // stream completes.
        return Observable.<String>create(subscriber -> {
            MediaUtils.mergeStreams(videoFile, musicFile.getAbsolutePath(), outFile,
                    new ExecuteBinaryResponseHandler() {
                        @Override
                        public void onSuccess(String message) {
                            if(subscriber != null && !subscriber.isDisposed()){
                                subscriber.onNext(outFile);
                                subscriber.onComplete();
                            }
                            Logger.debug("onSuccess: " + message);
                        }

                        @Override
                        public void onFailure(String message) {
                            if(subscriber != null && !subscriber.isDisposed()){
                                // On mux failure the video is copied to outFile unchanged, so the
                                // caller still gets a file, only without music; a failed copy is an error.
                                File file = new File(outFile);
                                try {
                                    FileUtils.copyFile(new File(videoFile), file);
                                    subscriber.onNext(file.getAbsolutePath());
                                    subscriber.onComplete();
                                } catch (java.io.IOException e) {
                                    subscriber.onError(e);
                                }
                            }
                            Logger.debug("onFailure: " + message);
                        }
                    }
            );
        }).map(s -> s).doOnDispose(() -> FFmpeg.getInstance(AppContext.getInstance().getContext()).killRunningProcesses());
    }

    /**
     * The cache name uses the current time, fixed when the Observable is built, so each call
     * writes a new file under the cache path.
     */
    private static Observable<FileEvent> transcodeToAac(File musicFile) {
        FFmpeg ffmpeg = FFmpeg.getInstance(AppContext.getInstance().getContext());
        ffmpeg.killRunningProcesses();

        File cacheFile = new File(FileUtils.getEveryCachePath("cover_music_" + System.currentTimeMillis() + ".aac"));
        return Observable.<FileEvent>create(emitter -> {
            // Measured in microseconds inside the subscription and handed to the handler as the
            // 100% mark for progress.
            long audioDuration = MediaUtils.getAudioDurationUs(musicFile.getAbsolutePath());
            MediaUtils.transcode(musicFile.getAbsolutePath(), cacheFile.getAbsolutePath(),
                    getOnResponseHandler(musicFile, cacheFile, emitter, audioDuration));
        }).map(s -> s).doOnDispose(() -> FFmpeg.getInstance(AppContext.getInstance().getContext()).killRunningProcesses());
    }

    /**
     * A durationMs of 0 or less means no target length, and the file is returned as is. If neither
     * the given mime nor the file itself yields a known type, the file is also returned unchanged,
     * because the output suffix depends on the type.
     */
    private static Observable<File> handleMusicLength(File musicFile, String mime, int durationMs) {
        FFmpeg ffmpeg = FFmpeg.getInstance(AppContext.getInstance().getContext());
        ffmpeg.killRunningProcesses();
        if(durationMs > 0) {
            FileMime fileMime = FileMime.getMime(mime);
            if(FileMime.UNKNOWN == fileMime) {
                fileMime = MediaUtils.getFileMime(musicFile.getAbsolutePath());
                if(FileMime.UNKNOWN == fileMime){
                    // Returns a new File for the same path; nothing is cut or copied.
                    return Observable.just(new File(musicFile.getAbsolutePath()));
                }
            }
            final String suffix = fileMime.getValue();
            // Converts milliseconds to microseconds to match getAudioDurationUs: 15,000 ms becomes
            // 15,000,000.
            long musicDuration = durationMs * 1000;
            long audioDuration = MediaUtils.getAudioDurationUs(musicFile.getAbsolutePath());
            if (audioDuration > musicDuration) {// 裁剪音乐文件
                File cacheFile = new File(FileUtils.getEveryCachePath("audio_cut" + System.currentTimeMillis() + suffix));
                // cutClip gets whole seconds by integer division, so a target of 15,500 ms cuts
                // the track to 15 s.
                return Observable.<File>create(subscriber -> MediaUtils.cutClip(musicFile.getAbsolutePath(),
                        durationMs / 1000, cacheFile.getAbsolutePath(), new ExecuteBinaryResponseHandler() {
                            @Override
                            public void onSuccess(String message) {
                                if(subscriber != null && !subscriber.isDisposed()){
                                    subscriber.onNext(cacheFile);
                                    subscriber.onComplete();
                                }
                            }

                            @Override
                            public void onFailure(String message) {
                                // A failed cut is not an error: the uncut original is emitted and
                                // the stream completes.
                                if(subscriber != null && !subscriber.isDisposed()){
                                    subscriber.onNext(musicFile);
                                    subscriber.onComplete();
                                }
                            }
                        }));
            } else {// 拼接音乐文件

                // Enough copies to reach the target, rounded up. A 12 s track for a 30 s target
                // gives ceil(2.5) = 3 copies, a 36 s file that this step does not trim. Equal
                // lengths also land here, with a count of 1.
                final int count = (int) Math.ceil((float)musicDuration / audioDuration);
                List<String> audioPathList = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    audioPathList.add(musicFile.getAbsolutePath());
                }
                final String outFile = FileUtils.getEveryCachePath("audio_append" + System.currentTimeMillis() + suffix);
                // concatVideos joins the repeated audio paths into one file that keeps the same
                // suffix.
                return Observable.<File>create(subscriber -> MediaUtils.concatVideos(audioPathList, outFile, new ExecuteBinaryResponseHandler() {
                    @Override
                    public void onSuccess(String message) {
                        if(subscriber != null && !subscriber.isDisposed()){
                            subscriber.onNext(new File(outFile));
                            subscriber.onComplete();
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        // As with cutting, a failure falls back to emitting the original file.
                        if(subscriber != null && !subscriber.isDisposed()){
                            subscriber.onNext(musicFile);
                            subscriber.onComplete();
                        }
                    }
                }));
            }
        }

        return Observable.just(musicFile);
    }

    /**
     * Builds the transcode callbacks: progress lines become percentage FileEvents, success emits
     * the AAC file, and failure becomes an ApiException with code -1.
     */
    private static ExecuteBinaryResponseHandler getOnResponseHandler(File musicFile, File aacFile,
                                                               ObservableEmitter subscriber, long audioDuration) {
        return new ExecuteBinaryResponseHandler() {
            // Starts at creation time, so the first progress event goes out no earlier than 500 ms
            // after the handler is built.
            private long lastTime = System.currentTimeMillis();
            private int lastProgress = -1;

            @Override
            public void onProgress(String message) {
                if(message.contains("time=")){
                    if(subscriber != null && !subscriber.isDisposed()){
                        // Takes the 8 characters after "time=" in an ffmpeg status line, such as
                        // "00:00:06", as an HH:MM:SS value.
                        final int start = message.indexOf("time=") + 5;
                        final String time = message.substring(start, start + 8);
                        // Percentage of audioDuration: a parsed value of 6,000,000 against an
                        // audioDuration of 12,000,000 gives 50.
                        int progressNum = (int) (DateUtils.parseDurationMicros(time) * 100.0F / (audioDuration * 1.0F));
                        long currTime = System.currentTimeMillis();
                        // An event is sent only when the percentage has changed and more than 500
                        // ms have passed since the last one was sent.
                        if(lastProgress != progressNum && currTime - lastTime > 500) {
                            subscriber.onNext(new FileEvent(progressNum)); // save progress message
                            lastTime = currTime;
                            lastProgress = progressNum;
                        }
                    }
                }
            }

            @Override
            public void onSuccess(String message) {
                if(subscriber != null && !subscriber.isDisposed()){
                    Logger.debug("convert music success " + aacFile);
                    Logger.debug("convert music musicFile " + musicFile.getAbsolutePath());
                    // The AAC file is emitted, and the stream completed, only when the file exists
                    // with nonzero length.
                    if(aacFile != null && aacFile.exists() && aacFile.length() > 0) {
                        subscriber.onNext(new FileEvent(aacFile));
                        subscriber.onComplete();
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                if(subscriber != null && !subscriber.isDisposed()){
                    subscriber.onError(new ApiException(-1, AppContext.getResString(R.string.export_music_fail2)));
                }
            }
        };
    }


    /**
     * Carries either a progress percentage or a result file. The progress constructor leaves file
     * null and the file constructor leaves progress at 0, so a null file marks a progress event.
     */
    public static class FileEvent{
        public FileEvent(int progress){
            this.progress = progress;
        }
        public FileEvent(File file){
            this.file = file;
        }

        public int progress;//处理音频的进度
        public File file;
    }
}

/*
 * Wraps ffmpeg and Android's MediaExtractor for the app's video work. Clip cutting, transcoding,
 * concatenation and audio-video merging each build an argument list word by word. They hand that
 * list to runFfmpeg, which logs it and starts FFmpeg with the caller's
 * ExecuteBinaryResponseHandler, so results reach the caller only through that handler.
 * findTrackFormat reads the format of the first audio or video track of a file, and the duration
 * and mime helpers build on it. mergeStreams uses both to cap the output length and to pick its
 * argument layout. Errors while building or starting a command are logged, not thrown.
 */
package com.soldalin.tushuo.util;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.soldalin.tushuo.app.AppContext;
import com.soldalin.tushuo.model.constant.FileMime;
import com.soldalin.tushuo.util.log.Logger;

import java.io.IOException;
import java.util.List;

/**
 * 媒体相关工具类
 */

public class MediaUtils {

    /**
     * 剪切
     * @param duration  剪切时长
     * @param cropPath 剪切完存储路径
     */
    public static void cutClip(String videoPath,int duration,String cropPath,ExecuteBinaryResponseHandler listener){
        // The cut always starts at 0 and runs 3 seconds longer than requested: duration 10 becomes
        // "-t 13".
        cutClipRange(videoPath,0,duration+3, cropPath,listener);
    }

    /**
     * 剪切
     * @param start 剪切开始点
     * @param duration    剪切长度
     * @param cropPath 剪切完存储路径
     */
    private static void cutClipRange(String videoPath, float start, float duration, String cropPath,ExecuteBinaryResponseHandler listener){
        try {
            SpaceSeparatedList cmdList = new SpaceSeparatedList();
            // Yields "-y -ss <start> -i <videoPath> -t <duration> -vcodec copy -acodec copy
            // <cropPath>". -y overwrites cropPath, -ss placed before -i seeks the input, times are
            // in seconds, and both streams are copied without re-encoding.
            cmdList.appendWord("-y").appendWord("-ss").appendNumber(start).appendWord("-i").appendWord(videoPath)
                    .appendWord("-t").appendNumber(duration).appendWord("-vcodec").appendWord("copy")
                    .appendWord("-acodec").appendWord("copy").appendWord(cropPath);
            runFfmpeg(cmdList,listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取音频文件格式
     * @param audioPath 音频路径
     */
    public static FileMime getFileMime(String audioPath){
        // Only the first audio track is inspected; a file with no audio track, or one that cannot
        // be read, maps to UNKNOWN.
        MediaFormat mediaFormat=findTrackFormat(audioPath,false);
        if(mediaFormat==null){
            return FileMime.UNKNOWN;
        }
        String mime=mediaFormat.getString(MediaFormat.KEY_MIME);
        if(MediaFormat.MIMETYPE_AUDIO_MPEG.equals(mime)){//音频文件是mp3格式
            return FileMime.MP3;
        }else if(MediaFormat.MIMETYPE_AUDIO_AAC.equals(mime)){//音频文件是aac格式
            return FileMime.AAC;
        }else{
            return FileMime.UNKNOWN;
        }
    }

    /**
     * 获取音频的时间长度
     */
    public static long getAudioDurationUs(String audioPath){
        MediaFormat mediaFormat=findTrackFormat(audioPath,false);
        // KEY_DURATION is in microseconds; findTrackFormat returns null when there is no audio
        // track, so the file must contain one.
        return mediaFormat.getLong(MediaFormat.KEY_DURATION);
    }
    /**
     * 获取视频的时间长度
     */
    public static long getVideoDurationUs(String videoPath){
        MediaFormat mediaFormat=findTrackFormat(videoPath,true);
        // Reads the first video track instead; the value is likewise in microseconds.
        return mediaFormat.getLong(MediaFormat.KEY_DURATION);
    }

    /**
     * 取出第一条音频轨道（或视频轨道）的格式，没有则返回null
     */
    private static MediaFormat findTrackFormat(String mediaPath,boolean isVideo){
        MediaExtractor mediaExtractor=null;
        try {
            mediaExtractor = new MediaExtractor();
            // An IOException from setDataSource is logged and leads to the null result below.
            mediaExtractor.setDataSource(mediaPath);
            int trackCount=mediaExtractor.getTrackCount();
            for(int index=0;index<trackCount;index++){
                // Matching is on the mime prefix only, so any codec counts; for example
                // "video/avc" matches when isVideo is true.
                if(mediaExtractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME).startsWith(isVideo?"video/":"audio/")){
                    return mediaExtractor.getTrackFormat(index);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(mediaExtractor!=null){
                // The finally block releases the extractor on every path, including after the
                // return above has fetched the format.
                mediaExtractor.release();
            }
        }
        return null;
    }

    /**
     * 转码
     */
    public static void transcode(String pathIn,String pathOut,ExecuteBinaryResponseHandler listener){
        try {
            SpaceSeparatedList cmdList = new SpaceSeparatedList();
            // With only -i and an output path, ffmpeg picks the container and codecs from the
            // output file's extension.
            cmdList.appendWord("-y").appendWord("-i").appendWord(pathIn).appendWord(pathOut);
            runFfmpeg(cmdList,listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 拼接视频
     * @param videoPathList 需要拼接的视频列表
     * @param outPath       输出的路径
     */

    public static void concatVideos(List<String> videoPathList, String outPath,ExecuteBinaryResponseHandler listener){
        try {
            // A null or empty list returns before any work is done, and the listener is never
            // called.
            if(videoPathList==null||videoPathList.isEmpty()){
                return;
            }
            // Every call writes to the same ffmpeg_concat.txt in the VIDEO_CACHE directory, so a
            // later call rewrites the list written by an earlier one.
            String listPath= StorageDirs.getExternalDir(FileUtils.StorageDir.VIDEO_CACHE, "ffmpeg_concat.txt").getAbsolutePath();
            FileUtils.writeConcatList(videoPathList,listPath);
            SpaceSeparatedList cmdList = new SpaceSeparatedList();
            // Uses ffmpeg's concat demuxer on the list file; "-safe 0" lets the list hold absolute
            // paths, and "-c copy" joins the streams without re-encoding.
            cmdList.appendWord("-y").appendWord("-f").appendWord("concat").appendWord("-safe").appendWord("0").appendWord("-i").appendWord(listPath)
                    .appendWord("-c").appendWord("copy").appendWord(outPath);
            runFfmpeg(cmdList,listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 合并音视频
     * @param videoPath     视频路径
     * @param audioPath     音频路径
     * @param outVideoPath  输出视频路径
     */
    public static void mergeStreams(String videoPath,String audioPath,String outVideoPath,ExecuteBinaryResponseHandler listener){
        try {
            // Microseconds become seconds as a float string, for example 15000000 gives "15.0";
            // passed to -t, it keeps the output no longer than the video.
            String duration = String.valueOf(getVideoDurationUs(videoPath) / 1000000.0f);
            FileMime fileMime = getFileMime(audioPath);
            SpaceSeparatedList cmdList = new SpaceSeparatedList();
            // 音频为MP3格式
            if(fileMime == FileMime.MP3){
                // The MP3 stream is copied unchanged next to the copied video, with the video as
                // the first input; the container follows the output file's extension.
                cmdList.appendWord("-i").appendWord(videoPath).appendWord("-i")
                        .appendWord(audioPath).appendWord("-t").appendWord(duration)
                        .appendWord("-vcodec").appendWord("copy")
                        .appendWord("-acodec").appendWord("copy").appendWord(outVideoPath);
            }else{
                // Any non-MP3 audio, UNKNOWN included, takes this branch. The audio input comes
                // first, the aac_adtstoasc bitstream filter rewrites ADTS AAC for the MP4
                // container, and -f mp4 forces that container.
                cmdList.appendWord("-i").appendWord(audioPath).appendWord("-i").appendWord(videoPath)
                        .appendWord("-t").appendWord(duration).appendWord("-acodec")
                        .appendWord("copy").appendWord("-bsf:a")
                        .appendWord("aac_adtstoasc").appendWord("-vcodec").appendWord("copy")
                        .appendWord("-f").appendWord("mp4").appendWord(outVideoPath);
            }
            runFfmpeg(cmdList,listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private static void runFfmpeg(SpaceSeparatedList cmdList,ExecuteBinaryResponseHandler listener) throws Exception {
        Logger.debug("CmdList: "+cmdList.toString());
        // Converting to an array sized to the list gives FFmpeg.execute the argument vector in
        // append order.
        String[] command = cmdList.toArray(new String[cmdList.size()]);
        FFmpeg.getInstance(AppContext.getInstance().getContext()).execute(command,listener);
    }
}

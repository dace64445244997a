/*
 * Runs a MyEncoder on a worker thread and writes its encoded video into an MP4 file with
 * MediaMuxer. start launches the thread, which starts the codec and keeps calling encoderBytes
 * until stop sets isExit. The thread then stops the codec and releases the muxer, and stop joins
 * it. The single video track is added and the muxer started when the encoder first reports an
 * output format. Only buffers after that are written, except SPS and PPS units.
 */
package com.soldalin.tushuo.ui.module.video.export;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * 标准的绘制类编码封装器
 */
public class MuxerMp4 {
    private final static String TAG= "Export MuxerMp4";

    private MyEncoder mMyEncoder;
    private MediaMuxer mMuxer;
    private Thread mMuxerThread = null;
    private boolean isMuxerStarted;
    /**
     * volatile because stop writes it on the caller's thread while the worker loop reads it.
     */
    private volatile boolean isExit = false;

    /**
     * 视频轨道索引
     */
    private int videoTrack = -1;

    public MuxerMp4(String outputPath, VideoConfig config) {
        try {
            this.mMyEncoder = new MyEncoder(config);
            this.mMuxer = new MediaMuxer(outputPath,  MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void initController() throws Exception {
        mMyEncoder.startCodec();
    }

    /**
     * 结束控制器
     */
    private void stopMuxer() throws Exception {
        // Stops the codec and releases the muxer, finalizing it only if the first format callback
        // started it. mMuxer is null afterwards, so a repeat call does nothing.
        if (null != mMuxer) {
            mMyEncoder.stopCodec();
            if (isMuxerStarted) mMuxer.stop();
            mMuxer.release();
            isMuxerStarted = false;
            mMuxer = null;
        }
    }

    private void setMediaFormat(MediaFormat format) {
        if ((null != mMuxer && !isMuxerStarted) && format != null) {
            videoTrack =  mMuxer.addTrack(format);
            mMuxer.start();
            isMuxerStarted = true;
        }
    }

    private void encoderBytes() throws Exception {
        mMyEncoder.encoderBytes(new MyEncoder.OnDataCallBackListener() {
            @Override public void format(MediaFormat mediaFormat) throws Exception {
                setMediaFormat(mediaFormat);
            }

            @Override public void buffer(ByteBuffer byteBuffer, MediaCodec.BufferInfo info) throws Exception {
                if (null != mMuxer && isMuxerStarted) {
                    // 从字节流中取出0x00 00 00 01后的5位，这五位标识了NALU头的类型
                    final int type = byteBuffer.get(4) & 0x1F;
                    // Logs the NAL type of every buffer that arrives once the muxer has started.
                    Log.d(TAG, "------还有数据---->" + type);
                    // Types 7 and 8 (SPS and PPS, as in 0x67 & 0x1F = 7) are not written; their
                    // info.size is set to 0 instead.
                    if(type != 7 && type != 8) {
                        mMuxer.writeSampleData(videoTrack, byteBuffer, info);
                    } else {
                        info.size = 0;
                    }
                }
            }
        });
    }

    public void start() {
        // A second start while the thread exists is ignored.
        if (mMuxerThread == null) {
            isExit = false;
            mMuxerThread = new Thread(new MuxerRunnable());
            mMuxerThread.start();
        }
    }

    public void stop() {
        isExit = true;
        if (mMuxerThread != null) {
            try {
                mMuxerThread.join();
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mMuxerThread = null;
    }

    /**
     * Null if the encoder could not be created in the constructor.
     */
    public Surface getInputSurface(){
        return mMyEncoder != null ? mMyEncoder.getInputSurface() : null;
    }

    private class MuxerRunnable implements Runnable {
        @Override
        public void run() {
            try {
                initController();
                // The exit flag is checked only between encoderBytes calls, so stop waits for the
                // current call to finish.
                while (!isExit) {
                    encoderBytes();
                }
                stopMuxer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}

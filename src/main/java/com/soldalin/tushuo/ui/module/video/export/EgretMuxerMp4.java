/*
 * Encodes the frames rendered onto an OpenglEncoder's input surface and writes them into an MP4
 * file on a worker thread. start launches the thread, which starts the codec and calls
 * encoderBytes in a loop until stop sets isExit. The thread then stops the codec and finalizes the
 * muxer, and stop waits for it to end. The video track is added and the muxer started on the first
 * output format the encoder reports. Buffers before that are not written, and H.264 SPS and PPS
 * units are never written as samples.
 */
package com.soldalin.tushuo.ui.module.video.export;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * 投影视频编码封装器
 */
public class EgretMuxerMp4 {
    private final static String TAG = "Export muxer";
    private OpenglEncoder mOpenglEncoder;
    private MediaMuxer mMuxer;
    private Thread mMuxerThread = null;
    private boolean isMuxerStarted;
    /**
     * volatile because start and stop set it on the caller's thread while the worker loop reads
     * it.
     */
    private volatile boolean isExit = false;

    /**
     * 视频轨道索引
     */
    private int videoTrack = -1;

    public EgretMuxerMp4(String outputPath, VideoConfig config, OpenglEncoder.OnEncoderListener listener) {
        try {
            this.mOpenglEncoder = new OpenglEncoder(config, listener);
            this.mMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initController() throws Exception {
        mOpenglEncoder.startCodec();
    }

    /**
     * 结束封装器
     */
    private void stopMuxer() throws Exception {
        // Stops the codec and releases the muxer, finalizing it only if the first output format has
        // started it. Afterwards mMuxer is null, so a second call does nothing.
        if (null != mMuxer) {
            mOpenglEncoder.stopCodec();
            if (isMuxerStarted) mMuxer.stop();
            mMuxer.release();
            isMuxerStarted = false;
            mMuxer = null;
        }
    }

    private void setMediaFormat(MediaFormat format) {
        //MediaCode获取解码的数据编码，回调到这，开启封装器准备封装数据
        if ((null != mMuxer && !isMuxerStarted) && format != null) {
            videoTrack = mMuxer.addTrack(format);
            mMuxer.start();
            isMuxerStarted = true;
        }
    }

    private void encoderBytes() throws Exception {

        mOpenglEncoder.encoderBytes(new OpenglEncoder.OnDataCallBackListener() {
            @Override public void format(MediaFormat mediaFormat) throws Exception {
                setMediaFormat(mediaFormat);
            }

            @Override public void buffer(ByteBuffer byteBuffer, MediaCodec.BufferInfo info) throws Exception {
                if (null != mMuxer && isMuxerStarted) {
                    // 从字节流中取出0x00 00 00 01后的5位，这五位标识了NALU头的类型
                    final int type = byteBuffer.get(4) & 0x1F;

                    // 0x67 & 0x1F = 7 (SPS) and 0x68 & 0x1F = 8 (PPS); such buffers are skipped,
                    // and their size is set to 0.
                    if (type == 7 || type == 8) {
                        info.size = 0;
                    } else {
                        mMuxer.writeSampleData(videoTrack, byteBuffer, info);
                    }
                }
            }
        });
    }

    /**
     * Does nothing while a thread already exists.
     */
    public void start() {
        //开启线程编码封装媒体文件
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
                // Waits for the worker to leave its loop and run stopMuxer.
                mMuxerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mMuxerThread = null;
    }

    public Surface getInputSurface() {
        return mOpenglEncoder != null ? mOpenglEncoder.getInputSurface() : null;
    }

    private class MuxerRunnable implements Runnable {
        @Override
        public void run() {
            try {
                //初始化方法，开启媒体码流编码器
                initController();
                while (!isExit) {
                    // isExit is checked only between calls, so stop waits for the current
                    // encoderBytes call to return.
                    encoderBytes();
                }
                stopMuxer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Wraps an Android MediaCodec video encoder whose frames come in through an input Surface and
 * whose encoded output goes to a caller-supplied listener. The constructor builds a MediaFormat
 * from a VideoConfig, picks a matching encoder and configures it, then creates the input Surface
 * and the BufferInfo that every drain shares. If no encoder matches or creation throws
 * IOException, the codec stays null. After startCodec(), encoderBytes() is called repeatedly to
 * drain output. endCodec() queues end of stream, the next drains run until the end-of-stream
 * buffer makes encoderBytes() return, and stopCodec() then releases the codec and Surface.
 */
package com.soldalin.tushuo.ui.module.video.export;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.soldalin.tushuo.util.log.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MyEncoder {

    private static final String TAG = "Export encoder";
    /**
     * Timeout for dequeueOutputBuffer, which takes microseconds, so each wait lasts at most 10 ms.
     */
    public static final int TIMES_OUT = 10000;
    /**
     * Reused by every dequeue, and the same object is handed to the listener, so its contents are
     * only valid during that callback.
     */
    private MediaCodec.BufferInfo mBufferInfo;
    private MediaCodec mMediaCodec;
    private Surface mInputSurface;

    public MyEncoder(VideoConfig config) {
        //创建mediaformat
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(config.mMime, config.mWidth, config.mHeight);
        // The surface color format is what lets createInputSurface() feed frames instead of queued
        // byte buffers.
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, config.mBitRate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, config.mFps);
        // KEY_I_FRAME_INTERVAL is in seconds, so the default of 1 asks for a key frame about once
        // a second.
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, config.mIfi);

        // -1 means no recognised mode was chosen, and the encoder keeps its own default.
        if (config.mBitrateMode != -1) {
            mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, config.mBitrateMode);
        }

        // Quality is only set when it is nonzero and the mode is constant-quality.
        if (config.mQuality != 0 && config.mBitrateMode == MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ) {
            mediaFormat.setInteger(MediaFormat.KEY_QUALITY, config.mQuality);
        }

        //创建mediacodec
        try {
            MediaCodecInfo mediaCodecInfo = selectSupportCodec(config.mMime);
            // No encoder for this MIME type: codec, Surface and BufferInfo stay null, startCodec()
            // returns false and getInputSurface() returns null.
            if (mediaCodecInfo == null) {
                return;
            }

            //创建编码器
            mMediaCodec = MediaCodec.createByCodecName(mediaCodecInfo.getName());
            mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            //创建编码器的surface画布，创建后就需要将opengl的内容画到此处
            mInputSurface = mMediaCodec.createInputSurface();
            //创建用于获取缓冲区的数据
            mBufferInfo = new MediaCodec.BufferInfo();
        } catch (IOException e) {
            // An IOException is only printed, which leaves the same null state as the no-match
            // case above.
            e.printStackTrace();
        }
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    public MediaCodec getMediaCodec() {
        return mMediaCodec;
    }

    /**
     * Drains ready output until a timeout, a status code or end of stream, so it must be called
     * repeatedly, including after endCodec(). It needs a codec that was created and started.
     */
    public void encoderBytes(OnDataCallBackListener listener) throws Exception {

        // Below API 21 buffers are read from this array by index; it is refreshed when the codec
        // reports a buffer change.
        ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();

        int outputBufferIndex;
        // 遇到任何状态码（超时、格式或缓冲区变化）后都会退出循环
        do {
            //阻塞
            outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMES_OUT);
            // Nothing ready within 10 ms, so control goes back to the caller.
            if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // Status codes are negative, so after this branch or the format branch the while
                // condition ends the call.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    outputBuffers = mMediaCodec.getOutputBuffers();
                }
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (listener != null) {
                    listener.format(mMediaCodec.getOutputFormat());
                }
            } else {
                //BUFFER_FLAG_END_OF_STREAM 编码完毕
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Logger.debug("bufferEnd: video");
                    // The end-of-stream buffer is released without reaching the listener.
                    mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                    return;
                }

                ByteBuffer outputBuffer;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    outputBuffer = outputBuffers[outputBufferIndex];
                } else {
                    outputBuffer = mMediaCodec.getOutputBuffer(outputBufferIndex);
                }

                //BUFFER_FLAG_CODEC_CONFIG 配置信息
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Zeroing size keeps this codec-config data from being passed on below as a
                    // frame.
                    mMediaCodec.getOutputFormat().setByteBuffer("csd-0", outputBuffer);
                    mBufferInfo.size = 0;
                }

                //将有效的数据写入
                if (mBufferInfo.size != 0) {
                    //设置数据缓冲区偏移量
                    outputBuffer.position(mBufferInfo.offset);
                    //能读的大小
                    outputBuffer.limit(mBufferInfo.offset + mBufferInfo.size);

                    if (listener != null) {
                        // The listener sees only the valid bytes: for example, offset 0 and size
                        // 5120 give position 0 and limit 5120.
                        listener.buffer(outputBuffer, mBufferInfo);
                    }
                }
                // Every data buffer is handed back whether or not it was forwarded; false means
                // nothing is rendered.
                mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);

            }
        } while (outputBufferIndex >= 0);
    }

    /**
     * Returns false when no encoder was created or stopCodec() has already run.
     */
    public boolean startCodec() throws Exception {
        if (mMediaCodec != null) {
            mMediaCodec.start();
            return true;
        }
        return false;
    }

    /**
     * Nulling the codec after release makes repeated calls return false.
     */
    public boolean stopCodec() throws Exception {
        if (mMediaCodec != null) {
            mMediaCodec.stop();
            mMediaCodec.release();
            if (mInputSurface != null) mInputSurface.release();
            mMediaCodec = null;
            return true;
        }
        return false;
    }

    public void endCodec() {
        if (mMediaCodec != null) {
            // With surface input, this is how end of stream is signalled; encoderBytes() later
            // sees it as the end-of-stream flag.
            mMediaCodec.signalEndOfInputStream();
        }
    }

    /**
     * Exceptions thrown by either method propagate out of encoderBytes().
     */
    public interface OnDataCallBackListener {
        void format(MediaFormat outputFormat) throws Exception;

        void buffer(ByteBuffer outputBuffer, MediaCodec.BufferInfo mBufferInfo) throws Exception;
    }

    /**
     * Returns the first encoder, in MediaCodecList order, whose supported types match the MIME
     * type ignoring case, or null when none does.
     */
    private MediaCodecInfo selectSupportCodec(String mimeType) {
        int count = MediaCodecList.getCodecCount();
        for (int i = 0; i < count; i++) {
            MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
            if (mediaCodecInfo.isEncoder()) {
                String[] supportTypes = mediaCodecInfo.getSupportedTypes();
                for (int j = 0; j < supportTypes.length; j++) {
                    if (supportTypes[j].equalsIgnoreCase(mimeType)) {
                        return mediaCodecInfo;
                    }
                }
            }
        }
        return null;
    }

}

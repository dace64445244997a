/*
 * Holds immutable video encoding parameters, built by a Builder that starts from defaults. The
 * encoders read these fields to build their MediaFormat. Numeric setters treat 0 as "use the
 * default", and the bitrate mode is chosen by name. A bitrateMode of -1 or a quality of 0 means
 * the setting is left out of the format.
 */
package com.soldalin.tushuo.ui.module.video.export;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

public class VideoConfig {
    public static final String DEFAULT_MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    public static final int DEFAULT_WIDTH = 1080;
    public static final int DEFAULT_HEIGHT = 1600;
    public static final int DEFAULT_FPS = 30;
    /**
     * Becomes the encoder bit rate unless setMaxBps is given a nonzero value.
     */
    public static final int DEFAULT_MAX_BPS = 4070400;
    /**
     * Key-frame interval, read in seconds once passed as KEY_I_FRAME_INTERVAL.
     */
    public static final int DEFAULT_IFI = 1;

    /**
     * Copied from the builder, and null unless setSurface was called.
     */
    public final Surface mSurface;
    public final int mIfi;
    public final String mMime;
    public final int mHeight;
    public final int mWidth;
    public final int mBitRate;
    public final int mFps;
    /**
     * -1 when no recognised mode name was given; the encoders then skip KEY_BITRATE_MODE.
     */
    public final int mBitrateMode;
    /**
     * 0 means unset, and it is only applied together with constant-quality mode.
     */
    public final int mQuality;

    private VideoConfig(Builder builder) {
        this.mHeight = builder.height;
        this.mWidth = builder.width;
        // maxBps is what the encoders write as KEY_BIT_RATE.
        this.mBitRate = builder.maxBps;
        this.mFps = builder.fps;
        this.mIfi = builder.ifi;
        this.mMime = builder.mime;
        this.mBitrateMode = builder.bitrateMode;
        this.mQuality = builder.quality;
        this.mSurface = builder.mSurface;
    }

    /**
     * Returns a fresh Builder holding the defaults, for example 1080x1600 at 30 fps.
     */
    public static Builder createDefault() {
        return new Builder();
    }

    public static class Builder {
        private int height = DEFAULT_HEIGHT;
        private int width = DEFAULT_WIDTH;
        private int maxBps = DEFAULT_MAX_BPS;
        private int fps = DEFAULT_FPS;
        private int ifi = DEFAULT_IFI;
        private String mime = DEFAULT_MIME;
        private int bitrateMode = -1;
        private int quality = 0;
        private Surface mSurface;


        public VideoConfig build() {
            return new VideoConfig(this);
        }

        public Builder setHeight(int height) {
            // 0 falls back to the default; any other value, negative included, is kept as given.
            this.height = height == 0 ? DEFAULT_HEIGHT : height;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width == 0 ? DEFAULT_WIDTH : width;
            return this;
        }

        public Builder setMaxBps(int maxBps) {
            this.maxBps = maxBps == 0 ? DEFAULT_MAX_BPS : maxBps;
            return this;
        }

        public Builder setFps(int fps) {
            this.fps = fps == 0 ? DEFAULT_FPS : fps;
            return this;
        }

        public Builder setIfi(int ifi) {
            this.ifi = ifi == 0 ? DEFAULT_IFI : ifi;
            return this;
        }

        public Builder setBitrateMode(String bitrateMode){
            // Names must match exactly, including case. Null or any other string sets -1, clearing
            // a mode chosen earlier.
            if("BITRATE_MODE_VBR".equals(bitrateMode)){
                this.bitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;
            }else if("BITRATE_MODE_CBR".equals(bitrateMode)){
                this.bitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR;
            }else if("BITRATE_MODE_CQ".equals(bitrateMode)){
                this.bitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ;
            }else {
                this.bitrateMode = -1;
            }
            return this;
        }

        /**
         * Unlike the numeric setters, 0 is not replaced here; it simply leaves quality unset.
         */
        public Builder setQuality(int quality){
            this.quality = quality;
            return this;
        }

        public Builder setSurface(Surface surface) {
            this.mSurface = surface;
            return this;
        }
    }
}

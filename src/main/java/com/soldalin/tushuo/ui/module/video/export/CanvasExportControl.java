/*
 * Exports by drawing frames with an EncoderCanvas onto the input surface of a MuxerMp4, which
 * encodes them into an MP4 at the given uri. prepareEncoder builds the encoder settings from
 * ExportData, links the canvas callbacks to the listener and starts both at once. end stops the
 * muxer before the canvas.
 */
package com.soldalin.tushuo.ui.module.video.export;

import com.soldalin.tushuo.model.ExportData;
import com.soldalin.tushuo.ui.module.video.EncoderCanvas;

/**
 * 普通绘制类导出封装
 */
public class CanvasExportControl implements IExportController {
    private EncoderCanvas mEncoderCanvas;//离屏标准绘制器
    private MuxerMp4 mMuxerMp4;//封装器
    private boolean isStart;//是否已经开始编码
    @Override
    public void prepareEncoder(ExportData data, String uri, OnCocosRenderListener listener) {
        VideoConfig videoEncoderConfig = VideoConfig.createDefault()
                .setWidth(data.width)
                .setHeight(data.height)
                .setFps(data.fps)
                .setIfi(data.iFrameInterval)
                .setMaxBps(data.bitRate)
                .setBitrateMode(data.bitrateMode)
                .setQuality(data.quality)
                .build();
        // Created before the canvas, because the canvas is given this muxer's input surface.
        mMuxerMp4 = new MuxerMp4(uri, videoEncoderConfig);
        mEncoderCanvas = new EncoderCanvas(videoEncoderConfig.mWidth, videoEncoderConfig.mHeight,
                videoEncoderConfig.mFps, mMuxerMp4.getInputSurface(), data.productData) {
            @Override
            public void onStart() {
                if (listener != null) listener.onStart();
            }

            @Override public void onFinishEncoder() {
                if (listener != null) listener.onEnd();
            }

            @Override public void onDrawFrame(int frame) {
                if (listener != null) listener.onDrawFrame(frame);
            }
        };
        // Encoding begins here, so callers need not call start after prepareEncoder.
        start();
    }

    @Override public boolean isStart() {
        return mEncoderCanvas !=null && mMuxerMp4 !=null && isStart;
    }

    @Override public void start() {
        mEncoderCanvas.start();//开启
        mMuxerMp4.start();
        isStart = true;
    }

    @Override public void end() {
        if(isStart()){
            // stop blocks until the muxer thread has stopped the codec and released the muxer;
            // only then is the canvas ended.
            mMuxerMp4.stop();
            mEncoderCanvas.end();
            isStart = false;
        }
    }
}

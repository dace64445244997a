/*
 * Exports what a GL view renders by giving MyGLSurfaceView an EGL surface factory that builds its
 * window surface on the input surface of an EgretMuxerMp4. Whatever the view draws is therefore
 * fed to the encoder. All setup happens in the constructor and prepareEncoder does nothing, so
 * encoding starts only when start is called. end stops the muxer and leaves the view alone.
 */
package com.soldalin.tushuo.ui.module.video.export;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.soldalin.tushuo.model.ExportData;
import com.soldalin.tushuo.ui.module.video.MyGLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Opengl离屏绘制类导出封装
 */
public class GlViewExportControl implements IExportController {
    private EgretMuxerMp4 mEgretMuxerMp4;//投影封装器
    private MyGLSurfaceView mGLSurfaceView;//视频渲染view
    private boolean isStart;//是否已经开始编码
    public GlViewExportControl(Context context, ExportData data, String uri, OnCocosRenderListener listener) {
        VideoConfig videoEncoderConfig = VideoConfig.createDefault()
                .setWidth(data.width)
                .setHeight(data.height)
                .setFps(data.fps)
                .setIfi(data.iFrameInterval)
                .setMaxBps(data.bitRate)
                .setBitrateMode(data.bitrateMode)
                .setQuality(data.quality)
                .build();
        //投影渲染逻辑使用GLSurfaceView
        final GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory = new GLSurfaceView.EGLWindowSurfaceFactory() {
            @Override
            public EGLSurface createWindowSurface(EGL10 egl10, EGLDisplay eglDisplay, EGLConfig eglConfig, Object o) {
                // mEgretMuxerMp4 is read when EGL asks for the surface, not when the factory is
                // built; it is assigned only after the view has been constructed.
                return egl10.eglCreateWindowSurface(eglDisplay, eglConfig, mEgretMuxerMp4.getInputSurface(), null);
            }

            @Override
            public void destroySurface(EGL10 egl10, EGLDisplay eglDisplay, EGLSurface eglSurface) {
                egl10.eglDestroySurface(eglDisplay, eglSurface);
            }
        };

        mGLSurfaceView = new MyGLSurfaceView(context, data, surfaceFactory, listener);
        // The encoder listener reads the view's isStartEncode flag each time it is called.
        mEgretMuxerMp4 = new EgretMuxerMp4(uri, videoEncoderConfig, ()-> mGLSurfaceView.isStartEncode);//初始化投影封装器
    }

    public MyGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    @Override
    public void prepareEncoder(ExportData data, String uri, OnCocosRenderListener listener) {
    }

    @Override public boolean isStart() {
        return mEgretMuxerMp4 !=null && isStart;
    }

    @Override public void start() {
        mEgretMuxerMp4.start();
        isStart = true;
    }

    /**
     * Only the muxer is stopped; the GL view is not paused or released here.
     */
    @Override public void end() {
        if(isStart()){
            mEgretMuxerMp4.stop();
            isStart = false;
        }
    }
}

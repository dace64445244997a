/*
 * Drives the native Cocos2d-x renderer into an offscreen GL surface for video encoding. Surface
 * creation hands the data string and size to the native side. Each `onGLDraw` renders a native
 * frame and polls the native load-finished flag. The first true reading starts encoding, true
 * readings after that number frames, and a later false reading ends encoding. `requestRender` at
 * the end of each draw schedules the next.
 */
package com.soldalin.tushuo.ui.module.video;

import android.view.Surface;

import com.chillingvan.canvasgl.glview.texture.gles.EglContextWrapper;
import com.soldalin.tushuo.util.log.Logger;

import org.cocos2dx.lib.Cocos2dxRenderer;

/**
 * Renders the Cocos2d-x scene offscreen. The subclass gets onStart once, onDrawFrame for each
 * frame while the scene reports loaded, and onFinishEncoder once after that.
 */
public abstract class EncoderCanvas extends OffScreenVideos {

    /**
     * A zero-based frame index. The frame that starts encoding is delivered as 0.
     */
    private int frameCount = 0;
    private boolean hasStart;
    /**
     * Guards `onFinishEncoder` so it runs at most once.
     */
    private boolean hasEnd;
    private String data;
    private int width;
    private int height;


    public EncoderCanvas(int width, int height, int fps, Surface surface, String data) {
        // No shared EGL context is passed; the superclass is given `EGL_NO_CONTEXT_WRAPPER`.
        super(width, height, fps, EglContextWrapper.EGL_NO_CONTEXT_WRAPPER, surface);
        this.data = data;
        this.width = width;
        this.height = height;
    }


    public abstract void onStart();

    /**
     * 帧数
     *
     * @param count 帧数
     */
    public abstract void onDrawFrame(int count);


    /**
     * 编码结束
     */
    public abstract void onFinishEncoder();

    @Override
    public void onSurfaceCreated() {
        super.onSurfaceCreated();

        Cocos2dxRenderer.nativeSetJsString(data);
        Cocos2dxRenderer.nativeInit(width, height, "");
        Logger.debug("cocosview  nativeInit w=" + width + ", h=" + height);
    }

    @Override
    public void onSurfaceChanged(int w, int h) {
        super.onSurfaceChanged(w, h);
        Cocos2dxRenderer.nativeOnSurfaceChanged(w, h);
        Logger.debug("cocosview nativeOnSurfaceChanged w=" + w + ", h=" + h);
    }


    @Override
    protected void onGLDraw(com.chillingvan.canvasgl.ICanvasGL canvasGL) {
        //开始渲染
        Cocos2dxRenderer.nativeRender();
        //等待渲染开始
        boolean loadCompleted = Cocos2dxRenderer.nativeIsloadSceneSrcFinish();
        //刚开始渲染，开启编码器
        if (!hasStart && loadCompleted) {
            hasStart = true;
            startEncoding();
            onStart();
            Logger.debug("*********=> 已经开始渲染, 可以开始编码");
        } else if (hasStart && !loadCompleted && !hasEnd) {
            //render finished, end to encoder
            hasEnd = true;
            Logger.debug("*********=> 已经开始渲染, 結束编码 end");
            onFinishEncoder();
        }


        if (hasStart && loadCompleted) {
            onDrawFrame(frameCount++);
        }
        // Rendering continues to be requested even after the end.
        requestRender();
    }
}

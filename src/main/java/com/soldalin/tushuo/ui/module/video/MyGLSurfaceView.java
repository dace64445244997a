/*
 * Hosts a Cocos2d-x scene in a GL surface and reports rendered frames to an encoder listener. The
 * constructor sets the frame interval from the export data's fps and installs the caller's
 * window-surface factory. onSurfaceCreated loads the scene script and initialises the engine with
 * the size that onSizeChanged stored. onDrawFrame renders, sleeps if needed to hold the target
 * rate, and requests the next frame itself. renderFrame turns the engine's load-finished flag into
 * one onStart call, onDrawFrame calls for each frame, and one onEnd call.
 */
package com.soldalin.tushuo.ui.module.video;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.soldalin.tushuo.util.log.Logger;
import com.soldalin.tushuo.model.ExportData;
import com.soldalin.tushuo.ui.module.video.export.OnCocosRenderListener;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxRenderer;

public class MyGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {


    private static final long NANOSECONDSPERSECOND = 1000000000L; // 1秒的纳秒数
    private static final long INTERVAL_60_FPS = 1000000000L / 60; // 每帧的纳秒数
    /**
     * Static, so all instances share it and each constructor overwrites it for every instance.
     */
    private static long sAnimationInterval = INTERVAL_60_FPS;
    private static final long NANOSECONDSPERMILLISECOND = 1000000;
    private long mLastTickInNanoSeconds;

    private int frameCount = 0, tempCount = 0;

    private boolean hasStart;// 是否已经开始渲染
    private boolean hasEnd;

    private ExportData exportData;
    private OnCocosRenderListener onEncoderListener; // 渲染编码器
    private int width, height;

    /**
     * Set to true together with onStart and never cleared, so callers can poll it to learn whether
     * encoding has begun.
     */
    public boolean isStartEncode; // 是否开始了正常的渲染


    public MyGLSurfaceView(Context context, ExportData exportData, GLSurfaceView.EGLWindowSurfaceFactory eglWindowSurfaceFactory,
                           OnCocosRenderListener onEncoderListener) {
        super(context);

        this.exportData = exportData;
        this.onEncoderListener = onEncoderListener;

        // 设置帧率
        sAnimationInterval = (long)(1.0 / exportData.fps * NANOSECONDSPERSECOND);


        setEGLWindowSurfaceFactory(eglWindowSurfaceFactory);

        setEGLContextClientVersion(2);

        setFocusableInTouchMode(true);

        // Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 16, 8);

        setRenderer(this);
        // Frames render only on request; onDrawFrame requests the next frame at its end, which
        // keeps the loop running.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }


    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        Cocos2dxRenderer.nativeSetJsString(exportData.productData);
        // width and height hold whatever onSizeChanged last stored, and stay 0 if it has not run
        // yet.
        Cocos2dxRenderer.nativeInit(width, height,"");
        Log.d("cocosview", "nativeInit w=" + width + ", h=" + height);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Cocos2dxRenderer.nativeOnSurfaceChanged(width, height);
        Log.d("cocosview", "nativeOnSurfaceChanged w=" + width + ", h=" + height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("cocosview", "nativeInit onSizeChanged w=" + w + ", h=" + h+", ow="+oldw+", oh="+oldh);
        this.width = w;
        this.height = h;

        getLayoutParams().width = w;
        getLayoutParams().height = h;
    }

    // Frames are only throttled when the target rate is below 60 fps.
    @Override
    public void onDrawFrame(GL10 gl) {
        // For example, at 30 fps the interval is 33,333,333 ns, which is above the 16,666,666 ns
        // of 60 fps, so the else branch runs. If 10 ms have passed since the last tick, it sleeps
        // (33,333,333 - 10,000,000) / 1,000,000 = 23 ms, with the division truncating.
        if (sAnimationInterval <= INTERVAL_60_FPS) {
            renderFrame();
        } else {
            long now = System.nanoTime();
            long interval = now - mLastTickInNanoSeconds;
            if (interval < sAnimationInterval) {
                try {
                    Thread.sleep((sAnimationInterval - interval) / NANOSECONDSPERMILLISECOND);
                } catch (Exception e) {
                }
            }
            mLastTickInNanoSeconds = System.nanoTime();
            renderFrame();
        }
        requestRender();

    }

    private void renderFrame() {

        Cocos2dxRenderer.nativeRender();


        boolean loadCompleted= Cocos2dxRenderer.nativeIsloadSceneSrcFinish(); // 是否已经加载完资源


        // hasStart and hasEnd are never reset, so onStart fires once and, after it, onEnd fires
        // once, on the first frame where loading reads unfinished.
        if(!hasStart && loadCompleted){
            hasStart = true;
            onEncoderListener.onStart();
            isStartEncode = true;
            Logger.debug("*********=> 已经开始渲染, 可以开始编码 start");
        }else if(hasStart && !loadCompleted && !hasEnd){
            hasEnd = true;
            Logger.debug("*********=> 已经开始渲染, 结束编码 end");
            onEncoderListener.onEnd();
        }

        if(hasStart && loadCompleted){
            // frameCount is post-incremented, so the frame that triggers onStart is reported as
            // frame 0, and the index rises by one for each reported frame.
            onEncoderListener.onDrawFrame(frameCount++);
        }
    }

}

/*
 * Texture view that drives a native Cocos2d-x renderer. It records its laid-out size, and when the
 * GL surface is created it passes the scene data and that size to native code. It forwards surface
 * resizes, and on every draw it renders one native frame and then requests the next, which gives a
 * continuous loop. setData must be called before the surface is created to take effect.
 */
package com.soldalin.tushuo.ui.module.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.chillingvan.canvasgl.ICanvasGL;
import com.chillingvan.canvasgl.glview.texture.GLTextureView;
import com.soldalin.tushuo.BackendConfig;
import com.soldalin.tushuo.util.log.Logger;

import org.cocos2dx.lib.Cocos2dxRenderer;

public class MyGLTexureView extends GLTextureView {

    private int width;
    private int height;
    private String data;
    private boolean hasStartedRender = false;
    private boolean hasFinishedRender = false;

    public MyGLTexureView(Context context) {
        super(context);
        init();
    }

    public MyGLTexureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public void onSurfaceCreated() {
        super.onSurfaceCreated();
        // Null or empty data falls back to the backend config string.
        Cocos2dxRenderer.nativeSetJsString(TextUtils.isEmpty(data) ? BackendConfig.backendConfig : data);
        // width and height come from onSizeChanged, so both are zero if the surface is created
        // before layout.
        Cocos2dxRenderer.nativeInit(width, height, "");
        Logger.debug("MyGLView: onSurfaceCreated width = " + width +", height = " + height);
        requestRender();
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        super.onSurfaceChanged(width, height);
        Cocos2dxRenderer.nativeOnSurfaceChanged(width, height);
        Logger.debug("MyGLView: onSurfaceChanged width = " + width +", height = " + height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.debug("MyGLView: onSizeChanged w=" + w + ", h=" + h + ", ow=" + oldw + ", oh=" + oldh);
        width = w;
        height = h;
    }

    @Override
    protected void onGLDraw(ICanvasGL drawingCanvas) {
        Logger.debug("onGLDraw");
        Cocos2dxRenderer.nativeRender();
        // Tracks one load cycle. Start is marked on the first frame where the scene is loaded, and
        // end on the first later frame where it no longer is. Neither flag is set back to false.
        boolean isLoadFinished = Cocos2dxRenderer.nativeIsloadSceneSrcFinish();
        if (!hasStartedRender && isLoadFinished) {
            hasStartedRender = true;
            Logger.debug("*********=> 已经开始渲染, 可以开始编码");
        }
        if (hasStartedRender && !isLoadFinished && !hasFinishedRender) {
            hasFinishedRender = true;
            Logger.debug("*********=> 结束编码");
        }
        requestRender();
    }
}

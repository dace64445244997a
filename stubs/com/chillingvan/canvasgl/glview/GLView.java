// Stand-in for android-openGL-canvas (com.chillingvan.canvasgl, not served by any registry): a
// GLSurfaceView that is its own renderer and hands each frame to onGLDraw. It draws on request
// (requestRender). The GL thread calls the renderer callbacks; where it never gets a surface
// (Robolectric), the caller or a test calls onSurfaceCreated, onSurfaceChanged and onDrawFrame as
// it would.
package com.chillingvan.canvasgl.glview;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.chillingvan.canvasgl.ICanvasGL;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLView extends GLSurfaceView implements GLSurfaceView.Renderer {

    private final ICanvasGL canvas = new ICanvasGL() {
    };

    public GLView(Context context) {
        super(context);
        init();
    }

    public GLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        onGLDraw(canvas);
    }

    protected abstract void onGLDraw(ICanvasGL canvas);
}

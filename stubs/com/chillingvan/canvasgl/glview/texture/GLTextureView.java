// Stand-in for android-openGL-canvas (com.chillingvan.canvasgl, not served by any registry): a
// TextureView with the GL callbacks of the library's texture views. It has no GL thread of its
// own: the caller or a test plays that thread's part by calling onSurfaceCreated,
// onSurfaceChanged and onDrawFrame, and onDrawFrame draws a frame (onGLDraw) when one was
// requested (requestRender).
package com.chillingvan.canvasgl.glview.texture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.chillingvan.canvasgl.ICanvasGL;

public abstract class GLTextureView extends TextureView {

    private final ICanvasGL canvas = new ICanvasGL() {
    };
    private boolean renderRequested;

    public GLTextureView(Context context) {
        super(context);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onSurfaceCreated() {
    }

    public void onSurfaceChanged(int width, int height) {
    }

    public void onDrawFrame() {
        if (renderRequested) {
            renderRequested = false;
            onGLDraw(canvas);
        }
    }

    public void requestRender() {
        renderRequested = true;
    }

    protected abstract void onGLDraw(ICanvasGL canvas);
}

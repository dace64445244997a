// Stand-in for android-openGL-canvas (com.chillingvan.canvasgl, not served by any registry): the EGL
// helper that makes a context, a window surface on a Surface and swaps frames into it. Only the
// members the app calls; EglHelperFactory hands out the stand-in.
package com.chillingvan.canvasgl.glview.texture.gles;

public interface IEglHelper {

    EglContextWrapper start(EglContextWrapper eglContext);

    boolean createSurface(Object surface);

    int swap();

    void destroySurface();

    void finish();

    void setPresentationTime(long nsecs);
}

// Stand-in for android-openGL-canvas (com.chillingvan.canvasgl, not served by any registry): makes
// the EGL helper. There is no EGL here, so the helper makes no context and no surface, and swaps
// nothing (swap reports the missing surface); null arguments take the library's defaults.
package com.chillingvan.canvasgl.glview.texture.gles;

import android.opengl.EGL14;

public class EglHelperFactory {

    public static IEglHelper create(GLThread.EGLConfigChooser configChooser, GLThread.EGLContextFactory eglContextFactory,
                                    GLThread.EGLWindowSurfaceFactory eglWindowSurfaceFactory) {
        return new IEglHelper() {
            @Override
            public EglContextWrapper start(EglContextWrapper eglContext) {
                return EglContextWrapper.EGL_NO_CONTEXT_WRAPPER;
            }

            @Override
            public boolean createSurface(Object surface) {
                return false;
            }

            @Override
            public int swap() {
                return EGL14.EGL_BAD_SURFACE;
            }

            @Override
            public void destroySurface() {
            }

            @Override
            public void finish() {
            }

            @Override
            public void setPresentationTime(long nsecs) {
            }
        };
    }
}

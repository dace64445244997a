// Stand-in for android-openGL-canvas (com.chillingvan.canvasgl, not served by any registry): only the
// GL thread's EGL factory types, which EglHelperFactory.create takes (the app passes null for each,
// the library's defaults).
package com.chillingvan.canvasgl.glview.texture.gles;

public class GLThread {

    public interface EGLConfigChooser {
    }

    public interface EGLContextFactory {
    }

    public interface EGLWindowSurfaceFactory {
    }
}

// Stand-in for android-openGL-canvas (com.chillingvan.canvasgl, not served by any registry): the
// EGL context an off-screen canvas shares. There is no EGL here, so it only names "no shared
// context".
package com.chillingvan.canvasgl.glview.texture.gles;

public class EglContextWrapper {

    public static EglContextWrapper EGL_NO_CONTEXT_WRAPPER = new EglContextWrapper();
}

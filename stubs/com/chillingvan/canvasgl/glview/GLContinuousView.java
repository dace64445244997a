// Stand-in for android-openGL-canvas (com.chillingvan.canvasgl, not served by any registry): a
// GLView that draws frame after frame without being asked.
package com.chillingvan.canvasgl.glview;

import android.content.Context;
import android.util.AttributeSet;

public abstract class GLContinuousView extends GLView {

    public GLContinuousView(Context context) {
        super(context);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    public GLContinuousView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }
}

// Stand-in for android-openGL-canvas (com.chillingvan.canvasgl, not served by any registry): the
// canvas handed to onGLDraw. The project draws nothing through it (its scenes are drawn by the
// engine), so it has no members here.
package com.chillingvan.canvasgl;

public interface ICanvasGL {
}

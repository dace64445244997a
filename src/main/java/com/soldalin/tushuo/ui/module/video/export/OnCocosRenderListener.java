/*
 * Callbacks for a render run: start, each numbered frame, and end.
 */
package com.soldalin.tushuo.ui.module.video.export;

public interface OnCocosRenderListener {

    void onDrawFrame(int frame);

    void onEnd();

    void onStart();

}

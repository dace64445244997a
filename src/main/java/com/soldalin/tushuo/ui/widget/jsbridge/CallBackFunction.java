package com.soldalin.tushuo.ui.widget.jsbridge;

/**
 * The answer to a bridge call, in either direction.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
